/*
 * A single callback through which the configure center hands out its own log events, each with a
 * type, a subtype and a map of data.
 */
package com.ximalaya.ting.android.configurecenter;

import java.util.Map;

/**
 * 配置中心自身的埋点输出
 */
public interface IConfigCenterLog {
    void onLog(String type, String subType, Map<String, Object> data);
}
