/*
 * Builds the Cookie header and User-Agent for trace and configure-center requests. getCookie fills
 * an ordered map with device, channel, package, network, environment and youth-mode fields, adds a
 * token when logged in, and joins the entries as key=value pairs. The youth-mode field comes from
 * a volatile flag that initManager keeps in step with the settings flow on a background scope.
 * Until initManager has run and the flow has emitted, cookies report youthMode=0.
 */
package com.galnevex.dalravex.utils.net

import android.content.Context
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.setting.source.SettingDataSource
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.XuidManager
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * 配置中心、埋点请求的 Cookie 与 User-Agent：设备、版本、渠道、网络、环境、登录态与青少年模式。
 */
class CookieManager(
    private val context: Context,
    private val debugManager: DebugManager,
    private val xUidManager: XuidManager,
    private val userLocalDataSource: UserLocalDataSource,
    private val settingLocalDataSource: SettingDataSource,
    private val networkUtil: NetworkInfoProvider,
) {
    enum class RequestType { TRACE, CONFIGURE_CENTER }

    /**
     * The scope lives as long as this object, and Dispatchers.Default keeps the settings
     * collection off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The flag is volatile because it is written from the Default dispatcher and read by whichever
     * thread calls getCookie.
     */
    @Volatile
    private var youthModeEnabled = false

    /**
     * 跟随青少年模式开关，之后的 Cookie 带上当前状态
     */
    fun initManager() {
        // Calling initManager again launches another collector writing the same flag.
        scope.launch {
            settingLocalDataSource.observeSettings().collect { enabled -> applyState(this@CookieManager, enabled) }
        }
    }

    /**
     * 登录后带上 uid 与 token；两类请求使用同一组字段
     */
    fun getCookie(type: RequestType): String {
        // linkedMapOf keeps insertion order, so fields appear in this order with token last. With
        // xuid X, for example, the device field reads android&X&1.2.2.0.
        val cookies = linkedMapOf(
            "device" to "android&${xUidManager.getXuid2()}&${getVersionName()}",
            "channel" to getUmengChannel(),
            "impl" to context.packageName,
            "network" to networkUtil.getNetworkTypeName(context),
            "env" to if (debugManager.isDebugEnvironment()) "debug" else "release",
            "youthMode" to if (youthModeEnabled) "1" else "0",
        )
        // The token is added only when the current logged-in value is true, formatted as
        // uid&token. The whole header then looks like "device=...; ...; youthMode=0;
        // token=42&abc".
        if (userLocalDataSource.loggedInFlow.value) {
            cookies["token"] = "${userLocalDataSource.userIdFlow.value}&${userLocalDataSource.tokenFlow.value}"
        }
        return cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }
    }

    fun getUserAgent(): String = "DalraVex/${getVersionName()} ${DeviceUtil.getSystemUserAgent()}".trim()

    fun getVersionName(): String = DeviceUtil.getVersionFour()

    fun getUmengChannel(): String = BaseDeviceUtil.getChannelInApk(context)

    companion object {
        // JvmStatic lets Java call CookieManager.applyState directly. The function only sets the
        // flag on the given manager.
        @JvmStatic
        fun applyState(manager: CookieManager, enabled: Boolean) {
            manager.youthModeEnabled = enabled
        }
    }
}
