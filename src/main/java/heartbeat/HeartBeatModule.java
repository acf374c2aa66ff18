/*
 * Keeps an IM connection alive by periodically sending a check message over it and reporting
 * success, failure or timeout back to the same connection. The constructor subscribes to
 * connection, socket and state events. A socket connection triggers initHeartBeat, which builds
 * the check and timeout runnables and subscribes to heartbeat messages. State changes go through
 * BeatHandler on the main looper to start the regular cycle, run an instant check, or stop
 * everything. checkRunnable sets inChecking and sends a check; a successful send arms a 5000 ms
 * timeout, and a matching incoming heartbeat message ends the check and schedules the next one.
 * heartBeatRunning, inChecking and connState together gate both kinds of send through
 * canSendHeartBeat.
 */
package heartbeat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import client.ConnectListener;
import scheduler.MainThreadScheduler;
import log.DebugLog;
import listener.ConnectionStateListener;
import listener.LifecycleListener;
import listener.SocketListener;
import message.ConnectOptions;
import message.MessageSender;
import status.ConnectionStatusInfo;

/**
 * Heart beat module of the IM connection.
 */
public class HeartBeatModule
        implements ConnectionStateListener, SocketListener, ConnectListener.ConnectionObserver, LifecycleListener {
    private static final String TAG = "a";
    private final String tag;
    private Handler handler;
    /**
     * Last state seen by onConnStateChanged, starting at IM_IDLE; checks and responses are sent
     * only while it is CONNECTED or TESTING.
     */
    private IMConnectionStatus connState;
    private final ConnectListener connection;

    private Runnable checkRunnable;
    private Runnable timeoutRunnable;

    /**
     * Check intervals are treated as milliseconds, since setCheckInterval compares them with
     * differences of System.currentTimeMillis; 270000 is 4.5 minutes. getCheckDelayTime uses
     * frontInterval when inFront is true and backInterval otherwise.
     */
    private int backInterval = 270000;
    private int frontInterval = 270000;

    /**
     * Stays 0 until a counted heartbeat message arrives, so setCheckInterval then sees an elapsed
     * time larger than any interval and asks for an instant check.
     */
    private volatile long lastReceiveTime;
    private volatile boolean initialized = false;
    /**
     * True while the regular cycle is active; startRegularCheck sets it, and stopAllChecks and
     * release clear it.
     */
    private volatile boolean heartBeatRunning = false;

    /**
     * True from the moment checkRunnable sends a check until a matching message, a send failure,
     * the timeout or stopAllChecks; while set, canSendHeartBeat is false, so at most one check is
     * in flight.
     */
    private final AtomicBoolean inChecking = new AtomicBoolean(false);
    /**
     * When false, a heartbeat message updates lastReceiveTime and ends a pending check only if it
     * is type 2 and arrives during a check.
     */
    private boolean resetByMsg = true;
    private boolean inFront = false;

    /**
     * A null options keeps the default intervals and resetByMsg true; the heartbeat listener
     * itself is added later, in initHeartBeat.
     */
    public HeartBeatModule(ConnectListener connection, String name, ConnectOptions options) {
        connState = IMConnectionStatus.IM_IDLE;
        tag = name;
        handler = new BeatHandler(Looper.getMainLooper());
        this.connection = connection;
        connection.addConnectionObserver(this);
        connection.addSocketListener(this);
        connection.addStateListener(this);
        if (options != null) {
            setCheckInterval(options.backInterval, options.frontInterval, options.resetByMsg);
        }
    }

    @Override
    public void onHeartBeatMessage(ConnectionStatusInfo connectionStatusInfo) {
        // During a check, a counted message refreshes lastReceiveTime, cancels the timeout and
        // reports success through endCheckAndReport.
        if (inChecking.get() && (resetByMsg || (connectionStatusInfo.type == 2))) {
            lastReceiveTime = System.currentTimeMillis();
            endCheckAndReport();
        } else {
            if (resetByMsg) {
                lastReceiveTime = System.currentTimeMillis();
            }
            // A type 1 message outside a counted check is answered; sendHeartBeatResponse still
            // refuses while inChecking is set, which happens when resetByMsg is false and a
            // non-type-2 message arrives during a check.
            if (connectionStatusInfo.type == 1) {
                sendHeartBeatResponse();
            }
        }
    }

    @Override
    public void onSocketConnected(Socket socket, InputStream is, OutputStream os) {
        initHeartBeat();
    }

    private void stopAllChecks() {
        DebugLog.debug(tag, "Stop All HeartBeat Check!");
        // Both timers are cancelled before the flags are cleared, so no pending check or timeout
        // fires after a disconnect-type state.
        MainThreadScheduler.removeCallbacks(checkRunnable);
        MainThreadScheduler.removeCallbacks(timeoutRunnable);
        heartBeatRunning = false;
        inChecking.set(false);
    }

    private void startRegularCheck() {
        DebugLog.debug(tag, "Start Regular HeartBeat Check!" + "isHeartBeatRunning=" + heartBeatRunning + "  getCheckDelayTimeInMs:" + getCheckDelayTime());
        // The flag guard means repeated CONNECTED transitions never post a second copy of
        // checkRunnable.
        if (heartBeatRunning) return;
        MainThreadScheduler.postDelayed(checkRunnable, getCheckDelayTime());
        heartBeatRunning = true;
    }

    private int getCheckDelayTime() {
        return inFront ? frontInterval : backInterval;
    }

    private void startInstantCheck() {
        DebugLog.debug(tag, "Start Instant HeartBeat Check!" + "isHeartBeatRunning=" + heartBeatRunning + " isInChecking=" + inChecking.get());
        // Without a running cycle there is nothing to pull forward, and during a check the pending
        // response must not be overlapped. Otherwise the delayed check is removed and replaced by
        // one posted at once.
        if (!heartBeatRunning || inChecking.get()) {
            return;
        }
        MainThreadScheduler.removeCallbacks(checkRunnable);
        MainThreadScheduler.postImmediately(checkRunnable);
    }

    private void endCheckAndReport() {
        DebugLog.debug(tag, "HeartBeatModule End Check Report Result!" + " mConnState=" + connState + " getCheckDelayTimeInMs=" + getCheckDelayTime());
        // The timeout is removed before the next check is scheduled, so the old check cannot
        // report a timeout after its success.
        inChecking.set(false);
        MainThreadScheduler.removeCallbacks(timeoutRunnable);
        if ((connState == IMConnectionStatus.CONNECTED || connState == IMConnectionStatus.TESTING) && handler != null) {
            MainThreadScheduler.postDelayed(checkRunnable, getCheckDelayTime());
        }
        // Success is reported as isError false with code -1 and no message, after the next check
        // has been scheduled.
        notifyHeartBeatResult(false, -1, null);
    }

    private void notifyHeartBeatResult(final boolean isError, final int code, final String message) {
        // Results are always delivered through a posted runnable, never inline from the calling
        // callback.
        MainThreadScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.onHeartBeatResult(isError, code, message);
                }
            }
        });
    }

    private void sendHeartBeatResponse() {
        // Uses the same gate as regular checks, so no response goes out before the cycle runs,
        // outside CONNECTED/TESTING, or while a check awaits its reply.
        if (!canSendHeartBeat() || connection == null) {
            return;
        }
        connection.sendHeartBeatMessage(true, new MessageSender.Callback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                // Only failure code 10010 is forwarded to the connection as an error result; every
                // failure is logged.
                if (errCode == 10010) {
                    notifyHeartBeatResult(true, errCode, errMsg);
                }
                DebugLog.error(tag, "SendHeartCheckMsg Fail !" + " ErrCode=" + errCode + ", ErrMsg:" + errMsg, null);
            }

            @Override
            public void onSuccess() {
                DebugLog.verbose(tag, "Send Response After Get HB PushMsg.");
            }
        });
    }

    @Override
    public void onConnStateChanged(IMConnectionStatus state, ConnectionStatusInfo info, String msg) {
        // Repeated notifications of the same state are ignored. After release the handler is null
        // and all state changes are dropped, so connState also stops updating.
        if (connState == state || handler == null) {
            return;
        }
        DebugLog.debug(tag, "HeartBeatModule onConnStateChanged!" + " mConnState=" + connState + " state=" + state + " msg=" + msg);
        IMConnectionStatus oldState = connState;
        connState = state;
        switch (state) {
            case CONNECTED:
                // Going from TESTING back to CONNECTED keeps the already running cycle instead of
                // starting a new one.
                if (oldState != IMConnectionStatus.TESTING) {
                    handler.sendEmptyMessage(BeatHandler.MSG_START_CHECK);
                }
                break;
            case TESTING:
                // Entering TESTING from CONNECTED pulls the next check forward to run now.
                if (oldState == IMConnectionStatus.CONNECTED) {
                    handler.sendEmptyMessage(BeatHandler.MSG_START_INSTANT_CHECK);
                }
                break;
            case KICK_OUT:
            case DISCONNECTED:
            case NO_NETWORK:
            case TOKEN_INCORRECT:
            case IM_IDLE:
                // Timers are stopped only when leaving an active state; for example DISCONNECTED
                // after IM_IDLE does nothing.
                if (oldState == IMConnectionStatus.CONNECTED || oldState == IMConnectionStatus.TESTING) {
                    handler.sendEmptyMessage(BeatHandler.MSG_STOP_ALL);
                    break;
                }
                break;
        }
    }

    public void initHeartBeat() {
        // The initialized flag makes later socket connections skip this, so runnables are built
        // and the heartbeat listener is added only once.
        if (initialized) {
            return;
        }
        DebugLog.info(tag, "Heartbeat Module Inited After IM Connect!");
        createRunnables();
        connection.addHeartBeatListener(this);
        initialized = true;
    }

    private void createRunnables() {
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(tag, "HeartBeatModule Check Runnable!" + " mConnState=" + connState);
                // Rechecked at run time because state may have changed since the check was posted,
                // for example to DISCONNECTED or into an in-flight check.
                if (!canSendHeartBeat()) {
                    return;
                }
                // Set before sending so a second run or a response attempt during the send is
                // refused by canSendHeartBeat.
                inChecking.set(true);
                if (connection != null) {
                    connection.sendHeartBeatMessage(false, new MessageSender.Callback() {
                        @Override
                        public void onFail(int errCode, String errMsg) {
                            DebugLog.debug(tag, "SendHeartCheckMsg Fail !" + " ErrCode=" + errCode + ", ErrMsg:" + errMsg);
                            // A failed send ends the check immediately and restarts the full
                            // interval, replacing any pending check, as long as the state is still
                            // active and release has not run.
                            inChecking.set(false);
                            if ((connState == IMConnectionStatus.CONNECTED || connState == IMConnectionStatus.TESTING) && handler != null) {
                                MainThreadScheduler.removeCallbacks(checkRunnable);
                                MainThreadScheduler.postDelayed(checkRunnable, getCheckDelayTime());
                            }
                            if (errCode == 10001) {
                                DebugLog.error(tag, TAG + "SendHeartCheckMsg IM_system init faile!", null);
                            } else if (errCode == 10010) {
                                notifyHeartBeatResult(true, errCode, errMsg);
                            } else if (errCode == 10020) {
                                DebugLog.debug(tag, "SendHeartCheckMsg Fail!" + " ErrCode=" + errCode + ", ErrMsg:" + errMsg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            DebugLog.debug(tag, "Send Heart Check Msg Success!");
                            // The timeout starts only once the send succeeds; removing it first
                            // leaves a single pending timeout per check.
                            MainThreadScheduler.removeCallbacks(timeoutRunnable);
                            MainThreadScheduler.postDelayed(timeoutRunnable, 5000L);
                        }
                    });
                } else {
                    // With no connection the check is abandoned at once and nothing is
                    // rescheduled.
                    inChecking.set(false);
                }
            }
        };

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // A check already ended by a message or failure, or a stopped cycle, makes a late
                // timeout a no-op. Otherwise the check is cleared and reported as error 10012.
                if (heartBeatRunning && inChecking.get()) {
                    inChecking.set(false);
                    notifyHeartBeatResult(true, 10012, "Heart Check TimeOut!");
                    DebugLog.error(tag, "HeartBeatModule Get TimeOut Error !", null);
                }
            }
        };
    }

    public boolean canSendHeartBeat() {
        return heartBeatRunning && (connState == IMConnectionStatus.CONNECTED || connState == IMConnectionStatus.TESTING) && !inChecking.get();
    }

    /**
     * Stops both timers and clears the handler, which turns onConnStateChanged and the reschedules
     * that test handler into no-ops. Call this only after construction, since connection must be
     * non-null.
     */
    public void release() {
        DebugLog.debug(tag, "HeartBeatModule Release!");
        heartBeatRunning = false;
        MainThreadScheduler.removeCallbacks(timeoutRunnable);
        MainThreadScheduler.removeCallbacks(checkRunnable);
        handler = null;
        checkRunnable = null;
        connection.removeConnectionObserver(this);
        connection.removeStateListener(this);
        connection.removeSocketListener(this);
    }

    public void setCheckInterval(final int backInterval, final int frontInterval, boolean resetByMsg) {
        DebugLog.debug(tag, "Set HeartBeat Check Interval!" + " backInterval=" + backInterval + " frontInterval=" + frontInterval + " resetByMsg=" + resetByMsg);
        // Zero or negative intervals keep the previous value, while resetByMsg is always
        // overwritten.
        if (backInterval > 0) {
            this.backInterval = backInterval;
        }
        if (frontInterval > 0) {
            this.frontInterval = frontInterval;
        }
        this.resetByMsg = resetByMsg;
        if (!heartBeatRunning) {
            return;
        }
        // When the cycle is running, the next check is timed from the last counted message. For
        // example, with a 270000 ms delay and a message 100000 ms ago, the pending check is
        // reposted to run after 170000 ms; at 270000 ms or more it runs at once.
        long currentTime = System.currentTimeMillis();
        long timeFromReceive = currentTime - lastReceiveTime;
        if (timeFromReceive >= getCheckDelayTime()) {
            startInstantCheck();
        } else {
            // A check that is in flight keeps its own timing; the next one is scheduled when it
            // ends.
            if (!heartBeatRunning || inChecking.get()) {
                return;
            }
            MainThreadScheduler.removeCallbacks(checkRunnable);
            MainThreadScheduler.postDelayed(checkRunnable, getCheckDelayTime() - timeFromReceive);
        }
    }

    /**
     * Runs state-change commands on the main looper, so start, instant and stop requests are
     * handled in the order they were sent; unknown what codes are ignored.
     */
    private class BeatHandler extends Handler {
        private static final int MSG_START_CHECK = 4097;
        private static final int MSG_START_INSTANT_CHECK = 4098;
        private static final int MSG_STOP_ALL = 4099;

        public BeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_CHECK:
                    startRegularCheck();
                    break;
                case MSG_START_INSTANT_CHECK:
                    startInstantCheck();
                    break;
                case MSG_STOP_ALL:
                    stopAllChecks();
                    break;
            }
        }
    }
}
