/*
 * Queues outgoing IM messages and writes them as encoded frames to the socket's output stream from
 * one write loop. Callers add work through sendMessage or sendHeartbeat, which pair each message
 * with its callback in a SendTask on messageQueue. writeLoop takes each task, builds a LogRecord
 * with FrameBuilder, encodes it with FrameCodec, writes it and reports the result to the task's
 * callback. onSocketConnected starts the loop through init. onConnStateChanged calls shutdown for
 * ended states and records the status that gates heartbeats. The outputStream field marks the
 * current stream, so a loop from an earlier connection ends once init replaces it.
 */
package app.im;

import android.util.Log;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import client.ConnectListener;
import task.NamedRunnable;
import queue.MessageQueue;
import app.time.TimeUtil;
import log.DebugLog;
import codec.FrameBuilder;
import codec.FrameCodec;
import factory.MessageFactory;
import scheduler.MainThreadScheduler;
import message.ConnectOptions;
import message.MessageSender;
import client.SendTask;
import status.ConnectionStatusInfo;
import logrecord.LogRecord;
import message.MessageInfo;

import listener.ConnectionStateListener;
import listener.SocketListener;

public class MessageWriter implements ConnectionStateListener, ConnectListener.HeartbeatListener, SocketListener {

    public ConnectOptions config;
    public volatile OutputStream outputStream;
    /**
     * Non-null exactly while the writer is shut down: isShutdown reads it, init clears it, and
     * shutdown stamps it with the wall-clock time.
     */
    public volatile Long shutdownTime = null;
    /**
     * Last status passed to onConnStateChanged. It starts at IM_IDLE, so type 2 heartbeats fail in
     * writeLoop until CONNECTED or TESTING has been reported.
     */
    public IMConnectionStatus connectionStatus = IMConnectionStatus.IM_IDLE;
    public final String tag;
    public final ConnectListener connection;
    /**
     * True between init and shutdown; sendHeartbeat refuses work when it is false, and init
     * refuses to start a second loop when it is true.
     */
    public volatile boolean running;
    /**
     * Shared by every sender and the write loop; init resets it for each new stream.
     */
    public final MessageQueue messageQueue = new MessageQueue(100, true);
    public boolean secure;

    /**
     * Registers for state, socket and heartbeat events; start removes all three registrations.
     */
    public MessageWriter(String tag, ConnectListener connection, ConnectOptions config) {
        this.tag = tag;
        this.connection = connection;
        this.config = config;
        connection.addStateListener(this);
        connection.addSocketListener(this);
        connection.addHeartbeatListener(this);
    }

    @Override
    public void sendHeartbeat(boolean isReply, final MessageSender.Callback callback) {
        if (!running) {
            if (callback != null) {
                callback.onFail(10001, "IMMessageWrite Not Initied!");
            }
            return;
        }
        try {
            long time = TimeUtil.now();
            MessageInfo message = null;
            if (!isReply) {
                if (messageQueue.isShutdown() && callback != null) {
                    DebugLog.debug(tag, "Write HeartCheck Msg Failed, errInfo: IMMessageWriter is Shutdown!");
                    callback.onFail(10020, "Write HeartCheck Msg Failed, errInfo: IMMessageWriter is Shutdown!");
                    return;
                }
                message = MessageFactory.createHeartbeat(time, null);
            } else {
                message = MessageFactory.createHeartbeatAck(time, null);
            }

            sendMessage(message, callback);
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(10010, "Write HeartCheck Msg Failed, errInfo:" + e.getMessage());
            }
        }
    }

    public final boolean isShutdown() {
        return shutdownTime != null;
    }

    /**
     * Ignored while running. Clears shutdownTime and resets the queue before the loop is
     * scheduled, so the new loop does not start out shut down.
     */
    public final void init(final OutputStream out) {
        if (running) return;
        DebugLog.warn(tag, "IMMessageWriter Inited After IM Connect!");
        outputStream = out;
        shutdownTime = null;
        messageQueue.reset();
        MainThreadScheduler.execute(new NamedRunnable() {
            @Override
            public void run() {
                // If another init installed a different stream before this task ran, the task
                // exits without running writeLoop.
                if (out != outputStream) return;
                writeLoop();
            }

            @Override
            public String getName() {
                return tag + "_IO_Write";
            }
        });
        running = true;
    }

    /**
     * Blocks on the queue. An interrupt returns null, which writeLoop skips before it rechecks its
     * loop condition. The interrupt is logged only when the queue was not shut down.
     */
    public final SendTask takeMessage() {
        SendTask message = null;
        try {
            message = (SendTask) messageQueue.take();
        } catch (InterruptedException e) {
            if (!messageQueue.isShutdown()) {
                Log.i("IMMessageWriter", "Message writer thread was interrupted. Don't do that. Use disconnect() instead.", e);
            }
        }
        return message;
    }

    /**
     * Shuts the writer down and unregisters all three listeners, so no later onSocketConnected can
     * call init again.
     */
    public void start() {
        shutdown();
        connection.removeStateListener(this);
        connection.removeSocketListener(this);
        connection.removeHeartbeatListener(this);
    }

    public final void writeLoop() {
        // Captures the stream at entry. The main loop ends on shutdown or when init installs a
        // different stream; the code after it drains and clears the queue, then flushes and closes
        // the captured stream.
        final OutputStream out = outputStream;
        SendTask task = null;
        MessageInfo message = null;
        while (!isShutdown() && out == outputStream) {
            task = takeMessage();
            if (task == null) continue;
            DebugLog.debug(tag, "IMMessageWriter Write Msg: " + task);
            message = task.message;
            try {
                LogRecord data = null;
                // Type 2 is built with buildHeartbeat(false) and is written only while the last
                // status is CONNECTED or TESTING; otherwise its callback gets 10020 and the task
                // is dropped. Type 3 uses buildHeartbeat(true) with no state check. Both use the
                // message's uniqueId as the request id.
                if (message.type == 2) {
                    if (connectionStatus != IMConnectionStatus.CONNECTED && connectionStatus != IMConnectionStatus.TESTING) {
                        if (task.callback != null) {
                            task.callback.onFail(10020, "Write HeartCheck Msg Failed, errInfo: IMMessageWriter is not in Connected or Testing state!");
                        }
                        continue;
                    }
                    data = FrameBuilder.buildHeartbeat(false);
                    data.setRequestId(message.uniqueId);
                } else if (message.type == 3) {
                    data = FrameBuilder.buildHeartbeat(true);
                    data.setRequestId(message.uniqueId);
                } else {
                    data = FrameBuilder.buildMessage(message);
                }

                byte[] encoded = FrameCodec.encode(data);
                DebugLog.debug(tag, "s4. Write MsgContent To IOWriter In Process!: MsgUniqueId=" + message.uniqueId + " MsgName: "
                        + message.name + " MsgType: " + message.type + " isJoinMsg: " + message.joinMsg);
                // A null encoding writes nothing, yet the callback below still reports success.
                if (encoded != null) {
                    out.write(encoded, 0, encoded.length);
                    out.flush();
                }
                if (messageQueue.isEmpty())
                    out.flush();

                if (task.callback != null)
                    task.callback.onSuccess();
                DebugLog.debug(tag, "s4. Write MsgContent To IOWriter Success! MsgTypeName=" + data.getMessageName() + " MsgUniqueId=" + data.getRequestId());
            } catch (IOException e) {
                // An IOException fails only this task with 10010, and the loop moves on to the
                // next task. The connection is told only if this loop still owns the live stream.
                DebugLog.error(tag, "Write Msg Catch IOException!", e);
                if (task.callback != null) {
                    task.callback.onFail(10010, "Write Msg Failed For IOExeception, ErrInfo: " + e.getMessage());
                }

                if (!isShutdown() && out == outputStream) {
                    notifyError(10010, "Write Msg Failed For IOExeception, ErrInfo: " + e.getMessage());
                    DebugLog.error(tag, "IMMessageWriter Get IOExeception, ErrInfo: " + e.getMessage(), e);
                }
            }
        }

        // After shutdown, tasks still queued are taken with remove() and written directly, without
        // the CONNECTED/TESTING check that type 2 gets above; a write failure fails only its own
        // task.
        try {
            LogRecord data = null;
            // Stops draining once init has installed a new stream, since the queue then serves the
            // new loop.
            while (out == outputStream && !messageQueue.isEmpty()) {
                SendTask queued = (SendTask) messageQueue.remove();
                if (queued == null) continue;
                message = queued.message;
                if (message.type == 2) {
                    data = FrameBuilder.buildHeartbeat(false);
                    data.setRequestId(message.uniqueId);
                } else if (message.type == 3) {
                    data = FrameBuilder.buildHeartbeat(true);
                    data.setRequestId(message.uniqueId);
                } else {
                    data = FrameBuilder.buildMessage(message);
                }
                byte[] encoded = FrameCodec.encode(data);

                try {
                    if (encoded != null) {
                        out.write(encoded, 0, encoded.length);
                        out.flush();
                    }
                    if (queued.callback != null)
                        queued.callback.onSuccess();
                    Log.i("IMMessageWriter", "Send message: " + queued.getClass().getCanonicalName() + ", Message:" + queued);
                } catch (IOException e) {
                    if (queued.callback != null)
                        queued.callback.onFail(10010, "Write Msg Failed For IOException, ErrInfo: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any other exception, for example from building or encoding a frame, ends the whole
            // drain; the remaining tasks get no callback.
            e.printStackTrace();
            DebugLog.error(tag, "IMMessageWriter Exception flushing queue during shutdown, ignore and continue!", e);
        }
        // Cleared only while the stream is still current, so tasks queued for a newer connection
        // are kept.
        if (out == outputStream) messageQueue.clear();
        // The stream is closed in the finally block even if the flush fails.
        try {
            DebugLog.verbose(tag, "IMMessageWriter Flush stream Os:" + out.toString());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                DebugLog.verbose(tag, "IMMessageWriter Close stream Os:" + out.toString());
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DebugLog.verbose(tag, "IMMessageWriter is close!");
    }

    /**
     * Makes no state check of its own; an InterruptedException from put reaches the caller.
     */
    public void sendMessage(MessageInfo message, MessageSender.Callback callback) throws InterruptedException {
        messageQueue.put(new SendTask(message, callback));
    }

    /**
     * Marks the writer shut down, so writeLoop leaves its main loop at its next check and starts
     * draining. It neither closes the stream nor waits for the loop.
     */
    public void shutdown() {
        DebugLog.verbose(tag, "IMMessageWriter Shutdown!");
        messageQueue.shutdown();
        shutdownTime = System.currentTimeMillis();
        running = false;
    }

    @Override
    public void onSocketConnected(Socket socket, InputStream in, OutputStream out) {
        init(out);
    }

    @Override
    public void onConnStateChanged(IMConnectionStatus status, ConnectionStatusInfo streamError, String connectionFailedMessage) {
        // Shuts down only for these five states and only while running. The status is recorded in
        // every case, after any shutdown.
        if ((status == IMConnectionStatus.DISCONNECTED || status == IMConnectionStatus.IM_IDLE ||
                status == IMConnectionStatus.KICK_OUT || status == IMConnectionStatus.NO_NETWORK
                || status == IMConnectionStatus.TOKEN_INCORRECT) && running) {
            shutdown();
        }
        connectionStatus = status;
    }

    /**
     * Posts onError through MainThreadScheduler.post instead of calling it on the write loop;
     * writeLoop reports with code 10010.
     */
    public final void notifyError(final int code, final String msg) {
        if (connection != null) {
            MainThreadScheduler.post(new Runnable() {
                @Override
                public void run() {
                    connection.onError(code, msg);
                }
            });
        }
    }
}
