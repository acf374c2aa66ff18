/*
 * Static defaults shared across the monitor. BlankScreenChecker reads scaleDivisor, which must be
 * positive because it divides screenshot sizes, and maxInvisibleCount, where zero turns the
 * invisible-view retry off.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;

/**
 * 默认配置
 *
 */
public abstract class MonitorConfig {

    public static boolean logEnabled;

    /**
     * 是否开启截屏辅助功能
     */
    public static boolean captureEnabled;

    public static Class targetClass;

    public static Bitmap defaultBitmap;

    //默认为水平、垂直两种方式混合检测.Block为全量遍历像素点，性能较差
    public static int defaultMode = 0x00010001;
    //采样比例
    public static int scaleDivisor = 5;
    //默认阈值设定,避免背景过于随机
    public static float defaultThreshold = 0.95f;

    //最大容忍不可见次数，防止极端情况导致上报失败
    public static int maxInvisibleCount = 10;

}
