/*
 * Sends a blocking HTTP POST with a byte body and extra headers, reads the whole response into
 * memory, and reports the outcome to a ResponseListener on the main thread. Successes go through a
 * CallbackTask posted to MAIN_HANDLER, and failures go through dispatchError. When the option
 * provider of XuidManager supplies an OkHttp client, that client's proxy is used for the
 * connection.
 */
package app.net;

import android.os.Handler;

import app.xuid.util.Logger2;

import com.ximalaya.xuid.IOptionProvider;

import xuid.XuidManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;

public abstract class HttpRequester {

    /**
     * Always returns an empty string; the real result arrives only through the callback. The
     * network I/O is synchronous, so this must run off the main thread.
     */
    public static String sendRequest(String urlString, byte[] content, Map header, ResponseListener callback) {
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dos = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        Map resHeader = null;
        boolean res = false;
        try {
            url = new URL(urlString);
            IOptionProvider provider = XuidManager.getInstance().optionProvider;
            OkHttpClient client = provider != null ? provider.getOkHttpClient() : null;
            if (client != null) {
                // OkHttp 4 has no HttpURLConnection front: the client's proxy is what carries over.
                httpURLConnection = (HttpURLConnection) url.openConnection(client.proxy() != null ? client.proxy() : java.net.Proxy.NO_PROXY);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            httpURLConnection.setRequestProperty("accept", "*/*");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");

            // Caller headers are applied after the defaults, so a matching key such as
            // Content-Type replaces the default value; a non-String key or value throws
            // ClassCastException and is reported as an error.
            if (header != null && header.size() > 0) {
                Iterator iterator = header.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    httpURLConnection.setRequestProperty(key, (String) header.get(key));
                }
            }

            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);


            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);

            // Null or empty content becomes an empty array, so a POST with an empty body is still
            // written.
            if (content == null || content.length <= 0) {
                content = new byte[0];
            }

            dos = new DataOutputStream(httpURLConnection.getOutputStream());
            dos.write(content);
            dos.flush();

            is = httpURLConnection.getInputStream();

            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int length = 0;

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while (-1 != (length = is.read(buffer))) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            resHeader = httpURLConnection.getHeaderFields();
            res = true;
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage());
            dispatchError(null, e.toString(), callback);
        } catch (Throwable t) {
            // Other throwables are only logged; whatever was read is still delivered
            Logger2.logError(TAG, t.getMessage());
            res = true;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                Logger2.logError(TAG, e.getMessage());
                // A close failure also reports an error. If res was already true, the success
                // callback is posted as well, so a listener can receive both.
                dispatchError(resHeader, e.toString(), callback);
            }
        }

        // baos is still null when a Throwable is thrown before the response is read; res is then
        // true, but neither success nor error is posted.
        if (res && baos != null) {
            byte[] resContent = baos.toByteArray();
            MAIN_HANDLER.post(new CallbackTask(callback, resHeader, resContent));
        }

        return "";
    }

    /**
     * Posts onError to the main thread; with a null listener the posted task does nothing.
     */
    public static void dispatchError(final Map resHeader, final String errMsg, final ResponseListener callback) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(resHeader, errMsg);
                }
            }
        });
    }

    /**
     * Within this class, both methods are invoked on the main looper thread through MAIN_HANDLER.
     */
    public static interface ResponseListener {

        void onResponse(Map headers, byte[] content);

        void onError(Map headers, String msg);
    }

    public static final String TAG = "OooOO0O";
    /**
     * Built during class initialization, so the default XuidManager must already return an
     * Application when this class first loads, or initialization fails.
     */
    public static final Handler MAIN_HANDLER = new Handler(XuidManager.getDefaultInstance().getApplication().getMainLooper());

}
