// Stand-in for the maker's absent utility library (xmutil): pluggable log sink.
package com.ximalaya.ting.android.xmutil.log;

public interface ILog {
    void info(String tag, String msg);

    void error(String tag, String msg);
}
