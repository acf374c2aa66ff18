/*
 * Configures and starts XUidSDK, reports events to it and reads the resulting ID. init builds
 * options with the APK channel and primary and backup servers for two environments. It also
 * supplies an option provider that returns the device token and the Android ID on demand.
 * agreeAndInit runs init before reporting the agree event.
 */
package com.galnevex.dalravex.utils

import android.content.Context
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.ximalaya.xuid.DefaultOptionProvider
import com.ximalaya.xuid.InitOptions
import com.ximalaya.xuid.XUidSDK
import okhttp3.OkHttpClient

class XuidManager(private val appContext: Context, private val client: OkHttpClient) {
    companion object

    fun init() {
        val options = InitOptions.Builder()
            .enableLog(false)
            .setChannel(BaseDeviceUtil.getChannelInApk(appContext))
            .setAddServer("ops.staging.example")
            .setAddServerBackup("ops.staging.example")
            .setAddServerOnline("id-server.example/id-server")
            .setAddServerBackupOnline("id-server.example/id-server")
            .setOptionProvider(object : DefaultOptionProvider() {
                // The same device token is also sent as device_id by reportEvent.
                override fun getDeviceId(): String {
                    return DeviceTokenUtil.getOldDeviceToken(appContext)
                }

                override fun getAndroidId(): String {
                    return BaseDeviceUtil.getAndroidId(appContext)
                }
            }).build()
        XUidSDK.init(appContext, options)
    }
    fun agreeAndInit() {
        init()
        reportEvent("agree")

    }
    fun reportEvent(event: String) {
        // Each report carries only the device token and the event name.
        val params = mutableMapOf<String, String>()
        params["device_id"] = DeviceTokenUtil.getOldDeviceToken(appContext)
        params["event"] = event
        XUidSDK.report(params)
    }

    fun getXuid2(): String {
        return XUidSDK.getXuid(appContext).getXuid()
    }

}
