/*
 * Process-wide HTTP entry point. Builders create HttpRequest objects, enqueue runs them on a
 * Dispatcher, and execute turns each one into an OkHttp call on the current thread. The OkHttp
 * client comes from a volatile HttpClientConfig that setConfig replaces; without one, a default
 * client is made on first use. encodeParams and toQueryString build query strings from params in
 * insertion order.
 */
package com.ximalaya.ting.httpclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求入口: builds HttpRequests and runs them on OkHttp, through the request's dispatcher.
 */
public class HttpClient2 {
    private static final HttpClient2 instance = new HttpClient2();
    private volatile HttpClientConfig config;

    public static HttpClient2 getInstance() {
        return instance;
    }

    /**
     * Same as getInstance().url(...) without a url; the builder is bound to the singleton.
     */
    public static HttpRequest.Builder builder() {
        return new HttpRequest.Builder(instance);
    }

    /** Keys and values URL-encoded as UTF-8, in the map's order; a null value becomes "". */
    public static Map<String, String> encodeParams(Map<?, ?> params) {
        Map<String, String> encoded = new LinkedHashMap<>();
        try {
            // A null params map throws NullPointerException. URLEncoder turns a space into "+", so
            // {q="a b"} gives q=a+b.
            for (Map.Entry<?, ?> e : params.entrySet()) {
                encoded.put(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"),
                        URLEncoder.encode(HttpRequest.stringify(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch is not taken.
            throw new IllegalStateException(e);
        }
        return encoded;
    }

    /** "k1=v1&k2=v2" from already encoded params. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The separator goes only between pairs, so {a=1, b=2} gives "a=1&b=2" and an empty
            // map gives "". Nothing is encoded here.
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(e.getValue());
        }
        return query.toString();
    }

    /**
     * Takes effect at the next client() call; calls already created keep their client.
     */
    public void setConfig(HttpClientConfig config) {
        this.config = config;
    }

    public HttpRequest.Builder url(String url) {
        return new HttpRequest.Builder(this).url(url);
    }

    private OkHttpClient client() {
        // Read once into a local, so a concurrent setConfig cannot switch configs partway through
        // this method.
        HttpClientConfig c = config;
        if (c == null) {
            // The lazy default is a plain OkHttpClient, stored so later calls reuse it.
            c = config = new HttpClientConfig(new OkHttpClient());
        }
        return c.okHttpClient;
    }

    public void enqueue(final HttpRequest request) {
        // The Dispatcher is taken from request.callback; when it is null,
        // Dispatchers.defaultDispatcher runs the task.
        Dispatcher dispatcher = request.callback != null ? request.callback : Dispatchers.defaultDispatcher();
        dispatcher.enqueue(new GuardedTask(request, new Runnable() {
            @Override
            public void run() {
                // The HttpCallback is taken from request.body. When it is null the call still
                // runs, but nobody hears the result.
                HttpCallback callback = request.body;
                // try-with-resources closes the response even when the callback throws.
                try (Response response = execute(request)) {
                    // The body is read in full before the callback check, so a request with no
                    // callback still drains its response.
                    String body = response.body() == null ? null : response.body().string();
                    if (callback == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.code(), body);
                    } else {
                        callback.onFailure(response.code(), body);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        }));
    }

    /** GET carries its params in the URL; POST sends the files as multipart if any, else the JSON body if set, else the params as a form. */
    public Response execute(HttpRequest request) throws IOException {
        Request.Builder builder = new Request.Builder();
        // Entries with a null key or null value are skipped, and header() replaces an earlier
        // header of the same name.
        for (Iterator it = request.headers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() != null && e.getValue() != null) {
                builder.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        if ("GET".equals(request.method)) {
            // GET sends fullUrl as it is: queryParams are not added here, so fullUrl must already
            // contain them.
            builder.url(request.fullUrl).get();
        } else if (!request.files.isEmpty()) {
            // Files take priority over jsonBody, so a request with both sends only the files.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Iterator it = request.files.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                HttpRequest.FilePart part = (HttpRequest.FilePart) e.getValue();
                // Every part is sent as application/octet-stream, whatever the file's real type,
                // with part.name as its file name.
                multipart.addFormDataPart(String.valueOf(e.getKey()), part.name, RequestBody.create(part.data, MediaType.parse("application/octet-stream")));
            }
            // Multipart and JSON posts carry queryParams in the URL through buildUrl, because the
            // body is already used.
            builder.url(HttpRequest.buildUrl(request.fullUrl, request.queryParams)).post(multipart.build());
        } else if (request.jsonBody != null) {
            builder.url(HttpRequest.buildUrl(request.fullUrl, request.queryParams))
                    .post(RequestBody.create(request.jsonBody, MediaType.parse("application/json; charset=utf-8")));
        } else {
            // Form fallback: queryParams go into the body, fullUrl is used without them, and
            // FormBody does the encoding.
            FormBody.Builder form = new FormBody.Builder();
            for (Iterator it = request.queryParams.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                form.add(String.valueOf(e.getKey()), HttpRequest.stringify(e.getValue()));
            }
            builder.url(request.fullUrl).post(form.build());
        }
        // Stored on the request before it runs, so whoever holds the request can reach the live
        // call.
        request.call = client().newCall(builder.build());
        // Blocks the current thread; the caller owns the returned Response and must close it.
        return request.call.execute();
    }
}
