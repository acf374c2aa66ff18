/*
 * Keeps the A/B test plans for the configure center: it loads them from a cached JSON file,
 * fetches either a full plan list (GET sync) or the changes since the highest known plan id (POST
 * diff), and saves the results. sync and diff both run handleCacheAndRequest on the configure
 * center's update task. That method fills plans from the cache when memory is empty, then goes to
 * the network. Handled results flow into plans, then into a flat payload map read by queryPlan, a
 * comma-separated bucket id header string kept in preferences, and the cache file. The shared
 * netBack flag is cleared when a full sync request starts and set when a result is handled, and
 * the observer hears about network and cache outcomes.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.model.AbData;
import com.ximalaya.ting.android.configurecenter.model.Action;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.android.xmutil.log.LogHelper;
import com.ximalaya.ting.httpclient.HttpCallback;
import com.ximalaya.ting.httpclient.Dispatchers;
import com.ximalaya.ting.httpclient.HttpClient2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AbTest implements IRequest{
    private static final String KEY_AB_TEST_PLANS = "abtest_plans";
    /**
     * In-memory plan list; it is replaced or merged while holding the lock on this, but the
     * emptiness checks in handlePush, queryPlan and handleCacheAndRequest read it without the
     * lock.
     */
    private List<Plan> plans;
    private static final String KEY_AB_TEST_BUCKET_IDS = "save_abtest_bucketids";
    private static final String KEY_MAX_PLAN_ID = "max_plan_id";
    private static final String SYNC_FQ = "sync_fq";
    private static final String KEY_FP_DATA = "fp_data";

    /**
     * Stored header strings longer than this many characters trigger a single size report; the
     * string is still returned unchanged.
     */
    private static final int MAX_BUCKET_ID_LENGTH = 1024;
    /**
     * Caps how many distinct bucket ids go into the header string; getFpData also uses it as a
     * length limit for the stored fp value.
     */
    private static final int MAX_AB_NUM = 120;

    private static final String KEY_X_MULE_HORSE_BUCKET_IDS = "x_mulehorse_bucketIds";

    private ICreateSignature createSignature;
    boolean isFullSync;
    private ConfigureCenter.Observer observer;
    private long lastUpdateTime;
    /**
     * Union of every plan's action payload keyed as "module&name", rebuilt by collectAb; queryPlan
     * reads it without locking, so it is a concurrent map.
     */
    private ConcurrentHashMap<String, String> abKeyAndValues = new ConcurrentHashMap<>(20);
    /**
     * Makes the too-large report fire at most once per instance.
     */
    private AtomicBoolean hasSend = new AtomicBoolean(false);
    /**
     * Flag handed in by the caller and shared with it; false while a full sync request is
     * outstanding, true once notifyObserver runs.
     */
    private AtomicBoolean netBack;
    /**
     * Set by diff and sync; the success reports send the elapsed milliseconds since this time.
     */
    long loadStartTime;

    public AbTest(ConfigureCenter.Observer observer, AtomicBoolean hasNetBack) {
        this.observer = observer;
        this.netBack = hasNetBack;
    }

    /**
     * The common signature elements are merged with the request params and signed. The signature
     * is then added to the request params only, so it is not part of its own input. getAbSyncUrl
     * puts the params into the GET URL.
     */
    private void syncFromNet(final Context context) {
        Map<String, String> requestParams = createSignature.getRequestParams();
        Map<String, String> eles = createSignature.getCommonSignatureElement();
        eles.putAll(requestParams);
        requestParams.put("signature", createSignature.createSignature(eles));
        Map<String, String> headers = createSignature.getRequestHeader();
        // Marks the result as not yet arrived; notifyObserver sets it back to true after the
        // response is handled.
        if(netBack != null) {
            netBack.set(false);
        }
        String url = UrlConstants.getAbSyncUrl(requestParams);
        HttpClient2.builder()
                .url(url)
                .headers(headers)
                .dispatcher(Dispatchers.defaultDispatcher())
                .get(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, Object body) {
                            lastUpdateTime = System.currentTimeMillis();
                            // A non-String body ends here after lastUpdateTime is updated, with no
                            // observer call and no report.
                            if (!(body instanceof String)) {
                                return;
                            }
                            handleAbSyncResult(context, (String) body);

                            // The elapsed time since loadStartTime is cast to int milliseconds for
                            // the report.
                            ConfigureCenter.getInstance().uploadSuccess("oldAB", true, (int) (System.currentTimeMillis() - loadStartTime));
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG, "success:" + body);
                    }

                    @Override
                    public void onError(Exception error) {
                        String msg = error.getMessage();
                        // With an empty message the observer is told and nothing else below runs,
                        // so lastUpdateTime is kept.
                        if (TextUtils.isEmpty(msg)) {
                            if (observer != null) {
                                observer.notifyNetBack(false, netBack, error);
                            }
                            return;
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"onError: error:" + msg);

                        // UnknownHostException and SocketTimeoutException are both IOExceptions,
                        // so they must be tested before the IOException branch or they would be
                        // reported as -17.
                        if(error instanceof UnknownHostException){
                            //域名解析异常
                            ConfigureCenter.getInstance().uploadError("oldAB", true, -15, "onError, msg:" + msg);
                        }else if(error instanceof SocketTimeoutException){
                            //连接超时
                            ConfigureCenter.getInstance().uploadError("oldAB", true, -16, "onError, msg:" + msg);
                        }else if (error instanceof IOException) {
                            //读写超时
                            ConfigureCenter.getInstance().uploadError("oldAB", true, -17, "onError, msg:" + msg);
                        }
                        lastUpdateTime = System.currentTimeMillis();
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, error);
                        }
                    }

                    @Override
                    public void onFailure(int code, Object error) {
                        // A non-success HTTP response reports the HTTP code itself as the error
                        // code instead of a negative constant.
                        lastUpdateTime = System.currentTimeMillis();
                        if(observer != null) {
                            observer.notifyNetBack(false, netBack, new Exception("onFailure: code:" + code + ",msg:" + error));
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"onFailure: code:" + code + ",msg:" + error);
                        ConfigureCenter.getInstance().uploadError("oldAB", true, code, "onFailure code:" + code + ",msg:" + error);
                    }
                });
    }

    /**
     * The quick get() check skips the map building once a report has been sent.
     */
    private void uploadAbBucketIdTooLarge(int total) {
        if(hasSend.get()) {
            return;
        }
        // compareAndSet lets exactly one caller win when several threads cross the limit at once.
        if(hasSend.compareAndSet(false, true)) {
            Map<String,Object> errorMap = new HashMap<>();
            errorMap.put("source","oldAB");
            errorMap.put("errCode",-14);
            errorMap.put("errorMsg", "abTest bucketId total length:" + total);
            ConfigureCenter.getInstance().uploadError("configureCenter", "performance", errorMap);
        }
    }

    /**
     * Replaces the whole plan list with the parsed full sync. A null body or a failed parse still
     * calls notifyObserver, so the caller's netBack flag becomes true either way.
     */
    private void handleAbSyncResult(Context context, String result) {
        if(result == null){
            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"handleAbSyncResult content==null");
            notifyObserver();
            return;
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"handleAbSyncResult parseAbSyncData");
        List<Plan> plans = AbData.parseAbSyncData(result, createSignature);
        if(plans == null){
            notifyObserver();
            return;
        }
        // Swapping the list and rebuilding the map under the lock keeps locked readers such as
        // getPlanByName from scanning a list that is being replaced.
        synchronized (this) {
            this.plans = plans;
            // This runs before clearOffData, so the map is built from the full parsed list,
            // including plans that are switched off.
            collectAb();
        }

        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"handleAbSyncResult saveBucketIds");
        // clearOffData prunes switched-off plans from plans and returns the header string. It runs
        // before savePlansToCache, so the cache file holds only plans that are on.
        saveBucketIds(context, clearOffData());
        savePlansToCache(context);
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"handleAbSyncResult notifyObserver");
        notifyObserver();
    }


    /**
     * Returns null when plans is null and "" when no plan qualifies; otherwise it returns the ids
     * joined by commas with no trailing comma.
     */
    private synchronized String clearOffData() {
        if(plans == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int totalAB = 0;
        // Walking backwards keeps the indexes of the plans not yet visited valid while off plans
        // are removed in place.
        for (int i = plans.size() - 1; i >= 0; i--) {
            Plan plan = plans.get(i);
            //干掉已经关闭的计划
            if(!plan.isOn()){
                plans.remove(i);
                continue;
            }
            // Plans that ignore the cookie stay in the list and keep their payloads but add no
            // bucket id.
            if(plan.ignoreCookie()){
                continue;
            }
            //去重
            if(("," + sb.toString()).contains("," + plan.bucketId + ",")){
                continue;
            }
            //超过最大上限不再添加
            totalAB++;
            if(totalAB > MAX_AB_NUM){
                continue;
            }
            sb.append(plan.bucketId);
            sb.append(",");
        }
        // Drops the trailing comma, e.g. "12,7," becomes "12,7"; an empty builder is returned as
        // "".
        if(sb.length() > 1){
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * Stores the highest plan id in the static Plan.MAX_ID, which diffFromNet sends as clientId.
     * It then writes the list as JSON to abtest.cfg and the id to preferences.
     */
    private synchronized void savePlansToCache(Context context) {
        if(plans == null){
            return;
        }
        Plan.MAX_ID = getMaxPlanId();

        Gson gson = new Gson();
        ConfigCacheUtil.saveConfigToFile("abtest.cfg", gson.toJson(plans));
        ConfigCacheUtil.saveLong(context, KEY_MAX_PLAN_ID, Plan.MAX_ID);
    }

    private void diffFromNet(final Context context){
        Map<String, String> signatureParams = createSignature.getRequestParams();
        // ts and clientId are added before signing, so both are covered by the signature. clientId
        // is 0 when no plan id has been cached.
        signatureParams.put("ts", System.currentTimeMillis() + "");
        signatureParams.put("clientId", Plan.MAX_ID + "");
        Map<String, String> eles = createSignature.getCommonSignatureElement();
        eles.putAll(signatureParams);
        signatureParams.put("signature", createSignature.createSignature(eles));

        Map<String, String> headers = createSignature.getRequestHeader();
        String url = UrlConstants.getAbDiffUrl();
        HttpClient2.builder()
                .url(url)
                .headers(headers)
                .params(signatureParams)
                .dispatcher(Dispatchers.defaultDispatcher())
                .post(new HttpCallback() {
                    // Unlike the sync path, this handler is passed into post(), so the signed
                    // params travel in the request rather than in the URL.
                    @Override
                    public void onSuccess(int code, Object body) {
                            lastUpdateTime = System.currentTimeMillis();
                            if (!(body instanceof String)) {
                                return;
                            }
                            String result = (String) body;
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG, "success:" + body);

                            handleAbDiffResult(context, result);

                            ConfigureCenter.getInstance().uploadSuccess("oldAB", false, (int) (System.currentTimeMillis() - loadStartTime));

                    }

                    @Override
                    public void onError(Exception error) {
                        // Here the observer is told and the time is updated before the message
                        // check, so an empty message still counts as a network result.
                        lastUpdateTime = System.currentTimeMillis();
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, error);
                        }
                        String msg = error.getMessage();
                        if (TextUtils.isEmpty(msg)) {
                            return;
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"onError: error:" + msg);

                        if(error instanceof UnknownHostException){
                            //域名解析异常
                            ConfigureCenter.getInstance().uploadError("oldAB", false, -15, "onError, msg:" + msg);
                        }else if(error instanceof SocketTimeoutException){
                            //连接超时
                            ConfigureCenter.getInstance().uploadError("oldAB", false, -16, "onError, msg:" + msg);
                        }else if (error instanceof IOException) {
                            //读写超时
                            ConfigureCenter.getInstance().uploadError("oldAB", false, -17, "onError, msg:" + msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, Object error) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (observer != null) {
                            observer.notifyNetBack(false, netBack, new Exception("onFailure: code:" + code + ",msg:" + error));
                        }
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"onFailure: code:" + code + ",msg:" + error);
                        ConfigureCenter.getInstance().uploadError("oldAB", false, code, "onFailure code:" + code + ",msg:" + error);
                    }
                });
    }

    /**
     * Returns 0 for a null or empty list; an id of 0 or below never raises the result above 0.
     */
    private int getMaxPlanId(){
        int maxId = 0;
        if(plans != null && plans.size() > 0){
            for (Plan plan : plans) {
                if(plan.id > maxId){
                    maxId = plan.id;
                }
            }
        }
        return maxId;
    }

    /**
     * Merges a diff into the current plans, matching by name, then prunes, re-collects, saves and
     * notifies in that order.
     */
    private void handleAbDiffResult(Context context, String result) {
        if(result == null){
            notifyObserver();
            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"notifyObserver content==null");
            return;
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"handleAbDiffResult:" + result);
        List<Plan> list = AbData.parseAbData(result, createSignature);
        if(list == null){
            notifyObserver();
            return;
        }
        synchronized (this) {
            // With nothing held yet, the diff is taken as is, including switched-off plans;
            // clearOffData removes those a few lines later.
            if (plans == null || plans.size() == 0) {
                plans = new ArrayList<>();
                plans.addAll(list);
            } else {
                List<Plan> newPlans = new ArrayList<>();
                for (Plan temp : list) {
                    boolean exist = false;
                    for (Plan old : plans) {
                        // There is no break, so every held plan with this name is updated. An
                        // update happens when the new plan is on and the old one is off, when both
                        // are on with different bucket ids, or when the new one is off and the old
                        // one is on.
                        if (temp.name.equals(old.name)) {
                            exist = true;
                            if (temp.isOn() && !old.isOn()) {
                                old.update(temp);
                            } else if (temp.isOn() && old.isOn() && temp.bucketId != old.bucketId) {
                                old.update(temp);
                            } else if (!temp.isOn() && old.isOn()) {
                                old.update(temp);
                            }
                        }
                    }
                    // Unknown names are added only if they are on; an unknown switched-off plan is
                    // dropped.
                    if (!exist && temp.isOn()) {
                        newPlans.add(temp);
                    }
                }
                if (newPlans.size() > 0) {
                    plans.addAll(newPlans);
                }
            }
        }
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"saveBucketIds");
        // Here pruning comes before collectAb, so the map is built only from plans that are still
        // on.
        saveBucketIds(context, clearOffData());
        synchronized (this) {
            collectAb();
        }
        savePlansToCache(context);
        notifyObserver();
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"notifyObserver");
    }
    /**
     * Used for every handled response, including null or unparsable ones, so the success callback
     * means that a response was processed, not that plans changed.
     */
    private void notifyObserver(){
        if(netBack != null) {
            netBack.set(true);
        }
        if(observer != null) {
            observer.notifyNetBack(true, netBack, null);
        }
    }
    /**
     * An empty or null id string stores null under the key. Otherwise it stores a ready-made
     * header fragment.
     */
    private synchronized void saveBucketIds(Context context, String bucketIds) {
        if(TextUtils.isEmpty(bucketIds)) {
            ConfigCacheUtil.saveString(context, KEY_AB_TEST_BUCKET_IDS, null);
        } else {
            String urlEncode = "";
            try {
                // URLEncoder turns the commas into %2C, so "12,7" is stored as
                // "x-abtest-bucketIds=12%2C7"; if encoding failed the fragment would end at "=".
                urlEncode = URLEncoder.encode(bucketIds, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
            String content = "x-abtest-bucketIds=" + urlEncode;
            ConfigCacheUtil.saveString(context, KEY_AB_TEST_BUCKET_IDS, content);
        }
    }

    /**
     * Callers hold the lock on this. The map is cleared only when there are plans, so with a null
     * or empty list the previous entries remain.
     */
    private void collectAb() {
        if (plans != null && plans.size() > 0) {
            abKeyAndValues.clear();
            for (Plan plan : plans) {
                if (plan.action == null || plan.action.payload == null) {
                    continue;
                }
                try {
                    // putAll lets a later plan overwrite an earlier plan's value for the same key.
                    // A ConcurrentHashMap rejects null keys or values, and that failure is caught
                    // and logged for that plan alone.
                    abKeyAndValues.putAll(plan.action.payload);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest sync collect ab error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Removes the cache file and the four preference keys that this class reads.
     */
    public void clearCache(Context context){
       ConfigCacheUtil.deleteCacheFile("abtest.cfg");
       ConfigCacheUtil.removeByKey(context, KEY_AB_TEST_BUCKET_IDS);
       ConfigCacheUtil.removeByKey(context, KEY_MAX_PLAN_ID);
       ConfigCacheUtil.removeByKey(context, KEY_X_MULE_HORSE_BUCKET_IDS);
       ConfigCacheUtil.removeByKey(context, KEY_FP_DATA);
    }

    public void setCreateSignature(ICreateSignature createSignature) {
        this.createSignature = createSignature;
    }

    /**
     * Returns without doing anything until a signer has been set. The work runs later on the
     * configure center's update task, not on the calling thread.
     */
    public void diff(final Context context) {
        if(createSignature == null){
            return;
        }
        loadStartTime = System.currentTimeMillis();
        isFullSync = false;
        ConfigureCenter.getInstance().exeUpdateTask(new Runnable() {
            @Override
            public void run() {
                handleCacheAndRequest(context, false);
            }
        });
    }

    public void sync(final Context context) {
        loadStartTime = System.currentTimeMillis();
        ConfigureCenter.getInstance().exeUpdateTask(new Runnable() {
            @Override
            public void run() {
                handleCacheAndRequest(context, true);
            }
        });
    }

    /**
     * The cache is consulted only when memory holds no plans, so repeated calls after a successful
     * load go straight to the network.
     */
    private void handleCacheAndRequest(final Context context, boolean fullSync) {
        LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"abTest fullSync:" + fullSync);
        List<Plan> temp = null;
        if(plans == null || plans.size() == 0){
            // The file is read first. When it is missing, an older preference key is read and then
            // deleted, so the plans live only in the file after the next save.
            String content = ConfigCacheUtil.getConfigFromFile("abtest.cfg");
            if(content == null) {
                content = ConfigCacheUtil.getString(context, KEY_AB_TEST_PLANS);
                if(!TextUtils.isEmpty(content)) {
                    ConfigCacheUtil.removeByKey(context, KEY_AB_TEST_PLANS);
                }
            }
            // MAX_ID is restored from preferences even when no plan content was found; in that
            // case it is the id that diffFromNet sends.
            Plan.MAX_ID = ConfigCacheUtil.getLong(context, KEY_MAX_PLAN_ID);
            if(!TextUtils.isEmpty(content)){
                try {
                    Gson gson = new Gson();
                    Type planType = new TypeToken<ArrayList<Plan>>(){}.getType();
                    temp = gson.fromJson(content, planType);
                    if(observer!=null){
                        observer.onCacheLoadSuccess("oldAB");
                    }
                } catch (Exception e) {
                    LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest sync parse local error:" + e.getMessage());
                    // A corrupt cache is reported with code -2 and treated as no cache; the
                    // network request below still runs.
                    ConfigureCenter.getInstance().uploadError("oldAB", fullSync, -2, e.getMessage());
                    if(observer != null) {
                        observer.onCacheLoadFailed("oldAB", e);
                    }
                }
            }
        }
        synchronized (this) {
            // When the cache was read and nothing was parsed, all persisted AB data is removed.
            // Plans already in memory are kept.
            if (temp == null) {
                if(plans != null && plans.size() == 0) {
                    plans.clear();
                    clearCache(context);
                }
            } else {
                // A successfully parsed cache replaces whatever list was in memory.
                plans = temp;
            }
            collectAb();
        }
        // The request starts from the update task thread, after the in-memory state has been
        // settled.
        if (fullSync) {
            syncFromNet(context);
        } else {
            diffFromNet(context);
        }
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Builds the key from the trimmed inputs, e.g. " home " and "btn" give "home&btn"; it returns
     * null when there are no plans.
     */
    public String queryPlan(String module,String name)throws Exception{
        if(module == null || name == null){
            return null;
        }
        if(plans == null || plans.size() <= 0){
            return null;
        }
        String key = module.trim() + "&" + name.trim();
        // The fast path reads the concurrent map without the lock and returns its answer even when
        // that is null, so the scan below runs only while the map is empty.
        if(abKeyAndValues.size() > 0){
            return abKeyAndValues.get(key);
        }
        String temp;
        synchronized (this) {
            // The fallback scan returns the first plan's value, whereas the map keeps the last
            // plan's value for a duplicate key.
            for (Plan pan : plans) {
                if (pan.action == null || pan.action.payload == null) {
                    continue;
                }
                temp = pan.action.payload.get(key);
                if (temp != null) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same "module&name" key as queryPlan and returns the first plan whose payload has a
     * non-null value for it.
     */
    public synchronized Plan getPlanByName(String module, String actionName)throws Exception{
        if(module == null || actionName == null ){
            return null;
        }
        if(plans == null || plans.size() <= 0){
            return null;
        }
        String key = module.trim() + "&" + actionName.trim();
        for (Plan pan : plans) {
            if (pan.action == null || pan.action.payload == null) {
                continue;
            }
            if(pan.action.payload.get(key) != null){
                return pan;
            }
        }
        return null;
    }

    /**
     * Records the push time first. With no plans, the full path through the update task and cache
     * runs; otherwise a full sync request starts at once on the calling thread.
     */
    public void handlePush(Context context) {
        lastUpdateTime = System.currentTimeMillis();
        if(plans == null || plans.size() == 0){
            sync(context);
        }else{
            syncFromNet(context);
        }
    }

    /**
     * Returns the stored header fragment, or null when none is saved; oversized values are
     * reported once but not trimmed.
     */
    public String getXABTestBucketIds(Context context) {
        String bucketIds = ConfigCacheUtil.getString(context, KEY_AB_TEST_BUCKET_IDS);
        if(bucketIds != null && bucketIds.length() > MAX_BUCKET_ID_LENGTH) {
            uploadAbBucketIdTooLarge(bucketIds.length());
        }
        return bucketIds;
    }

    /**
     * Reads a key that this class clears and reads but does not write.
     */
    public String getAbTestCookie(Context context) {
        String bucketIds = ConfigCacheUtil.getString(context, KEY_X_MULE_HORSE_BUCKET_IDS);
        if(bucketIds != null && bucketIds.length() > MAX_BUCKET_ID_LENGTH) {
            uploadAbBucketIdTooLarge(bucketIds.length());
        }
        return bucketIds;
    }

    public boolean hasSendAbBuckIdTooLarge() {
        return hasSend.get();
    }

    /**
     * Requests a signed fp value; failures are only logged and leave any stored value as it is.
     */
    public void requestFp(final Context context) {
        if(createSignature == null){
            return;
        }
        Map<String, String> headers = createSignature.getRequestHeader();
        Map<String, String> params = createSignature.getRequestParams();
        String url = UrlConstants.getFpUrl();
        HttpClient2.builder()
                .url(url)
                .params(params)
                .headers(headers)
                .dispatcher(Dispatchers.defaultDispatcher())
                .post(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, Object body) {
                        try {
                            // A non-String body or malformed JSON throws here and ends in the
                            // catch below, which only logs.
                            JSONObject jsonObject = new JSONObject((String)body);
                            int ret = jsonObject.getInt("ret");
                            if(ret != 0) {
                                String msg = jsonObject.optString("msg");
                                LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest requestFp ret error:" + ret + ",msg:" + msg);
                                return;
                            }
                            String fp = jsonObject.getString("data");
                            // Values longer than 100 characters are rejected, so a stored "fp="
                            // string is at most 103 characters.
                            if(fp.length() > 100) {
                                LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest requestFp ret error data.length() > 100");
                                return;
                            }
                            String signature = jsonObject.getString("signature");
                            Map<String, String> eles = new HashMap<>();
                            eles.put("data", fp);
                            String s = createSignature.createSignature(eles);
                            // The value is saved only when a signature computed over the single
                            // element data matches the one in the response; otherwise only the log
                            // line records the mismatch.
                            if(s.equals(signature)) {
                                ConfigCacheUtil.saveString(context, KEY_FP_DATA, "fp=" + fp);
                            }
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"abTest requestFp signature:" + signature + ",s:" + s + ",fp:" + fp);
                        } catch (Exception e) {
                            LogHelper.getLog(ConfigureCenter.LOG_TAG).info(ConfigureCenter.LOG_TAG,"abTest requestFp signature error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest requestFp onError:" + error.getMessage());
                    }

                    @Override
                    public void onFailure(int code, Object error) {
                        LogHelper.getLog(ConfigureCenter.LOG_TAG).error(ConfigureCenter.LOG_TAG,"abTest requestFp onFailure code:" + code + ",msg:" + error);
                    }
                });

    }

    /**
     * Any stored value longer than 120 characters is deleted and null is returned; values saved by
     * requestFp are at most 103 characters, so they pass.
     */
    public String getFpData(Context context) {
        String fp = ConfigCacheUtil.getString(context, KEY_FP_DATA);
        if(fp != null && fp.length() > MAX_AB_NUM) {
            ConfigCacheUtil.removeByKey(context, KEY_FP_DATA);
            return null;
        }
        return fp;
    }
}
