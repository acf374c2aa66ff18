/*
 * Opens a TCP connection to one of a connect request's host addresses and confirms it with a
 * heartbeat ping/pong exchange before handing the socket to a callback. doSocketConnect wraps the
 * inputs in a ConnectTask and schedules it. The task tries the addresses in order, reports timing
 * for each phase to the listener, and on a live link runs doPingCheck over one buffered source.
 * Failed addresses get their error recorded and their IP added to HostCache's darkRoomHosts, which
 * filterDarkRoomIps consults on later attempts. Outcomes reach the callback only through
 * notifyResult or notifySuccess, and each run posts at most one of them.
 */
package app.im.socket;

import util.HostCache;
import app.util.DeviceUtil;
import log.DebugLog;
import request.ConnectRequest;
import client.ConnectListener;
import task.NamedRunnable;
import codec.FrameBuilder;
import codec.FrameCodec;
import scheduler.MainThreadScheduler;
import message.ConnectOptions;
import address.HostAddress;
import apm.ApmInfo;
import result.ConnectResult;
import logrecord.LogRecord;

import android.content.Context;

import com.ximalaya.ting.android.im.core.model.XChatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.SocketFactory;

import okio.BufferedSource;
import okio.Okio;

public class DefaultSocketConnector implements SocketConnectStep{
    /**
     * Used only to name the scheduled runnable. For a tag of "im" the name is
     * "im_doSocketConnect".
     */
    public final String tag;
    /**
     * May be null. Every onApmInfo call is guarded, so a null listener only drops the timing
     * reports.
     */
    public final ConnectListener listener;

    public DefaultSocketConnector(String tag, ConnectListener connectListener) {
        this.tag = tag;
        this.listener = connectListener;
    }
    /**
     * HostCache.filterAvailable decides which addresses pass. In the fallback the caller gets
     * every input address back in its original order, and those IPs are no longer in
     * darkRoomHosts.
     */
    @Override
    public List filterDarkRoomIps(List list) {
        List hostAddressList = HostCache.getInstance().filterAvailable(list);
        // When every address is blocked, release them all and try them again
        if (hostAddressList.isEmpty()) {
            for (HostAddress hostAddress : (List<HostAddress>) list) {
                HostCache.getInstance().darkRoomHosts.remove(hostAddress.getIp());
                hostAddressList.add(hostAddress);
            }
        }
        return hostAddressList;
    }

    /**
     * True only for a non-null request with at least one address. ConnectTask.run iterates the
     * addresses without checking, and an empty list would end the run without posting any result.
     */
    @Override
    public boolean isLoginParamsValid(ConnectRequest connectRequest) {
        return (connectRequest == null || connectRequest.getHostAddresses() == null || connectRequest.getHostAddresses().isEmpty()) ? false : true;
    }

    /**
     * The flags map by position: isLinkIpChangeStep becomes ConnectTask.allowMobile and
     * isBackupIpStep becomes allowRetry. The ConnectTask constructor calls getRequestId, so a null
     * request throws here, before anything is scheduled.
     */
    @Override
    public void doSocketConnect(final Context context, boolean isLinkIpChangeStep, boolean isBackupIpStep, final long startTime, final ConnectRequest connectRequest, final ConnectOptions connectOptions, final SocketConnectCallback socketConnectCallback) {
        final ConnectTask connectTask = new ConnectTask(context, isLinkIpChangeStep, isBackupIpStep, startTime, connectRequest, socketConnectCallback, connectOptions);
        MainThreadScheduler.execute(new NamedRunnable() {
            @Override
            public void run() {
                connectTask.run();
            }

            @Override
            public String getName() {
                return tag + "_doSocketConnect";
            }
        });
    }
    /**
     * Holds one connect attempt's inputs. allowRetry and requestId are passed as the first two
     * arguments of every DebugLog call made by run.
     */
    public class ConnectTask implements Runnable {
        public final boolean allowRetry;
        public final boolean allowMobile;
        public final long startTime;
        public final Context context;
        public final ConnectOptions options;
        public final String requestId;
        public final ConnectRequest request;
        public final SocketConnectCallback callback;

        public ConnectTask(Context context, boolean allowMobile, boolean allowRetry, long startTime, ConnectRequest connectRequest, SocketConnectCallback socketConnectCallback, ConnectOptions connectOptions) {
            this.context = context;
            this.allowMobile = allowMobile;
            this.allowRetry = allowRetry;
            this.request = connectRequest;
            this.callback = socketConnectCallback;
            this.startTime = startTime;
            this.requestId = connectRequest.getRequestId();
            this.options = connectOptions;
        }


        @Override
        public void run() {
            // Carries the outcome of the address tried last into the final failure summary.
            // Success and server-error paths return before it is read.
            int resultCode;
            Socket socket = null;
            DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket TCP Link Begin!");
            Iterator it = this.request.getHostAddresses().iterator();
            // Collects the addresses that failed, in the order they were tried, for
            // formatFailedIps.
            List<HostAddress> arrayList = new LinkedList();
            // Becomes true once any address gets a TCP link but fails the ping with 36 or 37. This
            // changes the code reported in the summary.
            boolean hadPingStep = false;
            // Try each address in turn until one links and passes the ping/pong check
            while (it.hasNext()) {
                OutputStream outputStream;
                boolean isLinkSuccess = false;
                // Checked before every address, including the first. If the network drops midway,
                // the run posts 33 and breaks, so the remaining addresses are not tried and no
                // summary is posted.
                if (!checkNetwork(this.context)) {
                    ConnectResult connectResult = new ConnectResult(33, -1, "Connect Failed By No Available NetWork!");
                    notifyResult(this.callback, this.startTime, connectResult);
                    DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: No Available NetWork! Socket Connect Fail!");
                    break;
                }

                HostAddress hostAddress = (HostAddress) it.next();
                final String ip = hostAddress.getIp();
                final int port = hostAddress.getPort();
                final ApmInfo apmInfo = new ApmInfo("process_connect");
                apmInfo.ip = ip;
                apmInfo.port = port;
                apmInfo.connectStartTime = System.currentTimeMillis();
                InputStream inputStream = null;
                ApmInfo apmInfo2;
                try {
                    socket = SocketFactory.getDefault().createSocket();
                    outputStream = null;
                    // Each address gets up to 5000 ms to accept the TCP connection.
                    socket.connect(new InetSocketAddress(ip, port), 5000);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    isLinkSuccess = true;
                    apmInfo.success = true;
                    apmInfo.connectEndTime = System.currentTimeMillis();
                    apmInfo.connectCost = apmInfo.connectEndTime - apmInfo.connectStartTime;
                    DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket Connect TCP Link Success IP=" + hostAddress.getAddress());
                    // A placeholder; the ping result overwrites it in the linked branch.
                    resultCode = -1;
                    apmInfo2 = apmInfo;
                } catch (SocketTimeoutException e) {
                    final SocketTimeoutException socketTimeoutException = e;
                    outputStream = null;
                    XChatException xChatException = new XChatException("Socket Connect Fail by Timeout! " + ip + ":" + port + ", ErrInfo: " + socketTimeoutException.getMessage());
                    hostAddress.setError(xChatException);
                    // Blocking the IP makes a later filterDarkRoomIps skip it, unless every
                    // address is blocked.
                    HostCache.getInstance().darkRoomHosts.add(ip);
                    e.printStackTrace();
                    apmInfo.success = false;
                    apmInfo.errorCode = 7001;
                    apmInfo.connectEndTime = System.currentTimeMillis();
                    // A timeout yields 34 with APM code 7001. Other I/O failures yield 35 with
                    // 7003.
                    resultCode = 34;
                    DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket Connect TCP Link TimeOut IP=" + hostAddress.getAddress());
                    apmInfo2 = apmInfo;
                } catch (IOException e2) {
                    final IOException iOException = e2;
                    outputStream = null;
                    XChatException xChatException2 = new XChatException("Socket Connect Fail by IOException! " + ip + ":" + port + ". ErrInfo: " + iOException.getMessage());
                    hostAddress.setError(xChatException2);
                    HostCache.getInstance().darkRoomHosts.add(ip);
                    e2.printStackTrace();
                    apmInfo.success = false;
                    apmInfo.errorCode = 7003;
                    apmInfo.connectEndTime = System.currentTimeMillis();
                    resultCode = 35;
                    DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket Connect TCP Link IOFail IP=" + hostAddress.getAddress());
                    apmInfo2 = apmInfo;
                }

                // The connect-phase report is sent for every address tried, whether or not the
                // link came up.
                if (listener != null) {
                    listener.onApmInfo(apmInfo2);
                }

                if (!isLinkSuccess) {
                    arrayList.add(hostAddress);
                } else {
                    DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket TCP Link Done! Link IP is " + hostAddress.getAddress());
                    final ApmInfo apmInfo3 = new ApmInfo("process_join");
                    apmInfo3.ip = ip;
                    apmInfo3.port = port;
                    apmInfo3.joinStartTime = System.currentTimeMillis();
                    // The current address is set before the ping. The connected address is set
                    // only after a pong.
                    this.request.setCurrentAddress(hostAddress);
                    DebugLog.log(this.allowRetry, this.requestId, "S5-ImCore Connect: Socket ping/pong Check Begin! IP is " + hostAddress.getAddress());
                    ConnectResult connectResult2 = new ConnectResult(32, -1, "");
                    // The ping check and the reader share one buffer, so bytes read past the pong are kept.
                    BufferedSource source = Okio.buffer(Okio.source(inputStream));
                    // The buffered stream replaces the raw one, so notifySuccess hands over a
                    // stream that still holds any bytes the ping check read ahead.
                    inputStream = source.inputStream();
                    // Null options still run the ping. When needPingCheck is false, the preset 32
                    // stands, so a TCP link alone counts as success.
                    if (this.options == null || this.options.needPingCheck) {
                        connectResult2 = doPingCheck(socket, source, outputStream, this.options);
                    }
                    DebugLog.log(this.allowRetry, this.requestId, "S5-ImCore Connect: Socket ping/pong Check Result= " + connectResult2.code + ", IP is " + hostAddress.getAddress());
                    resultCode = connectResult2.code;
                    // On success the run posts and returns, leaving the socket open for the
                    // callback to own.
                    if (resultCode == 32) {
                        this.request.setConnectedAddress(new HostAddress(ip, port, ""));
                        apmInfo3.success = true;
                        apmInfo3.joinEndTime = System.currentTimeMillis();
                        apmInfo3.joinCost = apmInfo3.joinEndTime - apmInfo3.joinStartTime;
                        if (listener != null) {
                            listener.onApmInfo(apmInfo3);
                        }
                        notifySuccess(socket, inputStream, outputStream, this.callback, this.startTime);
                        DebugLog.log(this.allowRetry, this.requestId, "S5-ImCore Connect: Socket ping/pong Check Success! IP is " + hostAddress.getAddress());
                        return;
                    } else if (resultCode == 38) {
                        // The server answered with an error: stop without trying the remaining addresses
                        closeQuietly(socket);
                        String failMessage = "S5-ImCore Connect: Socket ping/pong Check Process Fail! Fail IP: " + hostAddress.getIp() + ":" + hostAddress.getPort() + " Cause By Remote Service Error ! ErrCode: " + connectResult2.errorCode;
                        notifyResult(this.callback, this.startTime, connectResult2);
                        DebugLog.log(this.allowRetry, this.requestId, failMessage);
                        apmInfo3.success = false;
                        apmInfo3.joinEndTime = System.currentTimeMillis();
                        apmInfo3.errorCode = 7005;
                        if (listener != null) {
                            listener.onApmInfo(apmInfo3);
                            return;
                        }
                        return;
                    } else {
                        XChatException xChatException4;
                        hadPingStep = true;
                        closeQuietly(socket);
                        if (connectResult2.code == 36) {
                            xChatException4 = new XChatException("Join Failed by TCP Check Response TimeOut!");
                        } else {
                            xChatException4 = new XChatException("Join Failed by IO Exception Unknown Reason!");
                        }
                        String failMessage = "S5-ImCore Connect: Socket ping/pong Check Process Fail! Fail IP: " + hostAddress.getIp() + ":" + hostAddress.getPort() + " Cause By " + xChatException4.getMessage();
                        hostAddress.setError(xChatException4);
                        HostCache.getInstance().darkRoomHosts.add(ip);
                        arrayList.add(hostAddress);
                        apmInfo3.success = false;
                        // A pong deadline (36) reports 7005. An I/O failure during the ping (37)
                        // reports -100.
                        if (connectResult2.code == 36) {
                            apmInfo3.errorCode = 7005;
                        } else {
                            apmInfo3.errorCode = -100;
                        }
                        apmInfo3.joinEndTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onApmInfo(apmInfo3);
                        }
                        DebugLog.log(this.allowRetry, this.requestId, failMessage);
                    }
                }
                // The summary is posted only after the last address fails. Earlier failures just
                // fall through to the next iteration.
                if (!it.hasNext()) {
                    if (!hadPingStep) {
                        DebugLog.log(this.allowRetry, this.requestId, "S4-ImCore Connect: Socket TCP Link Fail, All IPs Link Fail!");
                        // Without any ping failure, the code is forced to 34. Example: address A
                        // times out (34) and address B fails with an IOException (35); the summary
                        // still reports 34.
                        resultCode = 34;
                    }
                    // After a ping failure, the last address decides the code. Example: A links
                    // but fails the ping with 37, then B fails to connect with 35; the summary
                    // reports 35.
                    ConnectResult connectResult3 = new ConnectResult(resultCode, -1, "Connect Failed After Test All hostIPs! Failed IP list: " + formatFailedIps(arrayList));
                    notifyResult(this.callback, this.startTime, connectResult3);
                    DebugLog.log(this.allowRetry, this.requestId, "S5-ImCore Connect.Socket Connect And ping/pong Process Fail After Test All hostIPs! Failed IP list: " + formatFailedIps(arrayList));
                }
            }
        }
    }

    /**
     * Safe to call with null. A close error is printed and swallowed, so failure paths always go
     * on to their notification.
     */
    public final void closeQuietly (Socket socket){
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Sends a ping and waits up to 5 seconds for the server's pong; a kick-out is the server's refusal
    public final ConnectResult doPingCheck(Socket socket, BufferedSource source, OutputStream outputStream, ConnectOptions connectOptions) {
        LogRecord connectionStatusInfo;
        long now;
        try {
            // Any exception from writing or flushing the heartbeat lands in the IOException catch
            // and yields 37.
            byte[] frameBytes = FrameCodec.encode(FrameBuilder.buildHeartbeat(false));
            outputStream.write(frameBytes, 0, frameBytes.length);
            outputStream.flush();
            // Each decode is bounded by the time left before the 5000 ms deadline. The timeout is
            // cleared to 0 after each decode, so the socket handed to onSocketReady has no read
            // timeout. A read timeout here is an IOException and yields 37, not 36.
            socket.setSoTimeout(5000);
            // An absolute deadline, so time spent reading skipped frames counts against the same
            // 5000 ms.
            long currentTimeMillis = System.currentTimeMillis() + 5000;
            do {
                connectionStatusInfo = FrameCodec.decode(source);
                socket.setSoTimeout(0);
                if (connectionStatusInfo == null) {
                    // A null frame is treated like a server error (38), which ends the whole run
                    // rather than moving on to the next address.
                    return new ConnectResult(38, -1, "Frame Structure Error!");
                }
                if (FrameBuilder.PONG.equals(connectionStatusInfo.getMessageName())) {
                    return new ConnectResult(32, -1, "");
                }
                if (FrameBuilder.KICK_OUT.equals(connectionStatusInfo.getMessageName())) {
                    return new ConnectResult(38, 10008, "");
                }
                // Any other frame is skipped and the next frame is read. 36 is returned only when
                // such frames keep arriving until the deadline passes.
                now = System.currentTimeMillis();
                if (now < currentTimeMillis) {
                    // Example: a non-pong frame arrives 1200 ms after the deadline was set, so the
                    // next read may block for at most 3800 ms.
                    socket.setSoTimeout((int) (currentTimeMillis - now));
                }
            } while (now < currentTimeMillis);
            // Reached only when frames other than pong or kick-out kept arriving until the
            // deadline passed.
            return new ConnectResult(36, -1, "");
        } catch (IOException e2) {
            ConnectResult connectResult = new ConnectResult(37, -1, "");
            e2.printStackTrace();
            return connectResult;
        }
    }

    /**
     * Each address adds "Failed IP is" with the IP directly after it, then ":port ErrMsg is " and
     * the error message, ending with a newline. An empty list gives "". Any exception gives null,
     * which the summary text then shows as "null".
     */
    public final String formatFailedIps(List<HostAddress> list) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (HostAddress hostAddress : list) {
                stringBuilder.append("Failed IP is");
                stringBuilder.append(hostAddress.getIp());
                stringBuilder.append(":");
                stringBuilder.append(hostAddress.getPort());
                stringBuilder.append(" ErrMsg is ");
                stringBuilder.append(hostAddress.getErrorMessage());
                stringBuilder.append("\n");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the application context, so the passed context is only used to reach it.
     */
    public final boolean checkNetwork(Context context) {
        return DeviceUtil.isNetworkAvailable(context.getApplicationContext());
    }

    /**
     * The callback runs later through MainThreadScheduler, not inside run, so the log line after
     * each notifyResult call still executes first.
     */
    public final void notifyResult(final SocketConnectCallback socketConnectCallback, final long startTime, final ConnectResult connectResult) {
        MainThreadScheduler.post(new Runnable() {
            public void run() {
                socketConnectCallback.onConnectFailed(startTime, connectResult);
            }
        });
    }

    /**
     * Hands over the buffered input stream, the socket's raw output stream and the original start
     * time.
     */
    public final void notifySuccess(final Socket socket, final InputStream inputStream, final OutputStream outputStream, final SocketConnectCallback socketConnectCallback, final long startTime) {
        MainThreadScheduler.post(new Runnable() {
            public void run() {
                socketConnectCallback.onSocketReady(socket, inputStream, outputStream, startTime);
            }
        });
    }

}
