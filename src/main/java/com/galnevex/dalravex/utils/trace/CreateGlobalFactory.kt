/*
 * Provides the log-upload configuration: one lazily created Global carrying device, app and user
 * fields, plus the app key, the HTTP client and a params provider. Construction registers extra
 * common encodes and starts a collector on login state. Each getGlobal call fills device fields
 * that are still missing and refreshes carrier, network mode, uid, send time and extra params. It
 * then writes them into the same Global instance. The params provider adds version or uid
 * depending on the upload strategy type.
 */
package com.galnevex.dalravex.utils.trace

import android.content.Context
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.ximalaya.ting.android.xmutil.NetworkType
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.net.IPV6Cache
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.XlogManager
import log.file.ParamsProvider
import app.logupload.LogConfig
import okhttp3.OkHttpClient
import userdata.UserLocalDataSource

class CreateGlobalFactory(
    context: Context,
    val userLocalDataSource: UserLocalDataSource,
    private val networkUtil: NetworkInfoProvider,
    private val ntpTimeManager: NtpTimeManager,
    private val xUidManager: XuidManager,
    private val usedOkHttpClient: OkHttpClient
) : LogConfig {
    private val appContext = context
    /**
     * Cached values, kept between getGlobal calls. Those checked with isNullOrBlank are fetched
     * again while blank. appVersion and deviceId are only fetched again while null.
     */
    private var macAddress: String? = null
    private var imei: String? = null
    private var carrierOperator: String? = null
    private var packageName: String? = null
    private var channel: String? = null
    private var appVersion: String? = null
    private var deviceId: String? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    val globalInstance: Global
        get() = globalLazy.value

    /**
     * Adds extra common encode keys to Global at construction. It then collects loggedInFlow and
     * calls disableFastFlush on every emission, for login and logout alike; the value itself is
     * ignored.
     */
    init {
        Global.addCommonEncode("23", "totalMem")
        Global.addCommonEncode("24", "cpuCores")
        Global.addCommonEncode("25", "width")
        Global.addCommonEncode("26", "height")
        Global.addCommonEncode("27","xabtestIds")
        Global.addCommonEncode("28","ipv6")
        scope.launch {
            userLocalDataSource.loggedInFlow.collect { _isLogin ->
                XlogManager.disableFastFlush()
            }
        }
    }

    /**
     * Lazy creation means every getGlobal call returns and mutates the same Global, so values set
     * in earlier calls stay unless overwritten.
     */
    private val globalLazy = lazy { createGlobal() }

    /**
     * Global 在上报的业务数据
     */
    private fun createGlobal(): Global {
        return Global()
    }

    /**
     * 再次检查一下基础数据有没有获取，没有就更新下
     * - 添加 Global 额外参数
     */
    override fun getGlobal(): Global {
        // The wifi state is read on every call but only affects how the MAC address is looked up,
        // and only while it is missing.
        var flag = NetworkType.isConnectToWifi(appContext)
        if (macAddress.isNullOrBlank()) {
            macAddress = BaseDeviceUtil.getLocalMacAddress(appContext, flag)
        }
        if (imei.isNullOrBlank()) {
            imei = BaseDeviceUtil.getIMEI(appContext)
        }
        // Unlike the cached fields, the carrier is refreshed on every call.
        carrierOperator = networkUtil.getOperatorName(appContext)
        if (packageName.isNullOrBlank()) {
            packageName = appContext.packageName
        }
        if (channel.isNullOrBlank()) {
            channel = BaseDeviceUtil.getChannelInApk(appContext)
        }
        if (appVersion == null) {
            appVersion = DeviceUtil.getVersionFour()
        }
        if (deviceId == null) {
            deviceId = xUidManager.getXuid2()
        }
        globalInstance.run {
            setAppPackage(packageName)
            setCarrierOperator(carrierOperator)
            setChannel(channel)
            setDeviceId(deviceId)
            setImei(imei)
            setMacAddress(macAddress)
            setNetworkMode(NetworkType.getNetworkMode(appContext))
            // Read at call time, so a change of user appears in the next Global.
            setUid(userLocalDataSource.userIdFlow.value.toString())
            setVersion(appVersion)
            setAppId(779)
            // 设置 NTP 校准时间
            setSendTime(ntpTimeManager.now())
            // 获取 ipv6 失败就不上传字段了
            IPV6Cache.ipv6Address?.takeIf { it.isNotBlank() }?.let {
                extraParams["ipv6"] = it
            } ?: extraParams.remove("ipv6")
            val androidId = BaseDeviceUtil.getAndroidId(appContext)
            // A blank androidId leaves any value from an earlier call in place.
            if (!androidId.isNullOrBlank()) {
                extraParams["androidId"] = androidId
            }
            // 添加 newChannelId 渠道
            extraParams["newChannelId"] = channel ?: "default"
            // 添加当前的 system UA
            extraParams["systemUserAgent"] = DeviceUtil.getSystemUserAgent()
            // 添加 xuid 参数
            xUidManager.getXuid2()?.takeIf { it.isNotBlank() }?.let { xuid ->
                extraParams["xuid"] = xuid
            }
            extraParams["displayMode"] = "0"
            this.ext = extraParams
        }
        return globalInstance
    }

    /**
     * A null key and a lookup failure both yield "".
     */
    override fun getAppKey(): String = try {
        EncryptUtil.getInstance(appContext).getPrivacyStr(appContext, "xlog_comm_key") ?: ""
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        ""
    }

    override fun isDebug(): Boolean = true

    private val extraParams = hashMapOf<String, String>()

    /**
     * Only the listed strategy types get a field; null or other types get an empty map. For
     * example, "apm" with an unavailable version puts version "", while "vtTrack" puts the uid as
     * a Long.
     */
    private val commonParamsProvider = ParamsProvider { strategyType, _ ->
        hashMapOf<String, Any>().apply {
            if (strategyType != null) {
                if (appVersion == null) {
                    appVersion = DeviceUtil.getVersionFour()
                }
                when (strategyType) {
                    // plugin 和 apm 上报 version 字段
                    "plugin", "apm" -> put("version", appVersion ?: "")
                    // ubt_web 和 vtTrack 上报 uid
                    "ubt_web", "vtTrack" -> put("uid", userLocalDataSource.userIdFlow.value)
                }
            }
        }
    }

    /**
     * Returns the same provider instance on every call.
     */
    fun getParamsProvider(): ParamsProvider {
        return commonParamsProvider
    }

    override fun getOkHttpClient(): OkHttpClient = usedOkHttpClient
}
