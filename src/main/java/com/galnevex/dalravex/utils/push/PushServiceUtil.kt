/*
 * Configures and starts the push SDK, then keeps its user binding in step with login state. init2
 * builds a PushConfig, applies it, and registers the receiver and SDK log forwarding. It checks
 * the manifest and only then calls init. Afterwards, a coroutine on the Default dispatcher rebinds
 * the user each time loggedInFlow emits.
 */
package com.galnevex.dalravex.utils.push

import android.content.Context
import android.util.Log
import cn.jiguang.api.utils.JCollectionAuth
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil
import com.ximalaya.ting.android.xmpushservice.DefaultPushParamsSupplier
import com.ximalaya.ting.android.xmpushservice.DefaultPushStateUploader
import com.ximalaya.ting.android.xmpushservice.PushConfig
import com.ximalaya.ting.android.xmpushservice.PushUtil
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * 推送服务初始化
 */
object PushServiceUtil {

    // 初始化协程作用域，CPU等工作放这里
    private val scope = CoroutineScope(Dispatchers.Default)

    // 初始化
    fun init2(
        context: Context,
        debugManager: DebugManager,
        xuidManager: XuidManager,
        userLocalDataSource: UserLocalDataSource,
    ) {
        val pushConfig = PushConfig()
        pushConfig.apply {
            receiveEnabled = true
            notifyEnabled = true
            // Statistics depend on whether the device is connected at the moment init2 runs.
            statEnabled = PushUtil.isConnected(context)
            // This call sits inside the apply block but sets no PushConfig field; it switches off
            // auto wakeup.
            JCollectionAuth.enableAutoWakeup(context, false)
            uploadEnabled = true
            // Debug environments get log level 4, all others level 1.
            logLevel = if (debugManager.isDebugEnvironment()) 4 else 1
            channel = "xmpush"
            appSecret = BaseDeviceUtil.getVersion(context)
            userInfo = UserSessionProvider(userLocalDataSource)
            // When getXuid2 returns null, the device token becomes the app id.
            appId = xuidManager.getXuid2() ?: DeviceTokenUtil.getDeviceToken(context)
            paramsSupplier = DefaultPushParamsSupplier(context)
            statUploader = DefaultPushStateUploader(context)
            debugEnabled = false
        }
        // 应用推送配置
        XmPushManager.getInstance().applyConfig(context, pushConfig)
        // 设置推送消息接收器
        XmPushManager.getInstance().setReceiver(DalraVexPushReceiver(userLocalDataSource))
        PushManager.getInstance().setDebugLogger(context, PushLogger()); // 设置详细日志回调
        // A failed manifest check is only logged, so the init call below still runs.
        try {
            PushManager.getInstance().checkManifest(context)
        } catch (tr: Throwable) {
            LogModule.Push.error(
                "PushServiceUtil::init()::checkManifest() error -> ${Log.getStackTraceString(tr)}",
                true
            )
        }
        // 初始化推送服务
        XmPushManager.getInstance().init(context)

        // 监听登陆状态，在有变化的时候同步一下
        scope.launch {
            // Every emitted value triggers a rebind with a new UserSessionProvider; the value
            // itself is not read.
            userLocalDataSource.loggedInFlow.collect {
                XmPushManager.getInstance()
                    .updateUidAndRebind(context, UserSessionProvider(userLocalDataSource))
            }
        }
    }

    // 将推送 SDK 的日志转发到应用日志
    class PushLogger : IUserLoggerInterface {
        override fun log(message: String?) {
            // A null message is logged as the text null.
            LogModule.Push.debug("PUSH_LOG -> $message")
        }
    }

}
