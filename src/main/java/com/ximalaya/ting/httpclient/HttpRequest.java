/*
 * Describes one HTTP call and builds it through a fluent Builder. The Builder collects the method,
 * maps, target and callback. get and post hand the new request to the client's queue and return
 * it, while execute runs it directly and returns the Response. The constructor computes fullUrl
 * once: query and form parameters are joined onto the path, and baseUrl is prefixed when the
 * result is relative. The lock object, which is the tag or the request itself, is what GuardedTask
 * and the dispatcher synchronize on. equals and hashCode compare the same fields, so equal
 * requests hash alike.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpRequest {
    public Call call;
    public final Dispatcher callback;

    public boolean canceled;
    public long timestamp;
    public int retryCount;

    public final String url;
    public final String method;
    public final String fullUrl;
    public final Map headers;
    public final Map queryParams;
    public final Map formParams;
    public final Map files;
    public final Map extras;
    /**
     * Requests built with the same tag share this object and therefore run one at a time; without
     * a tag each request locks on itself.
     */
    public final Object lock;
    public final HttpCallback body;
    public final String cacheKey;
    public final int priority;
    public final String jsonBody;

    public static class FilePart {
        public final String name;
        public final byte[] data;

        public FilePart(String name, byte[] data, ProgressListener progressListener) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Joins every entry of every map as key=value pairs after the path, using "?" or "&" as
     * needed. For example, "/a" with {k=v} gives "/a?k=v&", which is trimmed to "/a?k=v". With
     * only empty maps, "/a?" is trimmed back to "/a".
     */
    public static String buildUrl(String path, Map... params) {
        StringBuilder builder = new StringBuilder(path);
        if (path.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        for (Map param : params) {
            Iterator<Map.Entry<Object, Object>> iterator = param.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object> entry = iterator.next();
                // A null value becomes an empty string, giving "key=".
                String value = stringify(entry.getValue());
                // Keys must be Strings; any other key type throws ClassCastException here.
                String key = (String) entry.getKey();
                builder.append(key).append("=").append(value).append("&");
            }
        }
        // drop the trailing separator
        return builder.substring(0, builder.length() - 1);
    }

    public static String stringify(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The maps are the builder's own instances and are not copied, so later changes made through
     * the builder show up in this request.
     */
    public HttpRequest(Builder builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        this.formParams = builder.formParams;
        this.queryParams = builder.queryParams;
        this.files = builder.files;
        this.extras = builder.extras;
        this.lock = builder.tag == null ? this : builder.tag;
        this.callback = builder.callback;
        this.body = builder.body;
        this.cacheKey = builder.cacheKey;
        this.priority = builder.priority;
        this.jsonBody = builder.jsonBody;

        this.url = builder.url;

        String path = builder.path;
        String fullUrl;
        if (method.equals("GET")) {
            fullUrl = buildUrl(path, queryParams, formParams);
        } else {
            fullUrl = buildUrl(path, formParams);
        }

        if (!fullUrl.startsWith("http")) {
            fullUrl = builder.baseUrl + fullUrl;
        }
        this.fullUrl = fullUrl;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public static class Builder {
        public HttpClient2 client;

        public String method = "GET";
        public Map headers = new HashMap();
        public Map queryParams = new HashMap();
        public Map formParams = new HashMap();
        public Map files = new HashMap();
        public Map extras = new HashMap();
        public Object tag;
        public Dispatcher callback;

        public HttpCallback body;
        public String cacheKey;
        /**
         * Stays at the lowest int value unless the field is set directly.
         */
        public int priority = Integer.MIN_VALUE;

        /**
         * Read by url() and by the constructor, so set it before calling url() for it to take
         * effect in url.
         */
        public String baseUrl = "";
        public String url;
        public String path;
        public String[] paramNames;
        public String jsonBody;

        public Builder(HttpClient2 client) {
            this.client = client;
        }

        /**
         * Normalizes the address, then sets url only when none is set yet. path is replaced on
         * every call and is what fullUrl is built from.
         */
        public Builder url(String url) {
            String url1 = HttpUtils.normalizeUrl(url);
            if (TextUtils.isEmpty(this.url)) {
                if (!url1.startsWith("http")) {
                    this.url = this.baseUrl + url1;
                } else {
                    this.url = url1;
                }
            }

            this.path = url1;
            return this;
        }

        /**
         * Replaces, rather than merges, all earlier query parameters.
         */
        public Builder params(Map params) {
            queryParams.clear();
            queryParams.putAll(params);
            return this;
        }

        public Builder addFile(String name, String filename, byte[] data) {
            return putFile(name, filename, data, null);
        }

        /**
         * A null data array is ignored, and a second file under the same name replaces the first.
         */
        public Builder putFile(String name, String filename, byte[] data, ProgressListener listener) {
            if (data != null) {
                files.put(name, new FilePart(filename, data, listener));
            }
            return this;
        }

        public Builder headers(Map map) {
            headers.clear();
            headers.putAll(map);
            return this;
        }

        public Builder jsonBody(String json) {
            this.jsonBody = json;
            return this;
        }

        public Builder setCacheKey(String key) {
            this.cacheKey = key;
            return this;
        }

        public Builder dispatcher(Dispatcher callback) {
            this.callback = callback;
            return this;
        }

        // Appends the values of the selected parameters to the url
        public void mergeParams() {
            // When no parameter names are set, url is left untouched.
            if (paramNames == null) {
                return;
            }

            StringBuilder builder = new StringBuilder(url);
            builder.append(" ");
            for (String param : paramNames) {
                Object value = formParams.get(param);
                // A form value takes precedence over a query value of the same name, and names
                // present in neither map are skipped.
                if (value != null || (value = queryParams.get(param)) != null) {
                    builder.append(param).append("=").append(String.valueOf(value));
                }
            }

            url = builder.toString();
        }

        /**
         * The returned request is what the caller keeps in order to reach its canceled flag or
         * lock later.
         */
        public HttpRequest get(HttpCallback body) {
            method = "GET";
            this.body = body;
            mergeParams();

            HttpRequest request = new HttpRequest(this);
            client.enqueue(request);
            return request;
        }

        public HttpRequest post(HttpCallback body) {
            method = "POST";
            this.body = body;
            mergeParams();

            HttpRequest request = new HttpRequest(this);
            client.enqueue(request);
            return request;
        }

        /**
         * Always sends as POST and blocks until the client returns a Response; body is left as it
         * is, and any IOException from the client propagates.
         */
        public Response execute() throws IOException {
            method = "POST";
            mergeParams();

            HttpRequest request = new HttpRequest(this);
            return client.execute(request);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof HttpRequest)) {
            return false;
        }

        HttpRequest that = (HttpRequest) o;
        return TextUtils.equals(this.method, that.method)
                && HttpUtils.mapsEqual(this.headers, that.headers)
                && HttpUtils.mapsEqual(this.formParams, that.formParams)
                && HttpUtils.mapsEqual(this.queryParams, that.queryParams)
                && this.lock == that.lock
                && (this.body == null && that.body == null
                    || this.body != null && that.body != null
                        && this.body.getClass() == that.body.getClass())
                && TextUtils.equals(this.cacheKey, that.cacheKey)
                && TextUtils.equals(this.url, that.url)
                && TextUtils.equals(this.fullUrl, that.fullUrl);
    }

    @Override
    public int hashCode() {
        StringBuilder builder = new StringBuilder();

        builder.append(method);
        builder.append(headers);
        builder.append(formParams);
        builder.append(queryParams);
        builder.append(lock);
        builder.append(body == null ? null : body.getClass());
        builder.append(cacheKey);
        builder.append(url);
        builder.append(fullUrl);

        return builder.toString().hashCode();
    }

    @Override
    public String toString() {
        return fullUrl + " " + queryParams + " " + headers;
    }
}
