/*
 * Keeps one XlogContext, created when the nested holder class is initialized, with a public
 * appContext that callers assign. getConfig always returns null.
 */
package app.logupload;

import android.content.Context;

/**
 * 日志上传上下文
 */
public class XlogContext {

    public Context appContext;

    private XlogContext() {}

    public static XlogContext getInstance() {
        return ContextHolder.instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public LogSettings getConfig() {

        return null;
    }

    public static abstract class ContextHolder {
        public static XlogContext instance = new XlogContext();
    }
}
