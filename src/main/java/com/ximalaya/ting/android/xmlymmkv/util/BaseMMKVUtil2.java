/*
 * Base for utilities that keep one MmkvCache per tag in a shared static map and report saves and
 * deletes through MmkvControlCenter. registerCache builds each cache with a callback whose onSave
 * and onDelete go through dispatchAction to sendAction. sendAction forwards only the tag, key and
 * action, so the context and value are not passed on.
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.action.MmkvAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import base.BaseMMKVUtil;
import callback.MmkvChangeCallback;
import control.MmkvControlCenter;
import core.MmkvCache;

public abstract class BaseMMKVUtil2 extends BaseMMKVUtil {

    public static Map mmkvCache = new ConcurrentHashMap<String, MmkvCache>();
    public MmkvControlCenter broadcaster = MmkvControlCenter.getInstance();
    public BaseMMKVUtil2(Context mContext){
        // init runs only when the given context is the application context. Any other context
        // constructs the object without initialising the control center.
        if (mContext.equals(mContext.getApplicationContext())) {
            init(mContext);
        }
    }

    public final void init(Context mContext) {
        if (mContext == null) {
            return;
        }
        broadcaster.init(mContext);
    }

    /**
     * 注册缓存
     * @param context
     * @param mmkvTAG
     */
    public static void registerCache(final Context context, final String mmkvTAG, String category){
        MmkvCache cache = new MmkvCache(context, mmkvTAG, category, new MmkvChangeCallback() {
            @Override
            public void onSave(String key, Object value) {
                dispatchAction(context, MmkvAction.SAVE, mmkvTAG, key, value);
            }

            @Override
            public void onDelete(String key, Object value) {
                dispatchAction(context, MmkvAction.DELETE, mmkvTAG, key, value);
            }
        });
        // put replaces any cache already registered under the same tag.
        mmkvCache.put(mmkvTAG, cache);
    }

    public static void dispatchAction(Context context, MmkvAction action, String mmkvTAG, String key, Object value) {
        sendAction(context, action, mmkvTAG, key, value);
    }

    /**
     * 发送MMKV操作
     * @param action
     * @param mmkvTAG
     * @param key
     * @param value
     */
    public static void sendAction(Context context, MmkvAction action, String mmkvTAG, String key, Object value){
        MmkvControlCenter.getInstance().sendAction(mmkvTAG, key, action);
    }


}
