/*
 * Manages an IM socket connection through login, reconnection and status changes, keeping the
 * status itself in the ConnectRequest passed in. The constructor registers the manager as network,
 * error and status listener on the ConnectListener core, and detachListeners removes the same
 * three. connect checks the current status, validates parameters, filters the host list and hands
 * off to a SocketConnectStep. Its callback is acted on only while the status is still CONNECTING
 * and the start time matches the latest attempt. Every status change made through the setters goes
 * through setStatusInternal, which clears the connection for some states and, on DISCONNECTED,
 * schedules reconnectRunnable; that runnable calls connect again and, on success, runs an optional
 * SocketConnector join before marking CONNECTED.
 */
package app.im.socket;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.core.model.errinfo.IMErrUploadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;

import address.HostAddress;
import app.util.DeviceUtil;
import client.ConnectListener;
import log.DebugLog;
import login.JoinCallback;
import login.LoginCallback;
import login.SocketConnector;
import message.ConnectOptions;
import request.ConnectRequest;
import result.ConnectResult;
import status.ConnectionStatusInfo;
import scheduler.MainThreadScheduler;

/* 负责IM连接的登录、重连以及连接状态管理 */
public class ImConnectionManager implements ConnectListener.NetworkStateListener, ConnectListener.ConnectionErrorListener, ConnectListener.ConnectionStatusListener {
    /**
     * Passed through unchanged to doSocketConnect; the shown code uses it nowhere else.
     */
    public ConnectOptions listener;
    public Context context;
    public ConnectRequest connConfig;
    public ConnectListener imCore;
    public String logTag;
    /**
     * Incremented once per connect call that gets past steps 1 to 3 and never reset here; read
     * with lastReconnectTime to decide whether an attempt is reported.
     */
    public int connectCount = 0;
    public SocketConnectStep connectHelper;
    /**
     * Updated only when an attempt is actually reported in connect, not on every attempt.
     */
    public long lastReconnectTime =0;
    /**
     * 重连成功后用于加入业务的连接器
     */
    public SocketConnector socketConnector;

    public ImConnectionManager(Context context, ConnectRequest connConfig, ConnectListener imCore
            , String logTag, ConnectOptions listener
    ) {
        this.logTag = logTag;
        this.context = context;
        this.connConfig = connConfig;
        this.imCore = imCore;
        this.listener = listener;
        // Default connection step built with the same tag and core; the field is public, so it can
        // be swapped before connect is called.
        connectHelper = new DefaultSocketConnector(logTag, imCore);
        // From here on the manager receives core callbacks, so status can change before the caller
        // has finished setting up.
        this.imCore.addNetworkStateListener(this);
        this.imCore.addConnectionErrorListener(this);
        this.imCore.addConnectionStatusListener(this);
    }

    @Override
    public void onServerError(int error_code, ConnectionStatusInfo connectionStatusInfo, String error_msg) {
        // Only two server codes are handled: 10008 moves to KICK_OUT keeping the server's status
        // info, 10009 moves to IM_IDLE and reports; any other code is ignored.
        if (10008 == error_code) {
            setStatusInternal(IMConnectionStatus.KICK_OUT, connectionStatusInfo, error_msg);
        } else if (10009 == error_code) {
            setStatusInternal(IMConnectionStatus.IM_IDLE, connectionStatusInfo, error_msg);
            // Whether the 10009 report is marked retryable comes from connConfig.isServerBusy().
            boolean is_retry = connConfig.isServerBusy();
            imCore.reportError(10009, is_retry, "IM Server Too Busy!");
        }
    }


    /**
     * 连接通道断开时根据当前状态更新连接状态
     *
     * @param is_active 是否为主动断开
     * @param code      断开时返回的数字
     * @param message   断开的信息
     */
    @Override
    public void onDisconnect(boolean is_active, int code, String message) {
        // A disconnect that is not active only matters during TESTING, where it returns to
        // CONNECTED; an active one during CONNECTED or TESTING moves to DISCONNECTED, which
        // schedules a reconnect.
        if (!is_active) {
            if (getStatus() == IMConnectionStatus.TESTING) {
                setStatusWithReason(IMConnectionStatus.CONNECTED, message);
            }
        } else {
            if (getStatus() == IMConnectionStatus.CONNECTED ||
                    getStatus() == IMConnectionStatus.TESTING) {
                setStatusWithReason(IMConnectionStatus.DISCONNECTED, message);
                return;
            }
        }
    }

    @Override
    public void onNetworkChanged(int state, String networkType) {
        // Network changes are ignored in every other status, including CONNECTING, whose outcome
        // arrives through the connect callback instead.
        if (getStatus() == IMConnectionStatus.CONNECTED ||
                getStatus() == IMConnectionStatus.TESTING ||
                getStatus() == IMConnectionStatus.CONN_WAIT_JOIN) {
            if (DeviceUtil.isNetworkAvailable(context.getApplicationContext())) {
                // Network still available: DISCONNECTED makes setStatusInternal schedule a
                // reconnect 1500 ms later.
                setStatusWithReason(IMConnectionStatus.DISCONNECTED, networkType);

            } else {
                // No network: NO_NETWORK clears the connection and schedules nothing;
                // retryIfNeeded is what restarts from this status once network returns.
                setStatusWithReason(IMConnectionStatus.NO_NETWORK, networkType);
                imCore.reportError(10002, false, "");
            }
        }
    }

    public synchronized void setStatus(IMConnectionStatus status) {
        setStatusInternal(status, null, null);
    }

    public synchronized void setStatusWithReason(IMConnectionStatus status, String reason) {
        setStatusInternal(status, null, reason);
    }

    /**
     * Setting the current status again is a no-op, so a repeated DISCONNECTED does not push the
     * pending reconnect back. The side effect runs before updateStatus, but the reconnect is
     * delayed, so by the time it runs the status is already DISCONNECTED, which connect's step 1
     * accepts.
     */
    public synchronized void setStatusInternal(IMConnectionStatus status, ConnectionStatusInfo info, String reason) {
        if (connConfig.getStatus() == status) {
            return;
        }
        switch (status) {
            case IM_IDLE:
            case NO_NETWORK:
            case KICK_OUT:
            case CONNECTED:
                connConfig.clearConnection();
                break;
            case DISCONNECTED:
                scheduleReconnect();
                break;
            default:
                break;
        }
        // info is null whenever the call came through setStatus or setStatusWithReason.
        connConfig.updateStatus(status, info, reason);
        DebugLog.info(logTag, "Conn Status Is " + status.getCode() + ":" + status.getDescription());
    }

    /**
     * 设置重连后用于加入业务的Connector
     */
    public void setSocketConnector(SocketConnector socketConnector) {
        this.socketConnector = socketConnector;
    }

    /**
     * must chooses how a failed login is delivered: true sends it to loginCallback through
     * dispatchLoginError, false sends it to imCore.reportError. print_Log only gates the DebugLog
     * output.
     */
    public void connect(boolean must, boolean print_Log, LoginCallback loginCallback) {
        // -----------------------------STEP1-检查当前的连接状态是否合法----------------------------
        long connectStartTime = System.currentTimeMillis();
        DebugLog.log(print_Log, logTag, "S1-ImCore Connect: Check Connection Status Begin!");
        IMConnectionStatus status = getStatus();
        // Any attempt while connecting, connected, waiting to join or testing is refused with
        // local error 10003; IM_IDLE, NO_NETWORK, KICK_OUT, DISCONNECTED and TOKEN_INCORRECT pass.
        if (status == IMConnectionStatus.CONNECTED
                || status == IMConnectionStatus.CONNECTING
                || status == IMConnectionStatus.CONN_WAIT_JOIN
                || status == IMConnectionStatus.TESTING) {
            if (loginCallback != null) {
                loginCallback.onGetLocalError(10003, "Connection Status Can't Allow Login! Now Status is "
                        + status.getCode() + ":" + status.getDescription());
            }
            DebugLog.log(print_Log, logTag, "S1-ImCore Connect.Current ConnStatus Is "
                    + status.getCode() + ":" + status.getDescription() + " Can't Allow Login!");
            return;
        }
        DebugLog.log(print_Log, logTag, "S1-ImCore Connect: Check Connection Status Done!");
        // Stored before moving to CONNECTING; callbacks from an earlier attempt carry a different
        // start time and are dropped in STEP5.
        this.connectStartTime = connectStartTime;
        setStatus(IMConnectionStatus.CONNECTING);
        // -----------------------------STEP2-检查登录参数是否合法----------------------------
        DebugLog.log(print_Log, logTag, "S2-ImCore Connect: Check Login Input Params Begin!");
        if (!connectHelper.isLoginParamsValid(connConfig)) {
            // Invalid params set IM_IDLE through connConfig.setErrorStatus rather than
            // setStatusInternal, so neither the switch there nor its status log runs.
            connConfig.setErrorStatus(IMConnectionStatus.IM_IDLE, "Http Params Are Wrong!");
            if (loginCallback != null) {
                loginCallback.onGetLocalError(10004, "Login Input Params Someting Wrong!");
            }
            DebugLog.log(print_Log, logTag, "S2-ImCore Connect: Login Input Params Someting Wrong!");
            return;
        }
        DebugLog.log(print_Log, logTag, "S2-ImCore Connect: Check Login Input Params Done!");
        // ------------------------------STEP3-移除被降级IP------------------------------
        DebugLog.log(print_Log, logTag, "S3-ImCore Connect: Login IPs Process DarkRoom Filter!");
        List hostList = connectHelper.filterDarkRoomIps(connConfig.getIpList());
        // Written back so the connector reads the filtered list from connConfig.
        connConfig.setIpList(hostList);
        DebugLog.log(print_Log, logTag, "S3-ImCore Connect: Input Login IPs are " + formatLoginIps(hostList));

        // -----------------------------STEP4-进行真正登录动作-----------------------------
        DebugLog.log(print_Log, logTag, "S3-ImCore Connect: Start doSocketConnect:connectCount="+ connectCount+"  trace="+Log.getStackTraceString(new Throwable()));
        long currentTimestamp = System.currentTimeMillis();
        // A report is sent only when at most 10 attempts were made before this one and no more
        // than 2000 ms have passed since lastReconnectTime.
        if(!(connectCount>10 || currentTimestamp-lastReconnectTime >2000)){
            lastReconnectTime = currentTimestamp;
            reportErrorToXdcs("IM-reconnect",logTag+ "Start doSocketConnect:connectCount="+ connectCount+" trace="+Log.getStackTraceString(new Throwable()));
        }
        // Incremented after the check, so the check sees the count of earlier attempts only.
        connectCount++;

        connectHelper.doSocketConnect(context, must, print_Log, connectStartTime,connConfig,listener, new SocketConnectStep.SocketConnectCallback() {
            @Override
            public void onSocketReady(Socket socket, InputStream sockIn, OutputStream sockOut, long startTime) {
                // ------------------------------STEP5-抛弃过期的登录回调-------------------------------
                if (!(getStatus() == IMConnectionStatus.CONNECTING) || !(ImConnectionManager.this.connectStartTime == startTime)) {
                    if(socket!=null){
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // ------------------------------STEP6-如果没有超时则 初始化子模块-------------------------------
                DebugLog.log(print_Log, logTag, "S6-ImCore Connect: Socket Begin To Init SubModules!");
                // Sub-modules get the streams before the status moves to CONN_WAIT_JOIN; in
                // reconnectRunnable it is the onSuccess join that later moves it to CONNECTED.
                imCore.initSubModules(socket, sockIn, sockOut);
                setStatus(IMConnectionStatus.CONN_WAIT_JOIN);
                if (loginCallback != null) {
                    loginCallback.onSuccess(connConfig.getHostAddress());
                }
            }
            @Override
            public void onConnectFailed(long startTime, ConnectResult result) {
                // -----------------------------------STEP5-抛弃过期的登录回调-------------------------------
                if (!(connConfig.getStatus() == IMConnectionStatus.CONNECTING)
                        || !(ImConnectionManager.this.connectStartTime == startTime)) {
                    return;
                }
                // -----------------------------------STEP6-登录失败了，这里都进行相应的提醒和错误码处理-------------------------------
                boolean is_retry = true;
                int error_code = 0;
                if (result.code == 33) {
                    setStatusWithReason(IMConnectionStatus.NO_NETWORK, result.message);
                    is_retry = false;
                    error_code = 10002;
                } else if (result.code == 38) {
                    setStatusWithReason(IMConnectionStatus.IM_IDLE, result.message);
                    is_retry = false;
                    error_code = 10005;
                } else if (result.code == 34
                        || result.code == 35) {
                    setStatusWithReason(IMConnectionStatus.TOKEN_INCORRECT, result.message);
                    error_code = 10007;
                } else if (result.code == 36 || result.code == 37) {
                    connConfig.incrementRetry();
                    // The retry count is compared after it is incremented; while below the max the
                    // status is TOKEN_INCORRECT with 10006, after that IM_IDLE with 10005 and no
                    // retry.
                    if (connConfig.getRetryCount() < connConfig.getMaxRetry()) {
                        setStatusWithReason(IMConnectionStatus.TOKEN_INCORRECT, result.message);
                        error_code = 10006;
                    } else {
                        setStatusWithReason(IMConnectionStatus.IM_IDLE, result.message);
                        error_code = 10005;
                        is_retry = false;
                    }
                } else {
                    setStatusWithReason(IMConnectionStatus.IM_IDLE, result.message);
                    is_retry = false;
                }
                // 错误回调给使用者
                if (must) {
                    if (loginCallback != null) {
                        ImConnectionManager.this.dispatchLoginError(loginCallback, error_code, "");
                    }
                } else {
                    imCore.reportError(error_code, is_retry, "");
                }

                // Built for every failure that passes the stale check, whatever the value of must.
                IMErrUploadInfo errUploadInfo = new IMErrUploadInfo.Builder()
                        .module("IMCore")
                        .process("IM_Login")
                        .code(error_code)
                        .httpError(false)
                        .description("")
                        .build();
                imCore.reportErrInfo(errUploadInfo);
            }
        });
    }

    /**
     * Without a ConnectRequest the manager reports IM_IDLE instead of failing.
     */
    public IMConnectionStatus getStatus() {
        if (connConfig != null) {
            return connConfig.getStatus();
        }
        return IMConnectionStatus.IM_IDLE;
    }

    /**
     * Joins hosts as host:port followed by ';', so two hosts give "a:80;b:443;" with a trailing
     * separator. Any exception, such as a null list or an element that is not a HostAddress, is
     * printed and null is returned.
     */
    public final String formatLoginIps(List ips) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (HostAddress host : (List<HostAddress>) ips) {
                stringBuilder.append(host.getHost());
                stringBuilder.append(":");
                stringBuilder.append(host.getPort());
                stringBuilder.append(";");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reconnect runs with must false, so failures go to imCore.reportError and these callbacks
     * only log.
     */
    public Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(false, false, new LoginCallback() {
                @Override
                public void onGetLocalError(int error_code, String error_msg) {
                    DebugLog.log(false, logTag, "onGetLocalError Fail!");
                }
                @Override
                public void onGetLinkTimeOut(String error_msg) {
                    DebugLog.log(false, logTag, "onGetLinkTimeOut Fail!" + error_msg);
                }
                @Override
                public void onGetRemoteFail(int error_code, String error_msg) {
                    DebugLog.log(false, logTag, "onGetRemoteFail Fail!");
                }
                @Override
                public void onSuccess(HostAddress hostAddress) {
                    // 没有Connector时直接视为已连接
                    if (socketConnector == null) {
                        setStatus(IMConnectionStatus.CONNECTED);
                        return;
                    }
                    socketConnector.doJoinProcess(new JoinCallback() {
                        @Override
                        public void onFail(int error_code, String error_msg) {
                            // Join codes 10018 and 10019 give KICK_OUT, which retryIfNeeded does
                            // not restart; any other code gives IM_IDLE, which it does.
                            if (error_code == 10018 || error_code == 10019) {
                                setStatus(IMConnectionStatus.KICK_OUT);
                                DebugLog.log(false, logTag, "Join AppBuz Fail! Forbid Relogin");
                            } else {
                                setStatus(IMConnectionStatus.IM_IDLE);
                                DebugLog.log(false, logTag, "Join AppBuz Fail!");
                            }

                        }
                        @Override
                        public void onSuccess() {
                            setStatus(IMConnectionStatus.CONNECTED);
                            DebugLog.log(false, logTag, "Join AppBuz Done!");
                        }
                    });

                }
            });

        }
    };

    /**
     * Removing before posting keeps at most one pending reconnect; each call restarts the 1500 ms
     * wait.
     */
    public final synchronized void scheduleReconnect() {
        MainThreadScheduler.removeCallbacks(reconnectRunnable);
        MainThreadScheduler.postDelayed(reconnectRunnable, 1500L);
    }

    /**
     * Posts an immediate reconnect only with valid login params, status NO_NETWORK or IM_IDLE and
     * network available. Returns true only when params are invalid while network is available, and
     * false in every other case, including when a reconnect was posted.
     */
    public boolean retryIfNeeded() {
        boolean has_login_info = connectHelper.isLoginParamsValid(connConfig);
        boolean has_network = DeviceUtil.isNetworkAvailable(context.getApplicationContext());
        if (has_login_info) {
            if (getStatus() == IMConnectionStatus.NO_NETWORK
                    || getStatus() == IMConnectionStatus.IM_IDLE) {
                if (has_network) {
                    MainThreadScheduler.removeCallbacks(reconnectRunnable);
                    MainThreadScheduler.post(reconnectRunnable);
                }
            }
        }
        return (has_login_info == false && has_network);
    }

    /**
     * TESTING is entered only from CONNECTED; onDisconnect then decides whether it goes back to
     * CONNECTED or to DISCONNECTED.
     */
    public void startConnectionTest() {
        if (getStatus() == IMConnectionStatus.CONNECTED) {
            setStatus(IMConnectionStatus.TESTING);
        }
    }

    /**
     * volatile because connect writes it and the connect callbacks read it for the stale check; -1
     * until the first attempt.
     */
    public volatile long connectStartTime = -1;


    public void detachListeners() {
        if (imCore != null) {
            imCore.removeNetworkStateListener(this);
            imCore.removeConnectionErrorListener(this);
            imCore.removeConnectionStatusListener(this);
        }
    }

    /**
     * 10002 is treated as a local error, 10007 as a link timeout, and 10005, 10006 and every other
     * code, including 0, as a remote failure.
     */
    public final void dispatchLoginError(LoginCallback callback, int error_code, String error_msg) {
        if (error_code == 10002) {
            callback.onGetLocalError(error_code, error_msg);
        } else if (error_code == 10005 || error_code == 10006) {
            callback.onGetRemoteFail(error_code, error_msg);
        } else if (error_code == 10007) {
            callback.onGetLinkTimeOut(error_msg);
        } else {
            callback.onGetRemoteFail(error_code, error_msg);
        }
    }

    /**
     * Looks up the class and its static two-String method by name and calls it with a null
     * receiver; any failure, such as the class being absent, is printed and swallowed, so callers
     * never see an exception.
     */
    public static void reportErrorToXdcs(String category, String eventDes) {
        try {
            Class<?> clazz = Class.forName("com.ximalaya.ting.android.framework.manager.XDCSCollectUtil");
            Method method = clazz.getDeclaredMethod("statErrorToXDCS",String.class ,String.class);
            if (method != null) {
                method.invoke(null, category,eventDes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
