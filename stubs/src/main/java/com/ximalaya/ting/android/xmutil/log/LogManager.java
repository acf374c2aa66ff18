// Stand-in for the maker's absent utility library (xmutil): LogManager, the leveled log the page
// monitor writes to; it goes to android.util.Log through Logger.
package com.ximalaya.ting.android.xmutil.log;

import com.ximalaya.ting.android.xmutil.Logger;

public class LogManager {
    private static final LogManager instance = new LogManager();

    public static LogManager getInstance() {
        return instance;
    }

    public void debug(String tag, String msg) { Logger.d(tag, msg); }

    public void info(String tag, String msg) { Logger.i(tag, msg); }

    public void warn(String tag, String msg) { Logger.w(tag, msg); }

    public void error(String tag, String msg) { Logger.e(tag, msg); }
}
