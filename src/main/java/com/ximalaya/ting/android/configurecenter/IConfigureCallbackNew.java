/*
 * Six callbacks in success and failure pairs for three sources: the network fetch, the configure
 * cache and the AB-test cache. Only the fetch success passes the center itself.
 */
package com.ximalaya.ting.android.configurecenter;

/**
 * 配置中心缓存加载与网络拉取结果回调
 */
public interface IConfigureCallbackNew {
    void onConfigureCenterFetchSuccess(ConfigureCenter center);

    void onConfigureCenterFetchFailed(Exception e);

    void onConfigureCacheLoadSuccess();

    void onConfigureCacheLoadFailed(Exception e);

    void onAbTestCacheLoadSuccess();

    void onAbTestCacheLoadFailed(Exception e);
}
