/*
 * Supplies the HTTP client, debug flag, Global and app key that the upload code reads.
 */
package app.logupload;

import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;

import okhttp3.OkHttpClient;

/**
 * 日志上传配置
 */
public interface LogConfig {

    OkHttpClient getOkHttpClient();

    boolean isDebug();

    Global getGlobal();

    String getAppKey();
}
