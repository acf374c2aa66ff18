/*
 * Contract for the pluggable connection step: it checks login params, filters the host list and
 * opens a socket asynchronously, reporting through SocketConnectCallback.
 */
package app.im.socket;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import message.ConnectOptions;
import request.ConnectRequest;
import result.ConnectResult;

public interface SocketConnectStep {

    interface SocketConnectCallback {
        void onConnectFailed(long startTime, ConnectResult connectResult);

        void onSocketReady(Socket socket, InputStream inputStream, OutputStream outputStream, long startTime);
    }

    List filterDarkRoomIps(List list);

    boolean isLoginParamsValid(ConnectRequest connectRequest);

    /**
     * startTime must be echoed back in the callback; ImConnectionManager ignores results whose
     * start time is not its latest attempt.
     */
    void doSocketConnect(Context context, boolean must, boolean debug, long startTime, ConnectRequest c, ConnectOptions opt, SocketConnectCallback cb);
}
