/*
 * Keeps configuration groups (group name to a Group of versioned items) in memory, filling them
 * first from a local cache file and then from a batch diff request that sends the server the
 * version of each group held locally. update does the cache load and the request through
 * ConfigureCenter.exeUpdateTask, while handlePush goes straight to the request once groups are
 * loaded. A diff response is merged into a copy of the current groups, written back to the cache
 * file, and may start one follow-up request at version 0 for groups the merge flags. netBack and
 * the observer are shared with the caller; netBack is cleared before each diff request and set
 * when a response has been processed, and queryItem reads groups under the object lock that guards
 * the swaps in the diff path.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.exception.NotFinishInitException;
import com.ximalaya.ting.android.configurecenter.model.Config;
import com.ximalaya.ting.android.configurecenter.model.Diff;
import com.ximalaya.ting.android.configurecenter.model.ExceptionGroup;
import com.ximalaya.ting.android.configurecenter.model.Group;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.log.LogHelper;
import com.ximalaya.ting.httpclient.Dispatchers;
import com.ximalaya.ting.httpclient.HttpClient2;
import com.ximalaya.ting.httpclient.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Configure implements IRequest {

    /**
     * Window length in milliseconds for updateRequestTime: 10 × 60 × 1000 = 600000.
     */
    static final long SPACE = 10 * 60 * 1000; // 十分钟
    private static final String KEY_CONFIGURE_GROUPS_CACHE = "TINGMAIN_KEY_GROUP_SETTINGS_NEW";
    /**
     * Limit in characters, not bytes, applied both to cached content and to a diff response: 4 ×
     * 1024 × 1024 = 4194304, the figure quoted in the error log.
     */
    private static final int MAX_CONFIG = 4 * 1024 * 1024;// 4M
    private ConfigureCenter.Observer observer;
    /**
     * Shared flag: set false just before a diff request and true in notifyObserver; while it is
     * false queryItem still answers but logs a warning.
     */
    private AtomicBoolean netBack;
    /**
     * Null until the cache or the network supplies data, which is what dataInitFinished tests; the
     * diff path replaces the whole map under the object lock instead of editing it in place.
     */
    private ArrayMap<String, Group> groups;
    /**
     * Set on every outcome of a diff request and returned by getLastUpdateTime; stays 0 until the
     * first response.
     */
    private long lastUpdateTime;
    /**
     * When true, queryItem throws NotFinishInitException before groups are loaded instead of
     * returning null.
     */
    boolean useNotFinishInitCheck;
    /**
     * Start time for the cost reported on a successful diff; follow-up requests do not reset it,
     * so their cost counts from the first call.
     */
    long loadStartTime = 0;
    private ICreateSignature createSignature;
    /**
     * Counts follow-up diff requests; read by the merge and by the retry gate in
     * handleDiffRequestResult.
     */
    RequestNumASpace requestNumASpace = new RequestNumASpace();


    public Configure(ConfigureCenter.Observer observer, AtomicBoolean netBack) {
        this.observer = observer;
        this.netBack = netBack;
    }

    /**
     * Deletes only the cache file; the context is unused and the in-memory groups stay as they
     * are.
     */
    public void clearCache(Context context) {
        ConfigCacheUtil.deleteCacheFile("configure.cfg");
    }

    /**
     * Encrypts the cached configuration text into a separate file and returns what
     * saveConfigToFile returns; null when there is no cache or encryption or saving throws.
     */
    public File createEncryptFire() {
        String configString = ConfigCacheUtil.getConfigFromFile("configure.cfg");
        if (configString != null) {
            try {
                configString = ConfigCacheUtil.encrypt(configString, "");
                String encryptCfg = "en_config.cfg";
                return ConfigCacheUtil.saveConfigToFile(encryptCfg, configString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * True as soon as groups is assigned, even when it came only from the cache and no network
     * response has arrived.
     */
    public boolean dataInitFinished() {
        return groups != null;
    }

    public void setCreateSignature(ICreateSignature createSignature) {
        this.createSignature = createSignature;
    }

    /**
     * Reads the cache file first; if it is absent, falls back to the older preferences key and,
     * when that is non-empty, moves it into the file and removes the key. Content over MAX_CONFIG,
     * for example 5000000 characters against 4194304, deletes the file and returns null, so the
     * caller acts as if there were no cache.
     */
    private String getGroupsFromCache(Context context) {
        String configKey = "configure.cfg";
        String content = ConfigCacheUtil.getConfigFromFile(configKey);
        if (content == null) {
            content = ConfigCacheUtil.getString(context, KEY_CONFIGURE_GROUPS_CACHE);
            if (!TextUtils.isEmpty(content)) {
                ConfigCacheUtil.saveConfigToFile(configKey, content);
                ConfigCacheUtil.removeByKey(context, KEY_CONFIGURE_GROUPS_CACHE);
            }
        }
        if (content != null && content.length() > MAX_CONFIG) {
            ConfigCacheUtil.deleteCacheFile(configKey);
            return null;
        } else {
            return content;
        }
    }


    /**
     * Stamps the load start, then runs the cache read and the network request as a Runnable handed
     * to ConfigureCenter.exeUpdateTask instead of on the caller's thread.
     */
    public void update(final Context context, final String... groupNames) {
        loadStartTime = System.currentTimeMillis();
        ConfigureCenter.getInstance().exeUpdateTask(new Runnable() {
            @Override
            public void run() {
                handleCacheAndRequest(context, groupNames);
            }
        });
    }

    /**
     * With groups already loaded the cache read is skipped and the diff goes out with null
     * cacheContent, so handleDiffRequestResult uses a copy of the live groups as its merge base;
     * otherwise a full update runs.
     */
    public void handlePush(Context context, String[] groupNames) {
        loadStartTime = System.currentTimeMillis();
        if (groups != null && groups.size() > 0) {
            syncFromNet(context, null, groupNames);
        } else {
            update(context, groupNames);
        }
    }

    /**
     * Synchronized so a lookup never sees a half-done swap of groups. Both names are trimmed,
     * items are scanned in order and the first with an equal name is returned after its group
     * field is set on that shared Item; null names or no match give null.
     */
    public synchronized Item queryItem(String groupName, String itemName) {
        if (itemName == null || groupName == null) {
            return null;
        }
        if (groups == null) {
            if (useNotFinishInitCheck) {
                throw new NotFinishInitException(groupName, itemName);
            }
            return null;
        }
        String trimGroupName = groupName.trim();
        String trimItemName = itemName.trim();
        // Only a warning: the value is still returned, possibly from cache data the server has not
        // confirmed yet.
        if (!netBack.get()) {
            Logger.w(ConfigureCenter.LOG_TAG, trimGroupName + ":" + trimItemName + " load from config center value before sync finish");
        }
        Group group = groups.get(trimGroupName);
        if (group != null) {
            List<Item> items = group.items;
            if (items != null) {
                for (Item item : items) {
                    if (trimItemName.equals(item.name)) {
                        item.group = trimGroupName;
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses the cached JSON into groups and publishes it under the lock so queries can answer
     * before the network does. A parse failure is reported to the observer and leaves groups
     * unchanged. The raw cache string is passed on even when it failed to parse;
     * handleDiffRequestResult then fails to parse it too and falls back to the live groups.
     */
    private void handleCacheAndRequest(final Context context, String... groupNames) {
        String cacheContent = getGroupsFromCache(context);
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG
                , "configure handleCacheAndRequest, cache content:" + cacheContent);
        ArrayMap<String, Group> cacheGroupsMap = null;
        if (!TextUtils.isEmpty(cacheContent)) {
            try {
                Gson gson = new Gson();
                cacheGroupsMap = gson.fromJson(cacheContent, new TypeToken<ArrayMap<String, Group>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                if (observer != null) {
                    observer.onCacheLoadFailed("configureCenter", e);
                }
            }
        }
        if (cacheGroupsMap != null) {
            synchronized (Configure.this) {
                groups = cacheGroupsMap;
            }
            if (observer != null) {
                observer.onCacheLoadSuccess("configureCenter");
            }
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG
                , "configure handleCacheAndRequest, cache content:" + cacheContent);
        syncFromNet(context, cacheContent, groupNames);
    }



    /**
     * Does nothing without a signer or when the group list yields no parameter. The signature is
     * computed over the common signature elements merged with the request params, but only the
     * params plus the signature go into the URL and params; the body is the JSON array of group
     * name and version pairs.
     */
    private void batchDiffSettings(final Context context, String nameAndVJson, List<String> groupNames, final String cacheContent) {
        if (createSignature == null) {
            return;
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG
                , "configure batchDiffSettings,nameAndVJson:" + nameAndVJson
                + " groupNames:" + groupNames + "  has cacheContent :" + (cacheContent != null));

        String groupsParam = ConfigureUtil.generateGroupParams(groupNames);
        if (TextUtils.isEmpty(groupsParam)) {
            return;
        }

        Map<String, String> params = createSignature.getRequestParams();
        params.put("groupNames", groupsParam);
        long t = System.currentTimeMillis();
        params.put("", t + "");// 请求时间戳
        Map<String, String> elementMap = createSignature.getCommonSignatureElement();
        elementMap.putAll(params);
        String signature = createSignature.createSignature(elementMap);
        params.put("signature", signature);
        // Cleared before the request so queryItem warns until a response has been handled.
        if (netBack != null) {
            netBack.set(false);
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG
                , "configure request before load http request cost:" + (System.currentTimeMillis() - lastUpdateTime));
        String url = UrlConstants.createBatchDiffUrl(params);
        Map<String, String> requestHeader = createSignature.getRequestHeader();
        // Failure callbacks hand netBack to the observer with false and do not call
        // notifyObserver; only a processed success goes through handleDiffRequestResult.
        HttpClient2.getInstance()
                .url(url)
                .dispatcher(Dispatchers.defaultDispatcher())
                .headers(requestHeader)
                .params(params)
                .jsonBody(nameAndVJson)
                .post(new HttpCallback() {
                    @Override
                    public void onError(Exception exception) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, exception);
                        }
                        String msg = exception.getMessage();
                        // Errors are uploaded only when the exception has a message, and only for
                        // the three I/O types. UnknownHostException and SocketTimeoutException are
                        // both IOExceptions, so they must be tested first to get their own codes
                        // -15 and -16 instead of -17.
                        if (!TextUtils.isEmpty(msg)) {
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG, "configure request onFailure:" + exception.getMessage());
                            if (exception instanceof UnknownHostException) {
                                ConfigureCenter.getInstance().uploadError("configureCenter", false, -15, "onError, msg:" + msg);
                            } else if (exception instanceof SocketTimeoutException) {
                                ConfigureCenter.getInstance().uploadError("configureCenter", false, -16, "onError, msg:" + msg);
                            } else if (exception instanceof IOException) {
                                ConfigureCenter.getInstance().uploadError("configureCenter", false, -17, "onError, msg:" + msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, Object msg) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, new Exception("onFailure: code:" + code + ",msg:" + msg));
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG, "configure request onFailure code:" + code + ",msg:" + msg);
                        ConfigureCenter.getInstance().uploadError("configureCenter", false, code, "onError，code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess(int code, Object content) {
                        lastUpdateTime = System.currentTimeMillis();
                        // A non-String body is ignored with no merge and no observer call.
                        if (!(content instanceof String)) return;
                        String str = (String) content;
                        // An oversized response is dropped after uploading error -10; the merge
                        // and the observer call are skipped.
                        if (str.length() > MAX_CONFIG) {
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG
                                    , "configure  error content.length() > 4194304");
                            ConfigureCenter.getInstance().uploadError("configureCenter", false, -10, "configure  error content.length() > 4194304");
                            return;
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG
                                , "configure request success");
                        handleDiffRequestResult(context, str, cacheContent);
                        int cost = (int) (System.currentTimeMillis() - loadStartTime);
                        ConfigureCenter.getInstance().uploadSuccess("configureCenter", false, cost);
                    }
                });
    }

    /**
     * Picks a merge base in order: the parsed cacheContent, else a deep copy of groups made by a
     * JSON round trip so the merge does not edit the map queryItem reads, else the live groups
     * themselves, else an empty map.
     */
    private void handleDiffRequestResult(Context context, String content, String cacheContent) {
        ArrayMap<String, Group> cacheGroups = null;
        Gson gson = new Gson();
        if (cacheContent != null) {
            try {
                cacheGroups = gson.fromJson(cacheContent, new TypeToken<ArrayMap<String, Group>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cacheGroups == null) {
            if (groups != null) {
                try {
                    String json = gson.toJson(groups);
                    cacheGroups = gson.fromJson(json, new TypeToken<ArrayMap<String, Group>>() {
                    }.getType());
                } catch (Exception e) {

                }
            }
        }
        // Reached when the round trip failed; the merge then works on the live map directly.
        if (cacheGroups == null) {
            if (groups != null) {
                cacheGroups = groups;
            } else {
                cacheGroups = new ArrayMap<>();
            }
        }
        // A diff the parser rejects ends here without notifying the observer.
        Diff diff = Config.parseBatchDiffData(content, createSignature);
        if (diff == null) {
            return;
        }
        boolean hasChanged = false;
        List<String> needPullGroupNames = new ArrayList<>();
        List<ExceptionGroup> exceptionGroups = new ArrayList<>();
        try {
            // The merge fills the two lists with groups to pull again; if it throws, hasChanged
            // stays false and nothing is swapped.
            hasChanged = Config.mergeCacheAndLocal(diff, cacheGroups, needPullGroupNames, exceptionGroups, requestNumASpace.requestTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passed on as the cache content of any follow-up request, so that request merges onto the
        // data just saved; may be null when the call came from handlePush and nothing changed.
        String dataString = cacheContent;
        try {
            // On change the new map is published under the lock and then written to the cache
            // file; with no change the file is written only if it does not exist yet.
            if (hasChanged) {
                synchronized (Configure.this) {
                    groups = cacheGroups;
                }
                dataString = gson.toJson(groups);
                String configKey = "configure.cfg";
                ConfigCacheUtil.saveConfigToFile(configKey, dataString);
            } else {
                String configKey = "configure.cfg";
                if (!ConfigCacheUtil.existsCacheFile(configKey)) {
                    ConfigCacheUtil.saveConfigToFile(configKey, gson.toJson(groups));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A follow-up runs only while requestTimes is below 1. Trace: the first time the count is
        // 0, updateRequestTime sets it to 1 and one request goes out; later responses see 1 and
        // skip this block.
        if (needPullGroupNames.size() > 0 || exceptionGroups.size() > 0) {
            if (requestNumASpace.requestTimes < 1) {
                updateRequestTime();
                JsonArray diffUrlParams = new JsonArray();
                List<String> nameAndVersionList = new ArrayList<>();

                // 需要重新拉取的组，版本号传 0
                if (needPullGroupNames.size() > 0) {
                    nameAndVersionList.addAll(needPullGroupNames);
                    for (String groupName : needPullGroupNames) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("groupName", groupName);
                        jsonObject.addProperty("version", 0);
                        diffUrlParams.add(jsonObject);
                    }
                }

                // 异常的组，同样以版本号 0 重新请求
                if (exceptionGroups.size() > 0) {
                    for (ExceptionGroup exceptionGroup : exceptionGroups) {
                        // The name list is kept free of repeats, while each exception group still
                        // adds its own version-0 entry to the body.
                        if (!nameAndVersionList.contains(exceptionGroup.groupName)) {
                            nameAndVersionList.add(exceptionGroup.groupName);
                        }
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("groupName", exceptionGroup.groupName);
                        jsonObject.addProperty("version", 0);
                        diffUrlParams.add(jsonObject);
                    }
                }

                batchDiffSettings(context, diffUrlParams.toString(), nameAndVersionList, dataString);
                // One error upload per exception group, each reusing the same map with its keys
                // overwritten.
                if (exceptionGroups.size() > 0) {
                    Map<String, Object> errorParam = new HashMap<>();
                    for (ExceptionGroup exceptionGroup : exceptionGroups) {
                        errorParam.put("groupName", exceptionGroup.groupName);
                        errorParam.put("groupVersion", exceptionGroup.version);
                        errorParam.put("itemSize", exceptionGroup.clientItemNum);
                        errorParam.put("serverItemSize", exceptionGroup.serverItemNum);
                        errorParam.put("itemValues", exceptionGroup.itemValues);
                        ConfigureCenter.getInstance().uploadError("configure", "configData", errorParam);
                    }
                }
                needPullGroupNames.clear();
                exceptionGroups.clear();
            }
        }

        // Runs after every parsed diff, including when a follow-up has just been started, so the
        // observer hears of success before the follow-up answers.
        notifyObserver();
    }


    /**
     * Full sync by GET with the same signed parameters; a String response replaces groups whole
     * through handleSyncRequestResult.
     */
    private void batchSyncSettings(final Context context, List<String> groupNames) {
        if (createSignature == null) {
            return;
        }
        Map<String, String> params = getRequestMap(groupNames);
        if (params == null) return;
        HttpClient2.getInstance()
                .url(UrlConstants.createBatchSyncUrl())
                .params(params)
                .dispatcher(Dispatchers.defaultDispatcher())
                .get(new HttpCallback() {
                    @Override
                    public void onError(Exception exception) {

                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, exception);
                        }
                    }

                    @Override
                    public void onFailure(int code, Object msg) {
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, new Exception("onFailure: code:" + code + ",msg:" + msg));
                        }
                    }

                    @Override
                    public void onSuccess(int code, Object content) {
                        if (!(content instanceof String)) return;
                        String str = (String) content;
                        handleSyncRequestResult(context, str);
                    }
                });

    }

    /**
     * Same signing steps as batchDiffSettings; returns null when the group list yields no
     * parameter, and the caller then sends nothing.
     */
    private Map<String, String> getRequestMap(List<String> groupNames) {
        String groupsParam = ConfigureUtil.generateGroupParams(groupNames);
        if (TextUtils.isEmpty(groupsParam)) {
            return null;
        }
        Map<String, String> params = createSignature.getRequestParams();
        params.put("groupNames", groupsParam);
        long t = System.currentTimeMillis();
        params.put("", t + "");// 请求时间戳
        Map<String, String> elementMap = createSignature.getCommonSignatureElement();
        elementMap.putAll(params);
        String signature = createSignature.createSignature(elementMap);
        params.put("signature", signature);
        return params;
    }


    /**
     * Builds the diff body from every loaded group with its version, or 0 when it has no items,
     * plus version 0 for requested names not loaded. Example: loaded a (version 3, two items) and
     * b (version 5, no items), requested b and c, gives body a:3, b:0, c:0 and names a, b, c. A
     * null Group still adds its key to the name list but no body entry.
     */
    private void syncFromNet(final Context context, String cacheContent, String... groupNames) {
        List<String> groupNameList = new ArrayList<>();
        List<String> groupNamesNeedUpdate = new ArrayList<>(Arrays.asList(groupNames));
        JsonArray nameAndVJsonArray = new JsonArray();
        if (groups != null) {
            for (ArrayMap.Entry<String, Group> entry : groups.entrySet()) {
                groupNameList.add(entry.getKey());
                groupNamesNeedUpdate.remove(entry.getKey());
                Group group = entry.getValue();
                if (group == null) continue;

                JsonObject groupNameAndVObj = new JsonObject();
                String groupName = entry.getKey();
                groupNameAndVObj.addProperty("groupName", groupName);
                List<Item> items = group.items;
                if (items != null && items.size() != 0) {
                    Integer version = group.version;
                    groupNameAndVObj.addProperty("version", version);
                } else {
                    groupNameAndVObj.addProperty("version", 0);
                }
                nameAndVJsonArray.add(groupNameAndVObj);
            }
        }
        // 本地没有的组，以版本号 0 请求
        for (String s : groupNamesNeedUpdate) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("groupName", s);
            jsonObject.addProperty("version", 0);
            nameAndVJsonArray.add(jsonObject);
            groupNameList.add(s);
        }
        batchDiffSettings(context, nameAndVJsonArray.toString(), groupNameList, cacheContent);
    }

    /**
     * Null or unparsable content leaves groups as they are; otherwise the parsed groups replace
     * the map and the raw JSON goes to the preferences key that getGroupsFromCache later moves
     * into the file. The observer is notified on each path.
     */
    private void handleSyncRequestResult(Context context, String content) {
        if (content == null) {
            notifyObserver();
            return;
        }

        Config config = Config.createConfig(content, createSignature);
        if (config == null) {
            notifyObserver();
            return;
        }

        groups = config.groups;
        ConfigCacheUtil.saveString(context, KEY_CONFIGURE_GROUPS_CACHE, config.json);
        notifyObserver();
    }

    /**
     * netBack is set before the observer is called so the observer already sees true.
     */
    private void notifyObserver() {
        if (netBack != null) {
            netBack.set(true);
        }

        if (observer != null) {
            observer.notifyNetBack(true, netBack, null);
        }

    }

    /**
     * Trace: with no start time, the start is set to now and the count goes 0 to 1; within 600000
     * ms of the start the count is incremented; after that window the start moves to now and the
     * count resets to 1.
     */
    private void updateRequestTime() {
        if (requestNumASpace.firstRequestTime > 0) {
            if (System.currentTimeMillis() - requestNumASpace.firstRequestTime > SPACE) {
                requestNumASpace.firstRequestTime = System.currentTimeMillis();
                requestNumASpace.requestTimes = 1;
            } else {
                requestNumASpace.requestTimes++;
            }
        } else {
            requestNumASpace.firstRequestTime = System.currentTimeMillis();
            requestNumASpace.requestTimes++;
        }
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }


    /**
     * Start of the current window and the number of follow-up requests in it; plain fields with no
     * locking.
     */
    public static class RequestNumASpace {
        long firstRequestTime = 0;
        int requestTimes = 0;
    }
}
