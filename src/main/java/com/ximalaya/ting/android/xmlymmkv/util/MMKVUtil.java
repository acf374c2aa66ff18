/*
 * Entry point that hands out one MMKVUtil per tag. initialize must run first: it sets the static
 * appContext and initialises EncryptUtil, and without it getInstance throws NoInitializeException.
 * getInstance keeps instances in a static map, registers a MmkvCache for a new tag through
 * registerCache, and attaches that cache with setCache. getDefaultInstance uses the fixed tag
 * "mDefault_ting_data".
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmlymmkv.NoInitializeException;
import com.ximalaya.ting.android.xmlymmkv.util.depth3.BaseMMKVUtil3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.MmkvCache;

public class MMKVUtil extends BaseMMKVUtil3{

    public static Context appContext;
    public static Map instances = new ConcurrentHashMap<String, MMKVUtil>();

    public MMKVUtil(Context context){
        super(context);
    }

    public static MMKVUtil getDefaultInstance() {
        return getInstanceByName("mDefault_ting_data");
    }

    public static MMKVUtil getInstanceByName(String mmkvTAG) {
        return getInstance(mmkvTAG, null);
    }

    public static MMKVUtil getInstance(String mmkvTAG, String category) {

        if (null == appContext) {
            throw new NoInitializeException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
        }

        // category matters only when a tag's cache is first registered. Later calls with another
        // category reuse the existing instance and cache.
        if (!instances.containsKey(mmkvTAG)) {

            //没有找到已存在的缓存则动态注册
            if(!mmkvCache.containsKey(mmkvTAG) || null == mmkvCache.get(mmkvTAG)){
                registerCache(appContext, mmkvTAG, category);
            }
            if (appContext == null) {
                throw new NoInitializeException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
            } else {
                // appContext is the application context unless initialize found none, so the base
                // constructor's check normally passes and MmkvControlCenter is initialised.
                MMKVUtil instance = new MMKVUtil(appContext);
                //将注册的缓存设置到新实例
                instance.setCache((MmkvCache) mmkvCache.get(mmkvTAG));
                instances.put(mmkvTAG, instance);
            }
        }
        return (MMKVUtil) instances.get(mmkvTAG);

    }

    public final void setCache(MmkvCache cache){
        this.cache = cache;
    }

    public static void initialize(Context context) {
        if(null == context){
            throw new NoInitializeException("MMKVUtil hasn't been initialized, the context in method \"initialize\" is null.");
        }
        // appContext is replaced only when it is unset or when the new context's application
        // context differs, falling back to the context itself if it has no application context.
        // EncryptUtil is initialised on every call.
        if(null == appContext || !appContext.equals(context.getApplicationContext())){
            if(null != context.getApplicationContext()) {
                appContext = context.getApplicationContext();
            }else{
                appContext = context;
            }
        }
        Context secContext = appContext;
        EncryptUtil.getInstance(secContext).init(secContext);
    }
}
