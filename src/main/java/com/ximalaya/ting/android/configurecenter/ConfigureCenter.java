/*
 * Keeps one shared configuration facade that answers typed lookups by group and item name: an
 * A/B-test plan value from AbTest is checked first, and a configuration Item from Configure is the
 * fallback. init stores the signature creator, log sink, HTTP settings and cache, and starts the
 * upload pool. update then asks AbTest and Configure to sync. Each reports back through the shared
 * Observer by setting its own AtomicBoolean, and once both are set the observer records the
 * outcome, re-reads the report control, replays parked async queries and notifies every registered
 * listener. Async lookups run on one background thread and deliver on the main thread, while usage
 * reports run on a separate upload pool.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;
import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.ProcessUtil;
import com.ximalaya.ting.android.xmutil.log.ILog;
import com.ximalaya.ting.android.xmutil.log.LogHelper;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpClient2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureCenter implements IConfigureCenter {

	public final static String TYPE_CONFIG_CENTER = "configureCenter";

	public final static String TYPE_SUBTYPE = "performance";

	/**
	 * Values of the sys/itemSelfState setting cached by toggleNotOpen. Only OPEN_CONTROL_SELF lets
	 * the self-state reports through, and DEFAULT_CONTROL_SELF also marks the cached value as not
	 * yet read.
	 */
	private static final int OPEN_CONTROL_SELF = 2;// 完全开启控制

	private static final int CLOSE_CONTROL_SELF = 1;// 控制的自己不接

	private static final int DEFAULT_CONTROL_SELF = 0;// 没有值

	/**
	 * Group and item whose value (all, onlyab, onlyfootball or off) decides which usage reports
	 * LogTask sends.
	 */
	private static final String CONTROL_GROUP = "sys";

	private static final String CONTROL_ITEM = "itemReadReport";

	private static final String CONTROL_SELF_GROUP = "sys";

	private static final String CONTROL_SELF_ITEM = "itemSelfState";
	/**
	 * Accepted values of the report control; any other value makes LogTask drop the report.
	 */
	private static final String ALL = "all";
	private static final String ONLYAB = "onlyab";
	private static final String OFF = "off";
	private static final String ONLYFOOTBALL = "onlyfootball";
	/**
	 * Values longer than this are not reported by upLoadConfigureUsedLog; for example a
	 * 17-character plan string is skipped.
	 */
	private static final int MAX_UP_LENGTH = 16;

	public static final String LOG_TAG = "ConfigureCenter";

	public class ParamsConfig {
		private IConfigCenterLog configCenterLog;

		private ICreateSignature createSignature;
	}

	/**
	 * Turns NonException into defaultValue, so a missing item and an unconvertible item value both
	 * yield the default.
	 */
	@Override
	public boolean getBool(String groupName, String name, boolean defaultValue) {
		try {
			return getBool(groupName,name);
		} catch (NonException e) {
			return defaultValue;
		}
	}

	@Override
	public float getFloat(String groupName, String name, float defaultValue) {
		try {
			return getFloat(groupName,name);
		} catch (NonException e) {
			return defaultValue;
		}
	}

	@Override
	public int getInt(String groupName, String name, int defaultValue) {
		try {
			return getInt(groupName,name);
		} catch (NonException e) {
			return defaultValue;
		}
	}

	@Override
	public String getString(String groupName, String name, String defaultValue) {
		try {
			return getString(groupName,name);
		} catch (NonException e) {
			return defaultValue;
		}
	}

	/**
	 * Must run before update. It stores the signature creator that update and handlePushInfo
	 * require, hands it to both Configure and AbTest, and starts the upload pool; until then
	 * exeUpdateTask drops report tasks. Only the application context is kept.
	 */
	public IConfigureCenter init(Context context,ICreateSignature createSignature,IConfigCenterLog configCenterLog){
		EncryptUtil.getInstance(context).init(context);
		this.createSignature = createSignature;
		this.configCenterLog = configCenterLog;
		this.context = context.getApplicationContext();
		isMainProcess = ProcessUtil.isMainProcess(context);
		// Replaces any HTTP config set earlier, so a provideCustomHttpConfig call made before init
		// does not last.
		HttpClient2.getInstance().setConfig(HttpClientConfig.getDefault(context));//设置默认的httpClient配置
		configure.setCreateSignature(createSignature);
		abTest.setCreateSignature(createSignature);
		ConfigCacheUtil.init(context);
		initUploadThreadPool();
		isInit = true;
		return this;
	}


	@Override
	public void update(Context context,String... groupName) throws NoCreateSignatureException {
		// The public entry always passes needPolling as false.
		update(context,false,groupName);
	}

	/**
	 * Sends a sync-failure record to the log sink under configureCenter/performance, but only when
	 * the self-state toggle is open and a network is available.
	 */
	public void uploadError(String source, boolean fullSync, int errCode, String errorMsg) {
		if(toggleNotOpen()){
			return;
		}

		if (!NetworkType.isNetworkAvailable(context)) {
			return;
		}

		Map<String, Object> data = new HashMap<>();
		data.put("source", source);
		data.put("errCode", errCode);
		data.put("errorMsg", errorMsg);
		data.put("fullSync", fullSync);

		// Read once into a local so the null check and the call see the same sink, even if init
		// replaces the field meanwhile.
		IConfigCenterLog cLog = configCenterLog;
		if (cLog != null) {
			cLog.onLog(TYPE_CONFIG_CENTER, TYPE_SUBTYPE, data);
		}
	}

	private ConfigureCenter(){
	}

	/**
	 * The instance is built when SingleManagerHolder is first initialised, which the JVM does on
	 * first access.
	 */
	public static ConfigureCenter getInstance(){
		return SingleManagerHolder.instance;
	}

	public static void setLog(ILog log){
		LogHelper.setLog(LOG_TAG, log);
	}

	private Handler getMainHandler(){
		return mainHandler;
	}



	/**
	 * 获取android 上下文
	 */
	protected Context context;

	// 日志初始化
	private IConfigCenterLog configCenterLog;

	private ICreateSignature createSignature;

	/**
	 * Defaults to 1; switchEnvironment changes it and clears both caches, while setEnvironment
	 * only changes it.
	 */
	@Environment
	private int environment = 1;

	public static class SingleManagerHolder {
		public static ConfigureCenter instance = new ConfigureCenter();

		private SingleManagerHolder() {
		}
	}

	/**
	 * Volatile because init writes these flags while callers on other threads read them.
	 */
	private volatile boolean isMainProcess = false;

	private volatile boolean isInit = false;

	/**
	 * Only forwards the flag to Configure, which decides what it changes.
	 */
	public void useNotFinishInitCheck(boolean useInit){
		if(this.configure != null){
			this.configure.useNotFinishInitCheck = useInit;
		}
	}


	public boolean isInit(){
		return isInit;
	}

	public boolean isMainProcess(){
		return isMainProcess;
	}
	/**
	 * Update and push handling cannot sign requests without a creator, so they fail early with
	 * error code 1015 and the matching message from ERR_MESSAGE_MAP.
	 */
	private void checkIfCreateSignature() throws NoCreateSignatureException {
		if(createSignature == null){
			throw new NoCreateSignatureException(1015,
					ConfigException.ERR_MESSAGE_MAP.get(1015));
		}
	}

	/**
	 * Returns null when there is no plan and also when the plan query throws. The exception is
	 * printed and swallowed, so every lookup can fall back to Configure.
	 */
	private String checkPlanValue(String groupName, String name){
		String planStr = null;
		try {
			planStr = abTest.queryPlan(groupName,name);
		} catch (Exception e){
			e.printStackTrace();
		}
		return planStr;
	}


	/**
	 * 获取布尔配置
	 * @param groupName 配置组名
	 * @param name 配置名
	 * @exception NonException
	 */
	@Override
	public boolean getBool(String groupName, String name) throws NonException {
		// A non-empty plan value wins and is reported as an A/B read. Boolean.parseBoolean does
		// not throw, so any text other than "true" (case ignored), such as "yes", returns false
		// instead of falling back to the item.
		String planValue = checkPlanValue(groupName,name);
		try {
			if (!TextUtils.isEmpty(planValue)){
				boolean res = Boolean.parseBoolean(planValue);
				upLoadConfigureUsedLog(groupName, name, String.valueOf(res), true);
				return res;
			}
		} catch (Exception e){

		}
		// Reached when there is no usable plan. Item reads are flagged non-A/B, so
		// upLoadConfigureUsedLog drops their reports; a missing item or a failed conversion both
		// become NonException.
		Item item = configure.queryItem(groupName,name);
		if(item != null){
			boolean result;
			try {
				result = item.getBool();
				upLoadConfigureUsedLog(groupName, name, String.valueOf(result), false);
			} catch (Exception e) {
				throw new NonException();
			}
			return result;
		} else {
			//无配置
			throw new NonException();
		}
	}

	/**
	 * 获取浮点型配置
	 * @param groupName 配置组名
	 * @param name 配置名
	 * @exception NonException
	 */
	@Override
	public float getFloat(String groupName, String name) throws NonException {
		String planValue = checkPlanValue(groupName,name);
		try {
			if (!TextUtils.isEmpty(planValue)){
				// If the plan text is not a number, Float.valueOf throws and the empty catch lets
				// the lookup fall back to the item; for example a plan of "abc" with an item of
				// 0.5 returns 0.5.
				float res = Float.valueOf(planValue);
				upLoadConfigureUsedLog(groupName, name, String.valueOf(res), true);
				return res;
			}
		} catch (Exception e){

		}
		Item item = configure.queryItem(groupName,name);
		if(item != null){
			float result;
			try {
				result = item.getFloat();
				upLoadConfigureUsedLog(groupName, name, String.valueOf(result), false);
			} catch (Exception e) {
				throw new NonException();
			}
			return result;
		} else {
			//无配置
			throw new NonException();
		}
	}

	/**
	 * 获取整形配置
	 * @param groupName 配置组名
	 * @param name 配置名
	 * @exception NonException
	 */
	@Override
	public int getInt(String groupName, String name) throws NonException {
		String planValue = checkPlanValue(groupName,name);
		try {
			if (!TextUtils.isEmpty(planValue)){
				// A plan of "1.5" makes Integer.valueOf throw NumberFormatException, so the item
				// value is used instead.
				int res = Integer.valueOf(planValue);
				upLoadConfigureUsedLog(groupName, name, String.valueOf(res), true);
				return res;
			}
		} catch (Exception e){

		}
		Item item = configure.queryItem(groupName,name);
		if(item != null){
			int result;
			try {
				result = item.getInt();
				upLoadConfigureUsedLog(groupName, name, String.valueOf(result), false);
			} catch (Exception e) {
				throw new NonException();
			}
			return result;
		} else {
			//无配置
			throw new NonException();
		}
	}

	/**
	 * 获取字符串配置
	 * @param groupName 配置组名
	 * @param name 配置名
	 * @exception NonException
	 */
	@Override
	public String getString(String groupName, String name)
			throws NonException {
		String planValue = checkPlanValue(groupName,name);
		// Unlike the numeric lookups, this returns any non-null plan, including an empty string,
		// because no parsing can fail.
		if (planValue != null){
			upLoadConfigureUsedLog(groupName, name, planValue, true);
			return planValue;
		}

		Item item = configure.queryItem(groupName,name);
		if(item != null){
			String result;
			try {
				result = item.getString();
				upLoadConfigureUsedLog(groupName, name, result, false);
			} catch (Exception e) {
				throw new NonException();
			}
			return result;
		} else {
			//无配置
			throw new NonException();
		}
	}

	/**
	 * Gated only by the self-state toggle, with no network check, and forwards the caller's type,
	 * subtype and data unchanged.
	 */
	public void uploadError(String type, String subType, Map<String, Object> data){
		if(toggleNotOpen()){
			return;
		}

		IConfigCenterLog cLog = configCenterLog;
		if (cLog != null) {
			cLog.onLog(type, subType, data);
		}
	}

	@Override
	public IConfigureCenter init(Context context,ICreateSignature call) {
		// Uses the default log sink; the overload below also builds a DefaultSignature from the
		// given environment.
		return init(context, call, new DefaultConfigCenterLog());
	}

	public IConfigureCenter init(Context context,ConfigureCenterEnv env) {
		return init(context, new DefaultSignature(context, env), new DefaultConfigCenterLog());
	}

	/**
	 * Cached report control; null means not yet read. It is refreshed whenever both syncs finish,
	 * and LogTask fills it lazily with onlyab as the default.
	 */
	private String upControl = null;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set once both sources have answered. After that, listeners that register are called back at
	 * once.
	 */
	private AtomicBoolean requestFinish = new AtomicBoolean(false);

	/**
	 * These two flags are passed to AbTest and Configure at construction and set by notifyNetBack;
	 * a round completes only when both are true.
	 */
	private AtomicBoolean abNetBack = new AtomicBoolean(false);

	private AtomicBoolean configNetBack = new AtomicBoolean(false);

	/**
	 * One instance is shared by Configure and AbTest, so both sources report completion and
	 * cache-load results through the same callbacks.
	 */
	public abstract class Observer {
		public abstract void updateFinish();

		public abstract void updateError(Exception e);

		/**
		 * Marks the calling source as back. Only a call that finds both flags true finishes the
		 * round: it sets requestFinish, re-reads the report control, stores the outcome and
		 * dispatches. The outcome comes from that last call's netFinish, so a failed AbTest answer
		 * arriving after a successful Configure answer reports failure.
		 */
		public void notifyNetBack(boolean netFinish, AtomicBoolean back, Exception e){
			if (back != null) {
				back.set(true);
			}
			if (abNetBack.get() && configNetBack.get()) {
				requestFinish.set(true);
				upControl = getLogUpConfig(CONTROL_GROUP,CONTROL_ITEM);
				if (netFinish) {
					lastRequestResult = true;
					updateFinish();
				}
				else {
					lastRequestResult = false;
					updateError(e);
				}
			}
		}

		/**
		 * The type "oldAB" goes to the A/B callbacks; any other type goes to the configuration
		 * callbacks.
		 */
		public void onCacheLoadFailed(String type, Exception e) {
			for (IConfigureCallbackNew controller : configureCallbacksNew) {
				if (TextUtils.equals(type, "oldAB")) {
					controller.onAbTestCacheLoadFailed(e);
				} else {
					controller.onConfigureCacheLoadFailed(e);
				}
			}
		}

		public void onCacheLoadSuccess(String type) {
			for (IConfigureCallbackNew controller : configureCallbacksNew) {
				if (TextUtils.equals(type, "oldAB")) {
					controller.onAbTestCacheLoadSuccess();
				} else {
					controller.onConfigureCacheLoadSuccess();
				}
			}
		}
	}

	/**
	 * Cleared at each update and replayed to ConfigureCallback listeners that register after a
	 * round has finished.
	 */
	private boolean lastRequestResult = false;

	/**
	 * Notifies in this order: fetch callbacks, then a replay of parked async queries, then
	 * ConfigureCallback, then the new-style listeners. Success and failure follow the same steps.
	 */
	private Observer observer = new Observer() {
		@Override
		public void updateFinish() {
			for(ConfigFetchCallback controller : configFetchCallbacks){
				controller.onUpdateSuccess();
			}

			Set<Map.Entry<AsyncQueryData, AsyncConfigCallback>> set = asyncCallbacks.entrySet();
			for(Map.Entry<AsyncQueryData, AsyncConfigCallback> data : set) {
				if(data.getKey() != null){
					// Set before the re-run so that a query still yielding null is delivered with
					// null instead of being parked again.
					data.getKey().checked.set(true);
					getValue(data.getKey());
				}
			}

			for(ConfigureCallback controller : configureCallbacks){
				controller.onResult(true);
			}

			for (IConfigureCallbackNew controller : configureCallbacksNew) {
				controller.onConfigureCenterFetchSuccess(ConfigureCenter.this);
			}
		}

		@Override
		public void updateError(Exception e) {
			for(ConfigFetchCallback controller : configFetchCallbacks){
				controller.onRequestError();
			}

			Set<Map.Entry<AsyncQueryData, AsyncConfigCallback>> set = asyncCallbacks.entrySet();
			for(Map.Entry<AsyncQueryData, AsyncConfigCallback> data : set) {
				if(data.getKey() != null){
					data.getKey().checked.set(true);
					getValue(data.getKey());
				}
			}

			for(ConfigureCallback controller : configureCallbacks){
				controller.onResult(false);
			}

			for (IConfigureCallbackNew controller : configureCallbacksNew) {
				controller.onConfigureCenterFetchFailed(e);
			}
		}

	};

	/**
	 * Created lazily by initQueryThread on the first async lookup.
	 */
	private ThreadPoolExecutor queryThreadPool;

	private void getValue(final AsyncQueryData requestConfig){
		if(queryThreadPool == null){
			initQueryThread();
		}

        queryThreadPool.execute(new QueryTask(requestConfig));
	}

    /**
     * Resolves one async query on the query thread, then either parks it until the update finishes
     * or posts the result to the main thread.
     */
    public class QueryTask implements Runnable{
        private AsyncQueryData queryData;

		public QueryTask(AsyncQueryData asyncQueryData) {
			this.queryData = asyncQueryData;
		}

		@Override
		public void run() {
			if(queryData != null){
				Object value = null;
				// A non-null plan skips the item lookup, so item is non-null only when there is no
				// plan.
				String abPlan = checkPlanValue(queryData.groupName,queryData.itemName);
				Item item = null;
				if (abPlan == null) {
					item = getItemSetting(queryData.groupName, queryData.itemName);
				}
				try {
                    switch (queryData.dataType){
                        // Type codes are 1 bool, 2 int, 3 float, 4 string, 7 map, 10 JSON object
                        // and 888 the raw Item. Boolean.valueOf(null) gives false, so a bool query
                        // with neither a plan nor an item yields false rather than null.
                        case 1: // bool
                            if(item != null){
                                value = item.getBool();
                            } else {
                                value = Boolean.valueOf(abPlan);
                            }
                            break;
                        case 2: // int
                            if(item != null){
                                value = item.getInt();
                            } else {
                                value = Integer.valueOf(abPlan);
                            }
                            break;
                        case 3: // float
                            if(item != null){
                                value = item.getFloat();
                            } else {
                                value = Float.valueOf(abPlan);
                            }
                            break;
                        case 4: // string
                            if(item != null){
                                value = item.getString();
                            } else {
                                value = abPlan;
                            }
                            break;
						// Map, JSON and Item results have no plan fallback, so they stay null
						// without an item.
						case 7: // map
							if(item != null){
								value = item.getMap();
							}
							break;
                        case 10: // JSONObject
                            if(item != null){
								String jsonString = item.getJson();
                                value = new JSONObject(jsonString);
                            }
                            break;
                        case 888: // Item
                            if(item != null){
                                value = item;
                            }
                            break;
                        default:
                            break;
					}
                } catch (Exception e){

                }
				// A null value is parked only while Configure has not finished loading and the
				// query has not yet been replayed; otherwise the value, possibly null, is posted
				// to the main thread.
				if(value == null && (!configure.dataInitFinished()) && (!queryData.checked.get())){
					putAsyncCallback(queryData);
				} else {
					queryData.value = value;
					getMainHandler().post(new DeliveryImp(queryData));
				}
			}
		}
	}

	/**
	 * Core size 0 with an unbounded queue still starts one worker, and the maximum of 1 keeps
	 * queries strictly sequential. The worker exits after 1 second idle and is recreated on
	 * demand.
	 */
	private synchronized void initQueryThread(){
		if (queryThreadPool == null){
			synchronized (getInstance()) {
				if(queryThreadPool == null){
					queryThreadPool = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							return new Thread(r,"configure_center_async_query_thread");
						}
					});
				}
			}
		}
	}

    public class DeliveryImp implements Runnable {
        private AsyncQueryData asyncQueryData;

		public DeliveryImp(AsyncQueryData asyncQueryData) {
			this.asyncQueryData = asyncQueryData;
		}

		@Override
		public void run() {
			// This runs on the main thread. This query's entry is removed first, so a later update
			// replay does not deliver it a second time.
			if(asyncQueryData != null && asyncQueryData.callback != null){
				IConfigureCenter.AsyncConfigCallback cb = asyncQueryData.callback;
				asyncCallbacks.remove(asyncQueryData);
				// The value may be null when a replayed query still found nothing.
				asyncQueryData.callback.onData(asyncQueryData.groupName,asyncQueryData.itemName,asyncQueryData.value);
			}
		}
	}

    /**
     * Has no equals or hashCode, so asyncCallbacks keys on identity: two queries for the same item
     * are separate entries.
     */
    public static class AsyncQueryData {
        public AsyncQueryData(String groupName, String itemName, AsyncConfigCallback callback, int dataType){
            this.groupName = groupName;
            this.itemName = itemName;
            this.callback = callback;
            this.dataType = dataType;
            this.checked = new AtomicBoolean(false);
        }

        /**
         * Filled in by QueryTask just before the query is posted for delivery.
         */
        public Object value;
        public int dataType;
        public AsyncConfigCallback callback;
        public String groupName;
        public String itemName;
        public AtomicBoolean checked; // To avoid duplicate postback
    }

	// 此处必须是线程安全的
	private final CopyOnWriteArrayList<IConfigureCallbackNew> configureCallbacksNew = new CopyOnWriteArrayList<IConfigureCallbackNew>();

	/**
	 * Duplicates are not added twice. A late listener is told onConfigureCenterFetchSuccess on the
	 * calling thread whenever a round has finished, whatever its outcome.
	 */
	public void registerConfigureCallbackNew(IConfigureCallbackNew callback) {
		if (callback != null && !configureCallbacksNew.contains(callback)) {
			configureCallbacksNew.add(callback);
		}
		if (callback != null && requestFinish.get()) {
			callback.onConfigureCenterFetchSuccess(this);
		}
	}

	public void unRegisterConfigureCallbackNew(IConfigureCallbackNew callback) {
		if (callback != null) {
			configureCallbacksNew.remove(callback);
		}
	}

	//此处必须是线程安全的
	private final CopyOnWriteArrayList<ConfigFetchCallback> configFetchCallbacks = new CopyOnWriteArrayList<ConfigFetchCallback>();

	@Deprecated
	@Override
	public void registerConfigFetchCallback(ConfigFetchCallback callback) {
		// As with the new-style listeners, a late listener gets onUpdateSuccess once a round has
		// finished, regardless of that round's result.
		if (callback != null && !configFetchCallbacks.contains(callback)) {
			configFetchCallbacks.add(callback);
		}
		if (callback != null && requestFinish.get()) {
			callback.onUpdateSuccess();
		}
	}

	@Override
	public void unRegisterConfigFetchCallback(ConfigFetchCallback callback) {
		if (callback != null) {
			configFetchCallbacks.remove(callback);
		}
	}

	//此处必须是线程安全的
	private final CopyOnWriteArrayList<ConfigureCallback> configureCallbacks = new CopyOnWriteArrayList<ConfigureCallback>();

	@Deprecated
	@Override
	public void registerConfigureCallback(ConfigureCallback callback) {
		if (callback != null && !configureCallbacks.contains(callback)) {
			configureCallbacks.add(callback);
		}
		// Unlike the other two registrations, this passes the stored outcome, so a late listener
		// can learn that the last round failed.
		if (callback != null && requestFinish.get()) {
			callback.onResult(lastRequestResult);
		}
	}

	@Deprecated
	@Override
	public void unRegisterConfigureCallback(ConfigureCallback callback) {
		if (callback != null) {
			configureCallbacks.remove(callback);
		}
	}

	// 要保证此Map集合线程安全
	private final ConcurrentHashMap<AsyncQueryData,AsyncConfigCallback> asyncCallbacks = new ConcurrentHashMap<AsyncQueryData,AsyncConfigCallback>();

	/**
	 * Initialization completed all call put()
	 * and this will cause ConcurrentModificationException.
	 * So use ConcurrentHashMap。
	 */
	private void putAsyncCallback(AsyncQueryData callback){
		AsyncConfigCallback cb = callback.callback;
		if (cb != null) {
			asyncCallbacks.put(callback, cb);
		}
	}

	@Override
	public void removeAsyncConfigCallback(AsyncConfigCallback callback) {
		// Removes every parked query that uses this callback. Queries already queued on the
		// executor or posted to the main thread still deliver, because delivery reads the callback
		// from the query itself.
		asyncCallbacks.values().removeAll(Collections.singleton(callback));
	}

	/**
	 * Fields initialise in textual order, so observer and the two flags declared above are already
	 * non-null when these constructors receive them.
	 */
	private final Configure configure = new Configure(observer, configNetBack);

	private final AbTest abTest = new AbTest(observer, abNetBack);

	@Override
	public void removeConfigSettings(Context context) {
		abTest.clearCache(context);
		configure.clearCache(context);
	}

	@Override
	public void setEnvironment(int env) {
		this.environment = env;
	}

	@Override
	public int getEnvironment() {
		return environment;
	}

	@Override
	public void switchEnvironment(Context context, int env) {
		// Caches are cleared only on a real change; switching to the current environment keeps
		// them.
		if(env != environment) {
			this.environment = env;
			removeConfigSettings(context);
		}
	}

	/**
	 * Holds the cached sys/itemSelfState value; 0 means it is read again on the next call.
	 */
	private int uploadSelfStateControl = DEFAULT_CONTROL_SELF;

	private boolean toggleNotOpen(){
		if(uploadSelfStateControl == DEFAULT_CONTROL_SELF){
			// While the setting is absent, the default keeps the cache at 0 and every call reads
			// again. A value of 1 is cached and keeps reports off, and 2 keeps them on.
			uploadSelfStateControl = getInt(CONTROL_SELF_GROUP,CONTROL_SELF_ITEM, DEFAULT_CONTROL_SELF);
		}
		return uploadSelfStateControl != OPEN_CONTROL_SELF;
	}

	/**
	 * Reads of the control item itself are never reported. An off control stops the task before it
	 * is queued, and a null control still queues it for LogTask to resolve.
	 */
	private void upLoadConfigureUsedLog(String groupName, String itemName,String value, boolean isAb){
		// 只上报ab取值，值长度超过16不上报
		if (!isAb || "itemReadReport".equals(itemName)
				||(value != null && value.length() > MAX_UP_LENGTH) || OFF.equals(upControl)){
			return;
		}
		exeUpdateTask(new LogTask(groupName, itemName, value, isAb));
	}

	/**
	 * Runs on the upload pool and sends one usage record to the log sink after checking the plan's
	 * own report flag and the report control.
	 */
	public class LogTask implements Runnable{
		String groupName;
		String itemName;
		String value;
		boolean isAb;
		public LogTask(String groupName, String itemName,String value, boolean isAb){
			this.groupName = groupName;
			this.itemName = itemName;
			this.value = value;
			this.isAb = isAb;
		}
		@Override
		public void run() {
			// With neither a plan nor an item, the control defaults to onlyab and stays cached.
			if(upControl == null){
				upControl = getLogUpConfig(CONTROL_GROUP,CONTROL_ITEM);
				if(upControl == null){
					upControl = ONLYAB;
				}
			}
			/**
			 * ab 方案中有上报开关，不上报的方案直接跳过
			 */
			if (isAb && abTest != null) {
				try{
					Plan plan = abTest.getPlanByName(groupName,itemName);
					// A missing plan or a plan whose report flag is false skips the report, while
					// a lookup that throws lets reporting continue.
					if (plan == null || !plan.report) {
						return;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			//all,onlyab,onlyfootball,off
			switch (upControl){
				case ALL:
					break;
				case ONLYAB:
					if(!isAb){
						return;
					}
					break;
				case ONLYFOOTBALL:
					if(isAb){
						return;
					}
					break;
				default:
					return;
			}

			if (configCenterLog != null) {
				Map<String, Object> data = new HashMap<>(3);
				data.put("groupName", groupName);
				data.put("name", itemName);
				data.put("value", value);
				// Reported under configFeedback as both type and subtype.
				configCenterLog.onLog("configFeedback", "configFeedback", data);
			}
		}
	}

	/**
	 * Returns the plan value first, then the item's string, otherwise null. It never queues a
	 * usage report, so reading the control cannot trigger one.
	 */
	private String getLogUpConfig(String groupName, String itemName){
		Object res = null;
		String planValue = checkPlanValue(groupName,itemName);
		if (planValue != null){
			return planValue;
		} else {
			Item item = configure.queryItem(groupName,itemName);
			if(item != null){
				try {
					return item.getString();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return (String) res;
	}

	@Override
	public String getFpData(Context context) {
		return abTest.getFpData(context);
	}

	@Override
	public Item getItemSetting(String groupName, String name) {
		Item item = configure.queryItem(groupName, name);
		// Only items with metaType up to 4 are offered for a usage report, and because they are
		// flagged non-A/B, upLoadConfigureUsedLog drops them.
		if(item != null && item.metaType <= 4){
			try {
				upLoadConfigureUsedLog(groupName, name, item.getString(null), false);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return item;
	}

	@Override
	public long getLastUpdateTime() {
		long time1 = configure.getLastUpdateTime();
		long time2 = abTest.getLastUpdateTime();
		// Returns the older of the two sync times, so the result reflects the staler source; for
		// example 1000 and 2000 give 1000.
		return Math.min(time1, time2);
	}

	@Override
	public String getXABTestBucketIds(Context context) {
		return abTest.getXABTestBucketIds(context);
	}

	@Override
	public void upDateFp(Context context) {
		if(abTest != null){
			abTest.requestFp(context);
		}
	}

	@Override
	public void handlePushInfo(Context context, String info) throws NoCreateSignatureException {
		checkIfCreateSignature();
		try {
			JSONObject jObjPushInfo = new JSONObject(info);
			if(jObjPushInfo.optBoolean("triggerABTestDiff",false)){
				abTest.handlePush(context);
			}
			JSONArray jArrayGroupNames = jObjPushInfo.optJSONArray("changeGroupNames");
			if(jArrayGroupNames != null && jArrayGroupNames.length() > 0){
				String[] groupNames = new String[jArrayGroupNames.length()];
				for (int i = 0; i < jArrayGroupNames.length(); i++){
					groupNames[i] = jArrayGroupNames.getString(i);
				}
				configure.handlePush(context,groupNames);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public IConfigCenterLog getLog() {
		return configCenterLog;
	}

	@Override
	public JSONObject getJson(String groupName, String name) {
		// A plan that does not parse as a JSON object falls back to the item. The result is null
		// when neither parses.
		String planValue = checkPlanValue(groupName,name);
		Object res = null;
		try {
			if (planValue != null){
				res = new JSONObject(planValue);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		if (res != null){
			return (JSONObject)res;
		}
		Item item = configure.queryItem(groupName, name);
		if(item != null){
			try {
				res = new JSONObject(item.getJson());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return (JSONObject) res;
	}

	@Override
	public void getJsonByAsync(String groupName, String name,AsyncConfigCallback callback) {
		// Code 10 makes QueryTask parse the item's JSON. There is no plan fallback, so with no
		// item the callback gets null.
		AsyncQueryData asyncQueryData = new AsyncQueryData(groupName,name,callback,10);
		getValue(asyncQueryData);
	}

	@Override
	public String getJsonString(String groupName, String name,	String defaultValue) {
		// Returns the raw plan or item text without checking that it is valid JSON.
		String planValue = checkPlanValue(groupName,name);
		if (planValue != null){
			return planValue;
		}
		Item item = configure.queryItem(groupName, name);
		if(item != null){
			try {
				return item.getJson();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	@Override
	public void getJsonStringByAsync(String groupName, String name,
			AsyncConfigCallback callback) {
		// Uses the string code, so the callback receives a String, and the plan text is used when
		// there is no item.
		AsyncQueryData asyncQueryData = new AsyncQueryData(groupName,name,callback,4);
		getValue(asyncQueryData);
	}

	/**
	 * 获取Map
	 * @return 返回Map
	 */
	@Override
	public Map getMap(String groupName, String name) {
		// Plans are ignored here; only the configuration item is read, and a conversion failure
		// gives null.
		Item item = configure.queryItem(groupName, name);
		if(item != null){
			try {
				return item.getMap();
			} catch (Exception e){
				return null;
			}
		}
		return null;
	}

	@Override
	@Deprecated
	public Enum getEnum(String groupName, String name) {
		Item item = configure.queryItem(groupName, name);
		if(item != null){
			try {
				return item.getEnum();
			} catch (Exception e){
				return null;
			}
		}
		return null;
	}

	@Override
	public List getList(String groupName, String name) {
		Item item = configure.queryItem(groupName, name);
		if(item != null){
			try {
				return item.getList();
			} catch (Exception e){
				return null;
			}
		}
		return null;
	}

	private ThreadPoolExecutor upLoadThreadPool;

	/**
	 * With an unbounded queue the pool never grows past its 2 core threads, so at most two reports
	 * run at once. The 5 ms keep-alive applies only to threads above the core size.
	 */
	private void initUploadThreadPool(){
		if(upLoadThreadPool == null){
			synchronized (ConfigureCenter.class){
				if(upLoadThreadPool == null){
					upLoadThreadPool = new ThreadPoolExecutor(2, 5, 5,
							TimeUnit.MILLISECONDS,
							new LinkedBlockingQueue<Runnable>(),
							new ThreadFactory() {
								@Override
								public Thread newThread(Runnable r) {
									return new Thread(r, "configure center update thread");
								}
							});
				}
			}
		}
	}

	public void exeUpdateTask(Runnable task) {
		// Tasks submitted before init, while the pool is still null, are dropped.
		if(task != null && upLoadThreadPool != null){
			upLoadThreadPool.execute(task);
		}
	}


	/**
	 * Unlike uploadError, this sends even when no network is reported; it is gated only by the
	 * toggle.
	 */
	public void uploadSuccess(String source, boolean fullSync, int cost) {
		//没有错误的情况下，开关设置的不接
		if (toggleNotOpen()){
			return;
		}
		Map<String, Object> data = new HashMap<>();
		data.put("source", source);
		data.put("fullSync", fullSync);
		data.put("cost", cost);
		IConfigCenterLog cLog = configCenterLog;
		if (cLog != null) {
			cLog.onLog(TYPE_CONFIG_CENTER, TYPE_SUBTYPE, data);
		}
	}
	public File getEnConfigFile(){
		if(configure != null) {
			return configure.createEncryptFire();
		}
		return null;
	}

	public boolean hasSendAbBuckIdTooLarge() {
		return abTest.hasSendAbBuckIdTooLarge();
	}

	/**
	 * Logged with errCode -1 and a message such as "sys:x,cast error:abc", only when the
	 * self-state toggle is open.
	 */
	public void onCastValueError(String groupName, String name, String errorValue){
		if (!toggleNotOpen()){
			Map<String, Object> errorData = new HashMap();
			errorData.put("errCode", -1);
			errorData.put("errorMsg", groupName+":"+name+",cast error:"+errorValue);
			IConfigCenterLog cLog = configCenterLog;
			if (cLog != null) {
				cLog.onLog(TYPE_CONFIG_CENTER, TYPE_SUBTYPE, errorData);
			}
		}
	}

	private void update(Context context,boolean needPolling,String... groupName) throws NoCreateSignatureException {
		// A null or empty group list returns before anything else, including the signature check.
		if (groupName == null || groupName.length <= 0) {
			return;
		}
		// Cleared first so a late ConfigureCallback cannot be told the previous round's success
		// while this one is pending. Then the A/B sync, the configuration update and the
		// fingerprint request run in that order.
		lastRequestResult = false;
		checkIfCreateSignature();
		abTest.sync(context);
		configure.update(context,groupName);
		abTest.requestFp(context);
	}

	/**
	 * A null config is ignored. Returns this so the call can be chained.
	 */
	public IConfigureCenter provideCustomHttpConfig(HttpClientConfig clientConfig) {
		if (clientConfig != null) {
			HttpClient2.getInstance().setConfig(clientConfig);
		}
		return this;
	}
}
