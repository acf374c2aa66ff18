/*
 * Marker type accepted alongside uploaded file data.
 */
package com.ximalaya.ting.httpclient;

public interface ProgressListener {
}
