/*
 * Public API of the configure center: initialise with an ICreateSignature, update groups, read
 * items by group and item name, listen for updates, switch environments, and read fingerprint and
 * AB-test data. Typed getters come in pairs. The two-argument form declares NonException, and the
 * three-argument form takes a default instead.
 */
package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import androidx.annotation.IntDef;

import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;
import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置中心对外接口
 */
public interface IConfigureCenter {
    /** 1 线上, 4 测试, 6 uat */
    @IntDef({1, 4, 6})
    @Retention(RetentionPolicy.SOURCE)
    @interface Environment {
    }

    /**
     * This callback has two payload-free signals, while ConfigureCallback reduces the outcome to
     * one boolean.
     */
    interface ConfigFetchCallback {
        void onUpdateSuccess();

        void onRequestError();
    }

    interface ConfigureCallback {
        void onResult(boolean success);
    }

    interface AsyncConfigCallback {
        void onData(String groupName, String itemName, Object value);
    }

    /**
     * init returns the center, so calls can be chained after it.
     */
    IConfigureCenter init(Context context, ICreateSignature call);

    /**
     * Only update and handlePushInfo declare NoCreateSignatureException, so their callers must
     * handle it. The varargs let one call name several groups.
     */
    void update(Context context, String... groupName) throws NoCreateSignatureException;

    boolean getBool(String groupName, String name) throws NonException;

    boolean getBool(String groupName, String name, boolean defaultValue);

    float getFloat(String groupName, String name) throws NonException;

    float getFloat(String groupName, String name, float defaultValue);

    int getInt(String groupName, String name) throws NonException;

    int getInt(String groupName, String name, int defaultValue);

    String getString(String groupName, String name) throws NonException;

    String getString(String groupName, String name, String defaultValue);

    /**
     * Unlike the typed getters, getJson has no default overload and declares no exception.
     */
    JSONObject getJson(String groupName, String name);

    /**
     * Results are delivered with group and item names, so one AsyncConfigCallback can serve
     * several requests. removeAsyncConfigCallback detaches it.
     */
    void getJsonByAsync(String groupName, String name, AsyncConfigCallback callback);

    String getJsonString(String groupName, String name, String defaultValue);

    void getJsonStringByAsync(String groupName, String name, AsyncConfigCallback callback);

    /**
     * getMap, getEnum and getList return raw types, so callers cast the contents themselves.
     */
    Map getMap(String groupName, String name);

    Enum getEnum(String groupName, String name);

    List getList(String groupName, String name);

    Item getItemSetting(String groupName, String name);

    /**
     * Each callback type has a matching register and unregister pair.
     */
    void registerConfigFetchCallback(ConfigFetchCallback callback);

    void unRegisterConfigFetchCallback(ConfigFetchCallback callback);

    void registerConfigureCallback(ConfigureCallback callback);

    void unRegisterConfigureCallback(ConfigureCallback callback);

    void removeAsyncConfigCallback(AsyncConfigCallback callback);

    void removeConfigSettings(Context context);

    void setEnvironment(int env);

    int getEnvironment();

    /**
     * Unlike setEnvironment, which takes only the int, this method also takes a Context.
     */
    void switchEnvironment(Context context, int env);

    String getFpData(Context context);

    long getLastUpdateTime();

    String getXABTestBucketIds(Context context);

    void upDateFp(Context context);

    /**
     * This method takes the push payload as a string, and like update it declares
     * NoCreateSignatureException.
     */
    void handlePushInfo(Context context, String info) throws NoCreateSignatureException;
}
