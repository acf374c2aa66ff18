// Stand-in for the maker's http client entry (netcore.AppContextHolder, absent library): init hands
// the configured OkHttp client to the tree's HttpClient2, which the other http callers share; the
// application context and the config handed to init are kept for the upload statistics.
package netcore;

import android.content.Context;

import com.ximalaya.ting.httpclient.HttpClient2;
import com.ximalaya.ting.httpclient.HttpClientConfig;

import netconfig.HttpConfig;

public final class AppContextHolder {
    private static volatile AppContextHolder instance;
    public static volatile Context context;
    private static volatile HttpConfig config;

    public static HttpConfig getUploadConfig() {
        return config;
    }

    public static AppContextHolder getInstance(Context context) {
        AppContextHolder.context = context.getApplicationContext();
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) instance = new AppContextHolder();
            }
        }
        return instance;
    }

    public void init(HttpConfig config) {
        AppContextHolder.config = config;
        if (config.okHttpClient != null) HttpClient2.getInstance().setConfig(new HttpClientConfig(config.okHttpClient));
    }
}
