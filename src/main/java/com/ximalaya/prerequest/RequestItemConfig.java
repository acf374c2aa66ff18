package com.ximalaya.prerequest;

import m.KeepAnnotation;

/**
 * Both fields are package-private and nothing here sets them, so either may be null.
 */
@KeepAnnotation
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
