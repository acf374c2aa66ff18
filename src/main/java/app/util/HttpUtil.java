/*
 * OkHttp helpers that the tracing code uses to post JSON, download bytes and send posts whose
 * reply is ignored. Each call takes the client from the TraceEnvironment when one is supplied and
 * rebuilds it with its own timeouts, or builds a fresh client otherwise. postJson and
 * downloadBytes send the environment's common params as headers, turn any reply other than 200
 * into an EOFException on the retry path, and make at most two attempts. readAll drains a stream,
 * and sneakyThrow lets downloadBytes rethrow checked exceptions without declaring them.
 */
package app.util;

import com.ximalaya.ting.android.xmtrace.traceexception.NoMoreLastConfigFileException;
import com.ximalaya.ting.android.xmtrace.traceexception.ServiceUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.trace.config.TraceEnvironment;
import com.ximalaya.ting.android.xmutil.Logger;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpUtil {
    /**
     * 使用post请求提交JSON格式字段，直接将一个JSON字符串提交给服务器
     */
    public static String postJson(String url, String jsonData, TraceEnvironment environment) throws ServiceUnavailableException, IOException {
        int runCount = 0;
        String json = null;
        boolean runOk = false;
        Response execute = null;
        // Runs until one success or two EOF failures, and each attempt rebuilds the client and the
        // request.
        while (runCount < 2 && !runOk) {
            String charSet = "utf-8";
            InputStream in = null;
            OkHttpClient httpClient = null;
            Map<String, String> values = null;
            if (environment != null) {
                httpClient = environment.getHttpClient(url);
                values = environment.getCommonParams();
            }
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            } else {
                // newBuilder keeps the environment client's connection pool and interceptors and
                // overrides only the two timeouts.
                httpClient = httpClient.newBuilder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            }
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, jsonData);
            Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
            if (values != null && values.size() > 0) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    // Common params go out as request headers, not in the JSON body.
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            try {
                execute = httpClient.newCall(requestBuilder.build()).execute();
                // Any status other than 200, including other 2xx codes, becomes an EOFException so
                // that it takes the retry path below.
                if (execute.code() == 200 && execute.isSuccessful()) {
                    in = execute.body().byteStream();
                } else {
                    throw new EOFException();
                }
                byte[] convertData = readAll(in);
                in.close();
                json = new String(convertData, charSet);
                runOk = true;
            } catch (EOFException e) {
                Logger.w("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
                if (runCount == 2) {
                    throw new IOException(execute != null ? "request fail, response code : " + execute.code() : "request fail");
                }
                // Counts the failed attempt; after the second one the loop ends and json stays
                // null.
                ++runCount;
            } catch (IOException e) {
                // 服务不可用异常
                if (execute != null && execute.code() >= 500 && execute.code() <= 599) {
                    throw new ServiceUnavailableException("Service Unavailable", execute.header("Retry-After"));
                }

                throw e;
            } finally {
                // in was already closed on success, and closing it here covers the failure paths;
                // closing the Response releases its connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        DeviceUtil.logException(ex);
                    }
                }
                if (execute != null) {
                    execute.close();
                }
            }
        }
        // runCount reaches 2 only after two EOF failures, so this logs the give-up before null is
        // returned.
        if (runCount >= 2) {
            Logger.e("NetUtil", "连接服务器失败，请求重试次数： " + runCount);
        }
        return json;
    }

    // 从流中copy数据
    public static byte[] readAll(InputStream in) throws IOException {
        // Reads until read returns -1 and does not close in; callers close it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int send;
        while (true) {
            send = in.read(buff, 0, 8192);
            if (send != -1) {
                out.write(buff, 0, send);
            } else {
                break;
            }
        }
        out.flush();
        return out.toByteArray();
    }

    public static byte[] downloadBytes(String url, TraceEnvironment environment) {
        int runCount = 0;
        boolean isRunning = false;
        byte[] resultData = null;
        // Uses the same two-attempt scheme as postJson, but the for header increments runCount
        // after every pass.
        for (; runCount < 2 && !isRunning; runCount++) {
            InputStream fromInputStream = null;
            Response execute = null;
            OkHttpClient httpClient = null;
            Map<String, String> values = null;
            if (environment != null) {
                httpClient = environment.getHttpClient(url);
                values = environment.getCommonParams();
            }
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder().connectTimeout(30 * 1000, TimeUnit.MILLISECONDS).readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
            } else {
                httpClient = httpClient.newBuilder().connectTimeout(30 * 1000, TimeUnit.MILLISECONDS).readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
            }
            Request.Builder requestBuilder = new Request.Builder().url(url).get();
            if (values != null && values.size() > 0) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            try {
                execute = httpClient.newCall(requestBuilder.build()).execute();
                // A 304 means there is no newer config; it is rethrown through sneakyThrow rather
                // than retried.
                if (execute.code() == 304) {
                    throw new NoMoreLastConfigFileException("服务器没有更新的配置文件，不需要下载");
                }
                if (execute.code() == 200 && execute.isSuccessful()) {
                    fromInputStream = execute.body().byteStream();
                } else {
                    // Replies other than 200 go to the retry path through an EOFException.
                    throw new EOFException();
                }
                resultData = readAll(fromInputStream);
                fromInputStream.close();
                isRunning = true;
            } catch (EOFException e) {
                Logger.w("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
                if (runCount == 2) {
                    throw sneakyThrow(new IOException(execute != null ? "request fail, response code : " + execute.code() : "request fail"));
                }
            } catch (IOException e) {
                // 服务端 5xx
                if (execute != null && execute.code() >= 500 && execute.code() <= 599) {
                    throw new NullPointerException();
                }
                // sneakyThrow rethrows the same checked exception unchanged, although
                // downloadBytes declares none.
                throw sneakyThrow(e);
            } catch (NoMoreLastConfigFileException e) {
                throw sneakyThrow(e);
            } finally {
                if (fromInputStream != null) {
                    try {
                        fromInputStream.close();
                    } catch (IOException ex) {
                        DeviceUtil.logException(ex);
                    }
                }
                if (execute != null) {
                    execute.close();
                }
            }
        }
        // Because the for header increments after every pass, runCount is 2 whenever a second
        // attempt ran, whether or not it succeeded.
        if (runCount >= 2) {
            Logger.e("NetUtil", "连接服务器失败，请求重试次数： " + runCount);
        }
        return resultData;
    }

    /**
     * 发送不需要获取回包的 POST 请求。<p>
     * 本方法使用 15s 超时的客户端，异常只记录不抛出。
     *
     * @param url      请求地址
     * @param jsonData 请求体 JSON
     * @param env      TraceEnvironment（用于获取 OkHttpClient）
     */
    public static void postFireAndForget(String url, String jsonData, TraceEnvironment env) {
        Response response = null;
        try {
            OkHttpClient httpClient = null;
            if (env != null) {
                httpClient = env.getHttpClient(url);
            }
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                httpClient = httpClient.newBuilder()
                        .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                        .build();
            }
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, jsonData);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(body)
                    .build();
            // The response is only closed, never read; sending the request is all that matters
            // here.
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            // 网络异常直接忽略
        } catch (Exception e) {
            // Failures that are not IO errors, such as a malformed url rejected by
            // Request.Builder, are logged instead of thrown.
            DeviceUtil.logException(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    // 不声明受检异常地向上抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so the original exception is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) t;
    }
}
