/*
 * Holds a URL and a regular expression string; Keep stops code shrinkers from removing or renaming
 * it.
 */
package com.ximalaya.prerequest;

import androidx.annotation.Keep;

@Keep
public class RequestItemConfig {

    /**
     * url链接
     */
    String url;

    /**
     * 正则表达式
     */
    String regexp;
}
