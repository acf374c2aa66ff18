/*
 * Bridges the trace SDK to app services: it supplies request headers, the HTTP client, local log
 * writes and the enable and sampling decisions, all read from the remote config store. At
 * construction it registers a config callback, and each successful config fetch pushes fresh state
 * and tuning values into TraceApi and its TraceConfig. isEnabled and isDebug read the config store
 * again on every call instead of caching. The only mutable state is the param-error map used by
 * report.
 */
package com.galnevex.dalravex.utils.trace

import android.content.Context
import android.util.Log
import app.sync.ConfigNamespace
import app.sync.getBoolConfig
import app.sync.getIntConfig
import app.trace.config.TraceApi
import app.trace.config.TraceConfig
import app.trace.config.TraceEnvironment
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.android.configurecenter.IConfigureCallbackNew
import com.ximalaya.ting.android.xmtrace.model.SampleTraceData
import com.ximalaya.ting.android.xmtrace.model.UploadEvent
import com.galnevex.dalravex.data.api.HttpClientFactory
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogLevel2
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.CookieManager
import logging.XlogManager
import logging.XlogManager.LogEntry
import okhttp3.OkHttpClient

class RequestParamProvider(
    private val context: Context,
    private val cookieManager: CookieManager,
    private val httpClientFactory: HttpClientFactory,
    private val okHttpClient: OkHttpClient,
    private val xUidManager: XuidManager,
) : TraceEnvironment {

    /**
     * Keys of trace paramErr events already logged, built from metaId followed by oex; the value
     * only marks presence, and entries are never removed.
     */
    private val seenParamErrors = HashMap<String, Int>()

    /**
     * Built on first access, which the init block forces, so it exists as soon as the provider
     * does. Only a fetch success changes trace state; the other callbacks just log.
     */
    private val configureCallback by lazy {
        object : IConfigureCallbackNew {
            override fun onAbTestCacheLoadFailed(e: Exception) {
                LogModule.Trace.debug("RequestParamProvider::configureCenterCallback::onAbTestCacheLoadFailed(): ${Log.getStackTraceString(e)}")
            }

            override fun onAbTestCacheLoadSuccess() {
                LogModule.Trace.log(LogLevel2.VERBOSE, "RequestParamProvider::configureCenterCallback::onAbTestCacheLoadSuccess()", false)
            }

            override fun onConfigureCacheLoadFailed(e: Exception) {
                LogModule.Trace.debug("RequestParamProvider::configureCenterCallback::onConfigureCacheLoadFailed(): ${Log.getStackTraceString(e)}")
            }

            override fun onConfigureCacheLoadSuccess() {
                LogModule.Trace.log(LogLevel2.VERBOSE, "RequestParamProvider::configureCenterCallback::onConfigureCacheLoadSuccess()", false)
            }

            override fun onConfigureCenterFetchFailed(e: Exception) {
                LogModule.Trace.debug("RequestParamProvider::configureCenterCallback::onConfigureCenterFetchFailed(): ${Log.getStackTraceString(e)}")
            }

            override fun onConfigureCenterFetchSuccess(center: ConfigureCenter) {
                LogModule.Trace.log(LogLevel2.VERBOSE, "RequestParamProvider::configureCenterCallback::onConfigureCenterFetchSuccess()", false)
                // isEnabledByConfig also saves the enable flag locally as a side effect, so every
                // fetch refreshes the stored switch.
                val isEnabled = isEnabledByConfig()
                val isSampled = isSampledByConfig()
                
                TraceApi.getInstance().updateTraceState(isEnabled, isSampled)
                val ns = ConfigNamespace.AndroidNamespace
                // Integer switches count as on only when equal to 1: page tracking defaults on
                // (default 1), while upload and exposure default off (default 0), so a missing key
                // leaves those two disabled.
                TraceApi.getInstance().setPageEnabled(ns.getIntConfig(ConfigKey.CONFIG_BLUR_MATCH_SWITCH, 1) == 1)
                TraceApi.getInstance().setUploadEnabled(ns.getIntConfig(ConfigKey.SWITCH_NO_TRACK_UPLOAD, 0) == 1)
                TraceApi.getInstance().setExposeEnabled(ns.getIntConfig(ConfigKey.SWITCH_TRACE_EXPOSURE_COMBINE_UPLOAD, 0) == 1)
                
                // With no TraceConfig the rest is skipped, but the trace state and the three
                // switches above are already applied.
                val traceConfig = TraceApi.getInstance().getTraceConfig() ?: return
                traceConfig.setMode(ns.getIntConfig(ConfigKey.UBT_USE_XLOG_CONFIG_OPEN, 1))
                // Wifi-only upload is always turned off and the event filter is always cleared,
                // whatever the config holds.
                traceConfig.uploadOnWifi = false
                traceConfig.realtimeUpload = ns.getBoolConfig(ConfigKey.SWITCH_TRACE_USE_MARK)
                traceConfig.setEventFilter("")

                // The queue size falls back to 500 when the key is absent; the boolean settings
                // below all fall back to false.
                traceConfig.maxQueueSize = ns.getIntConfig(ConfigKey.TRACE_FIRST_EXPOSURE_PERIOD, 500)
                traceConfig.isAutoStart = ns.getBoolConfig(ConfigKey.TRACE_FIRST_EXPOSURE_SWITCH, false)
                traceConfig.setOtherExposurePeriod(ns.getBoolConfig(ConfigKey.TRACE_OTHER_EXPOSURE_PERIOD, false))
                traceConfig.isPageTraceEnabled = ns.getBoolConfig(ConfigKey.TRACE_PAGE_LEAVE_FORCE_EXPOSURE, false)
                traceConfig.setExposureTrace(ns.getBoolConfig(ConfigKey.TRACE_DATA_UPLOAD_REALTIME, false))
                traceConfig.isOffline = ns.getBoolConfig(ConfigKey.UBT_PARSE_AUDIOFLOW_SWITCH, false)
                traceConfig.setSwitchOn(ns.getBoolConfig(ConfigKey.KEY_FOR_TRACE_NEW_EXPLORE, false), true)
            }
        }
    }

    init {
        // TraceApi state is pushed only from the fetch-success callback registered here.
        ConfigureCenter.getInstance().registerConfigureCallbackNew(configureCallback)
    }

    override fun isEnabled() = isEnabledByConfig()

    override fun getSdkVersion(): Int {
        // A missing or non-positive value falls back to 30: a config value of 0 or -5 gives 30,
        // while 50 gives 50.
        return ConfigureCenter.getInstance().getInt(ConfigNamespace.AndroidNamespace.name, "mermaid:push:size", 0).takeIf { it > 0 } ?: 30
    }

    override fun isDebug(): Boolean {
        return isSampledByConfig()
    }

    override fun upload(
        fallbackUrl: String,
        actionName: String,
        jsonData: String,
        uploadEvent: UploadEvent
    ) {
        // 友米埋点不需要上传
    }

    override fun getHttpClient(host: String?): OkHttpClient {
        // The host is ignored; every host gets the one injected client.
        return okHttpClient
    }

    override fun getCommonParams(): MutableMap<String, String?> {
        // Entries go in one by one, so a failure part-way keeps what came before: if reading the
        // user agent throws, the map still holds Cookie and Accept. The error is logged and a map
        // is always returned.
        return HashMap<String, String?>().apply {
            try {
                // 提供2个必需的动态参数：Cookie、user-agent
                put("Cookie", cookieManager.getCookie(CookieManager.RequestType.TRACE))
                put("Accept", "*/*")
                put("user-agent", cookieManager.getUserAgent())
            } catch (t: Throwable) {
                LogModule.Trace.debug("RequestParamProvider::getHeader() error: ${Log.getStackTraceString(t)}")
            }
        }
    }

    override fun report(tag: String?, logKey: String?, extraInfo: MutableMap<String, Any?>?) {
        // A null extraInfo means nothing is written at all.
        extraInfo?.let {
            // Only events whose tag starts with trace and key with paramErr are deduplicated; all
            // others are written every time.
            if (tag?.startsWith("trace") == true && logKey?.startsWith("paramErr") == true) {
                // The check runs before insertion, so up to 101 distinct keys are stored; after
                // that every paramErr event, new or repeated, is dropped.
                if (seenParamErrors.size > 100) { // 超过100个不再处理
                    return
                }
                val metaId = it["metaId"]
                val oex = it["oex"]
                // Missing values render as null in the template, so all events lacking both fields
                // share the key nullnull and only the first is written.
                val key = "$metaId$oex"
                val value = seenParamErrors[key]
                if (value != null){ // 不重复上传
                    return
                }
                else { // 第一次上传
                    seenParamErrors[key] = 1
                }
            }
            XlogManager.writeEntry(LogEntry.create(tag, logKey).addAll(it))
        }
    }

    override fun logInfo(
        tag: String?,
        logKey: String?,
        rawJson: String?
    ) {
        // Info entries go through flushEntry, while logError and report use writeEntry.
        XlogManager.flushEntry(LogEntry.create(tag, logKey).withRawJson(rawJson))
    }

    override fun logError(
        tag: String?,
        logKey: String?,
        rawJson: String?
    ) {
        XlogManager.writeEntry(LogEntry.create(tag, logKey).withRawJson(rawJson))
    }

    override fun setDeviceId(deviceId: String?) {
        // Null or blank ids are ignored; any other id is written as a raw log line.
        deviceId?.takeIf { it.isNotBlank() }?.let {
            XlogManager.writeRawLog(it)
        }
    }

    private fun isSampledByConfig(): Boolean {
        // With no sampling JSON every device counts as sampled; otherwise the hash of xuid2
        // decides, and a missing xuid2 hashes the empty string, so all such devices get one shared
        // outcome.
        return ConfigureCenter.getInstance().getJson(ConfigNamespace.AndroidNamespace.name,  "mermaid:sampling")
            ?.let {
                SampleTraceData(it, (xUidManager.getXuid2()?:"").hashCode()).inSamplingRange
            } ?: true
    }

    private fun isEnabledByConfig(): Boolean {
        // A present item is parsed as a boolean, false if parsing throws, and saved locally; when
        // the item is absent the last saved value is returned, so a start without config keeps the
        // previous choice.
        return ConfigureCenter.getInstance().getItemSetting(ConfigNamespace.AndroidNamespace.name, "mermaid:enable")
            ?.let {
                var isEnabled = false
                try {
                    isEnabled = it.getBool()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                TraceConfig.saveAutoTraceSwitch(context, isEnabled)
                isEnabled
            } ?: TraceConfig.isAutoTraceSwitchOn(context)
    }

    // 配置键常量
    private object ConfigKey {
        const val CONFIG_BLUR_MATCH_SWITCH = "config_blur_match_switch" // 页面追踪开关
        const val SWITCH_NO_TRACK_UPLOAD = "switch_no_track_upload" // 数据上传开关
        const val SWITCH_TRACE_USE_MARK = "switch_trace_use_mark" // 实时上传开关
        const val TRACE_FIRST_EXPOSURE_PERIOD = "trace_first_exposure_period" // 首次曝光时间
        const val TRACE_FIRST_EXPOSURE_SWITCH = "trace_first_exposure_switch" // 首次曝光开关
        const val TRACE_OTHER_EXPOSURE_PERIOD = "trace_other_exposure_period"
        const val TRACE_PAGE_LEAVE_FORCE_EXPOSURE = "trace_page_leave_force_exposure" // 页面离开强制曝光
        const val SWITCH_TRACE_EXPOSURE_COMBINE_UPLOAD = "switch_trace_exposure_combine_upload" // 数据批量上传开关
        const val TRACE_DATA_UPLOAD_REALTIME = "trace_data_upload_realtime"
        const val UBT_USE_XLOG_CONFIG_OPEN = "ubt_use_xlog_config_open" // 是否使用Xlog开关
        const val KEY_FOR_TRACE_NEW_EXPLORE = "key_for_trace_new_explore" // 新埋点调用开关
        const val UBT_PARSE_AUDIOFLOW_SWITCH = "ubt_parse_audioflow_switch" // 是否解析audioflow埋点
    }
}
