/*
 * Supplies the configure center with the parts of a signed request: common signature elements
 * about the device, user and app, HTTP headers, a fixed appId parameter, and the signature itself.
 * EncryptUtil computes the signature over a property map. Login state, cookies and the device id
 * are read each time a method is called, so every map reflects the current values. When a cookie
 * manager call throws, the error is logged and the affected entries are left out instead of being
 * passed on.
 */
package app.sync

import android.content.Context
import android.util.Log
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.CookieManager
import userdata.UserLocalDataSource

/**
 * ConfigurationCenter 配置中心自实现签名工厂
 */
class ConfigSignatureFactory(
    private val context: Context,
    private val cookieManager: CookieManager,
    private val xUidManager: XuidManager,
    private val userLocalDataSource: UserLocalDataSource
) : ICreateSignature {

    /**
     * 生成公共签名元素的函数
     */
    override fun getCommonSignatureElement(): MutableMap<String, String> = HashMap<String, String>().also { elements ->
        elements["device"] = "android"
        // uid and token are added only while logged in, so a logged-out user yields a map without
        // either key.
        if (userLocalDataSource.loggedInFlow.value) {
            elements["uid"] = userLocalDataSource.userIdFlow.value.toString()
            elements["token"] = userLocalDataSource.tokenFlow.value
        }
        // Version and channel are guarded separately, so a failure in one still lets the other be
        // added.
        try {
            elements["version"] = cookieManager.getVersionName()
        } catch (e: Throwable) {
            LogModule.ConfigureCenter.error("CreateSignatureFactory::getCommonSignatureElement()::getVersionName() error: ${Log.getStackTraceString(e)}")
        }
        try {
            elements["channel"] = cookieManager.getUmengChannel()
        } catch (e: Throwable) {
            LogModule.ConfigureCenter.error("CreateSignatureFactory::getCommonSignatureElement()::getUmengChannel() error: ${Log.getStackTraceString(e)}")
        }
        // A null xuid becomes an empty string, so the deviceId key is always present.
        elements["deviceId"] = xUidManager.getXuid2().orEmpty()
        elements["impl"] = context.packageName
    }

    /**
     * 配置中心请求需要的请求头
     */
    override fun getRequestHeader(): MutableMap<String, String> = HashMap<String, String>().also { headers ->
        try {
            // All three headers share one try block, so if getCookie throws, Accept and user-agent
            // are skipped as well.
            headers["Cookie"] = cookieManager.getCookie(CookieManager.RequestType.CONFIGURE_CENTER)
            headers["Accept"] = "*/*"
            headers["user-agent"] = cookieManager.getUserAgent()
        } catch (e: Throwable) {
            LogModule.ConfigureCenter.error("CreateSignatureFactory::getRequestHeader() error: ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * 配置中心请求需要的参数
     */
    override fun getRequestParams(): MutableMap<String, String> = HashMap<String, String>().also { it["appId"] = APP_ID }

    /**
     * 生成签名的函数实现
     */
    override fun createSignature(properties: MutableMap<String, String>): String? =
        EncryptUtil.getInstance(context).getCommonSignature(context, properties)

    companion object {
        // This value is sent as appId in every map that getRequestParams returns.
        private const val APP_ID = "YOUR_APP_ID"
    }

}
