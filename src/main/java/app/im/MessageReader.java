/*
 * Reads framed IM messages from the socket's input stream in a task started when the connection
 * reports a connected socket, and stops when the connection reports one of five ended states.
 * FrameCodec decodes each frame; kick-out frames go to the connection's onKickOut and all others
 * go to dispatchMessage. The started and stopped flags are shared between the listener callbacks
 * and the read loop. The source field marks the current stream, so a loop left over from an
 * earlier connection ends once init replaces it.
 */
package app.im;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import client.ConnectListener;
import task.NamedRunnable;
import log.DebugLog;
import codec.FrameBuilder;
import codec.FrameCodec;
import scheduler.MainThreadScheduler;
import status.ConnectionStatusInfo;
import logrecord.LogRecord;

import listener.ConnectionStateListener;
import listener.SocketListener;

import okio.BufferedSource;
import okio.Okio;

public class MessageReader implements ConnectionStateListener, SocketListener {
    public ConnectListener connection;
    public String tag;
    public DataInputStream inputStream;
    /**
     * Keeps init from starting a second loop; stop clears it so the next onSocketConnected can
     * start a fresh one.
     */
    public volatile boolean started;
    /**
     * Read at the top of every loop pass, so setting it ends the loop only after the current
     * decode returns or throws.
     */
    public volatile boolean stopped;
    /**
     * The current stream; readMessages compares its captured copy with this field to tell whether
     * it still owns the connection.
     */
    public BufferedSource source;

    /**
     * Registers for both state and socket events; close removes both registrations.
     */
    public MessageReader(String tag, ConnectListener connection) {
        this.tag = tag;
        this.connection = connection;
        connection.addStateListener(this);
        this.connection.addSocketListener(this);
    }

    /**
     * Ignored while a loop is running. The DataInputStream and the buffered source both wrap the
     * same raw stream i, and the loop reads only through source.
     */
    public final void init(InputStream i) {
        if (started) return;
        DebugLog.warn(tag, "IMMessageReader Inited After IM Connect!");
        inputStream = new DataInputStream(i);
        source = Okio.buffer(Okio.source(i));
        stopped = false;
        MainThreadScheduler.execute(new NamedRunnable() {
            @Override
            public void run() {
                readMessages();
            }

            @Override
            public String getName() {
                return tag + "_IO_Read";
            }
        });

        // Set after the task is handed to MainThreadScheduler.execute, so the loop may begin
        // before this flag is true.
        started = true;
    }

    public final boolean isKickOut(LogRecord protoMessage) {
        if (protoMessage == null) return false;
        // This type name alone is enough to count as a kick-out.
        if (FrameBuilder.KICK_OUT.equals(protoMessage.getMessageName())) {
            return true;
        }
        return false;
    }

    public final void readMessages() {
        // Captures both streams at entry, so a later init cannot change which streams this loop
        // reads and finally closes.
        final BufferedSource src = source;
        final DataInputStream in = inputStream;
        try {
            while (!stopped && src == source) {
                LogRecord data = FrameCodec.decode(src);
                // A null decode is logged and skipped; the loop keeps reading the same stream
                // instead of ending.
                if (data == null) {
                    DebugLog.error(tag, "IMMessageReader Receive message Get Wrong Head Data!", null);
                    continue;
                }
                // Kick-out frames go to notifyKickOut and never reach dispatchMessage; the loop
                // keeps reading until a state change calls stop.
                if (isKickOut(data)) {
                    notifyKickOut(data);
                    DebugLog.info(tag, "IMMessageReader Get KickOut Msg: " + data.getMessageName() + ":" + data.toString());
                    continue;
                }

                // 正常返回IM数据消息，对消息进行分发
                connection.dispatchMessage(data);
                DebugLog.info(tag, "IMMessageReader Receive message " + data.getMessageName() + ":" + data.toString());
            }
        } catch (IOException e) {
            // A read failure after stop() or on a replaced stream is not reported as an error.
            if (!stopped && src == source) {
                notifyError(10011, "Read Msg Failed For IOExeception, ErrInfo: " + e.getMessage());
                DebugLog.error(tag, "IMMessageReader Read Msg Get IOExeception, ErrInfo: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            DebugLog.error(tag, "IMMessageReader Read Msg Get Some Exception, ErrInfo: " + e.getMessage(), e);
        } finally {
            // Runs however the loop ends; it closes both wrappers, which sit on the same
            // underlying stream.
            if (in != null) {
                try {
                    in.close();
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike stop, also unregisters from the connection, so no later onSocketConnected can restart
     * this reader.
     */
    public void close() {
        stop();
        connection.removeStateListener(this);
        connection.removeSocketListener(this);
    }

    /**
     * Posts the kick-out callback with code 10008 through MainThreadScheduler.post instead of
     * calling it on the read loop; a null connection skips it.
     */
    public final void notifyKickOut(final LogRecord protoMessage) {
        if (connection != null) {
            MainThreadScheduler.post(new Runnable() {
                @Override
                public void run() {
                    connection.onKickOut(10008, protoMessage, "IMMessageReader Get Server KickOut Msg!");
                }
            });
        }
    }

    /**
     * Only sets the flags; it neither closes the stream nor breaks a blocked decode, and
     * readMessages closes the streams itself when its loop ends.
     */
    public void stop() {
        stopped = true;
        started = false;
    }

    @Override
    public void onSocketConnected(Socket socket, InputStream in, OutputStream out) {
        init(in);
    }

    @Override
    public void onConnStateChanged(IMConnectionStatus status, ConnectionStatusInfo kickOutMessage, String msg) {
        // Stops only for these five states and only when a loop was started; any other status
        // leaves the reader running.
        if ((status == IMConnectionStatus.DISCONNECTED || status == IMConnectionStatus.IM_IDLE ||
                status == IMConnectionStatus.KICK_OUT || status == IMConnectionStatus.NO_NETWORK
                || status == IMConnectionStatus.TOKEN_INCORRECT) && started) {
            stop();
        }
    }

    /**
     * Used by readMessages with code 10011, and posted the same way as notifyKickOut.
     */
    private void notifyError(final int code, final String msg) {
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
