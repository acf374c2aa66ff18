/*
 * Two-valued switch with no data: XLOG has ordinal 0 and HTTP has ordinal 1.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * 到达统计的上报方式: 走 xlog 或走 http
 */
public enum UploadType {
    XLOG, HTTP
}
