/*
 * Contract for the xuid SDK: init takes a context and InitOptions, and report takes string
 * key-value maps.
 */
package xuid;

import android.content.Context;

import com.ximalaya.xuid.InitOptions;

import java.util.Map;

/**
 * xuid sdk 的实现接口 (init and report)
 */
public interface XuidService {
    void init(Context application, InitOptions initOptions);

    void report(Map<String, String> map);
}
