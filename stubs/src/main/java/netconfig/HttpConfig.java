// Stand-in for the maker's http client global config (netconfig.HttpConfig, absent library):
// only the builder members NetworkInitializer calls.
package netconfig;

import netcallback.HttpCallback;
import okhttp3.OkHttpClient;

public final class HttpConfig {
    public final Object cookieListener;
    public final HttpCallback httpCallback;
    public final OkHttpClient okHttpClient;

    private HttpConfig(Builder b) {
        cookieListener = b.cookieListener;
        httpCallback = b.httpCallback;
        okHttpClient = b.okHttpClient;
    }

    public static final class Builder {
        private Object cookieListener;
        private HttpCallback httpCallback;
        private OkHttpClient okHttpClient;

        public Builder cookieListener(Object listener) { cookieListener = listener; return this; }

        public Builder httpCallback(HttpCallback callback) { httpCallback = callback; return this; }

        public Builder okHttpClient(OkHttpClient client) { okHttpClient = client; return this; }

        public HttpConfig build() { return new HttpConfig(this); }
    }
}
