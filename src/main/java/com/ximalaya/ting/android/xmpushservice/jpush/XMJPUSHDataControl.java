/*
 * Gives JCore a fixed region string chosen at construction; getRegion returns that same string on
 * every call.
 */
package com.ximalaya.ting.android.xmpushservice.jpush;

import cn.jiguang.api.JDataControl;

/**
 * 极光数据区域控制: tells JCore which region the app's data belongs to.
 */
public class XMJPUSHDataControl implements JDataControl {
    public final String region;

    public XMJPUSHDataControl(String region) {
        this.region = region;
    }

    @Override
    public String getRegion() {
        return region;
    }
}
