/*
 * Builds an OkHttp client from a given one via its builder, adding a timing network interceptor
 * and setting connect, read and write timeouts in seconds; the result is kept in client.
 */
package app.http;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class TimeoutHttpClient {

    public int connectTimeout = 10, readWriteTimeout = 60;

    public TimingInterceptor timingInterceptor;

    public OkHttpClient client;

    public TimeoutHttpClient(OkHttpClient client, int readWriteTimeout) {
        super();
        OkHttpClient.Builder builder = client.newBuilder();
        this.timingInterceptor = new TimingInterceptor();
        // Skips adding when the builder already carries a TimingInterceptor, so wrapping a client
        // this class produced does not stack a second one.
        if (shouldAddInterceptor(builder.networkInterceptors())) {
            builder.addNetworkInterceptor(this.timingInterceptor);
        }
        // Zero or negative values keep the default of 60; e.g. 0 gives 60-second read and write
        // timeouts, while 30 gives 30.
        this.readWriteTimeout = readWriteTimeout > 0 ? readWriteTimeout : this.readWriteTimeout;
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(this.readWriteTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(this.readWriteTimeout, TimeUnit.SECONDS);
        this.client = builder.build();
    }

    /**
     * Scans in list order and returns false at the first TimingInterceptor or subclass; an empty
     * list yields true.
     */
    public final boolean shouldAddInterceptor(final List<Interceptor> interceptors) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof TimingInterceptor) {
                return false;
            }
        }
        return true;
    }

    public static class TimingInterceptor implements Interceptor {

        @Override
        public Response intercept(final Chain chain) throws IOException {
            String url;
            Request request = chain.request();
            // Failures while looking up the connection are printed and swallowed, so the request
            // still proceeds.
            try {
                Connection connection = chain.connection();
                if (connection != null) {
                    url = connection.socket().getRemoteSocketAddress().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long startTime = System.currentTimeMillis();
            Response response = chain.proceed(request);
            long endTime = System.currentTimeMillis();
            return response;
        }
    }

    public interface Marker {

    }
}
