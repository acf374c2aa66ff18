/*
 * Application entry point. It lazily builds the app-wide Dagger component, injects its own fields
 * from it, and in the main process only starts crash, log, ANR, upload-config, push-filter,
 * image-cache, cookie and foreground-tracking services right away. A coroutine on the main
 * dispatcher then counts the launch and waits for the stored privacy flag, either finding it
 * already true or suspending until it flips. Once consent is in, it starts the device-id manager
 * and then initAfterPrivacyAgreed, which wires log upload, the config centre, tracing, push,
 * operator listening, the share SDKs and channel reporting. The companion gives other code a weak
 * handle on the running MainActivity.
 */
package com.galnevex.dalravex

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.crash.CrashHandler
import app.metrics.WeChatManager
import app.sync.ConfigNamespace
import app.sync.ConfigSignatureFactory
import app.trace.config.TraceApi
import app.trace.config.TraceConfig
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.analytics.repository.AnalyticsDependencies
import com.galnevex.dalravex.data.analytics.repository.ChannelDeviceRepository
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.ui.webview.DalraVexJsSdkInitProviderOrActions
import com.galnevex.dalravex.utils.QqShareUtils
import com.galnevex.dalravex.utils.XhsShareUtils
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.coil.CoilCacheManager
import com.galnevex.dalravex.utils.crash.AnrDetector
import com.galnevex.dalravex.utils.incrementLaunchCount
import com.galnevex.dalravex.utils.log.LogManager2
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.log.LogUtil
import com.galnevex.dalravex.utils.net.CookieManager
import com.galnevex.dalravex.utils.net.IPV6Cache
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import com.galnevex.dalravex.utils.net.NetworkInitializer
import com.galnevex.dalravex.utils.net.WifiOperatorManager
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import com.galnevex.dalravex.utils.push.PushNotificationFilterManager
import com.galnevex.dalravex.utils.push.PushServiceUtil
import com.galnevex.dalravex.utils.readPrivacyAgreed
import com.galnevex.dalravex.utils.trace.CreateGlobalFactory
import com.galnevex.dalravex.utils.trace.RequestParamProvider
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import log.file.LogConfig
import log.file.ProcessNames
import log.policy.XlogUploadPolicy
import logging.XlogManager
import okhttp3.OkHttpClient
import userdata.UserLocalDataSource

/**
 * 应用入口：持有依赖图（DaggerAppComponent），注入自身后启动各项后台服务。
 * 涉及隐私的服务（设备 ID、推送、运营商信息、日志上传、配置中心、分享 SDK、渠道上报）
 * 要等用户同意隐私协议（DataStore 的 privacy_agreed）后才启动。
 */
class DalraVexApplication : Application(), GeneratedComponentManager<Any> {

    /**
     * All lateinit fields are filled by component.inject at the top of onCreate. Reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var analyticsRepository: ChannelDeviceRepository
    @Inject lateinit var anrDetector: AnrDetector
    @Inject lateinit var cookieManager: CookieManager
    @Inject lateinit var crashHandler: CrashHandler
    @Inject lateinit var createSignatureFactory: ConfigSignatureFactory
    @Inject lateinit var dataStoreManager: DataStoreManager
    @Inject lateinit var debugManager: DebugManager
    @Inject lateinit var logManager: LogManager2
    @Inject lateinit var networkUtil: NetworkInfoProvider
    @Inject lateinit var ntpTimeManager: NtpTimeManager
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var requestParamProvider: RequestParamProvider
    @Inject lateinit var uploadConfigManager: NetworkInitializer
    @Inject lateinit var userLocalDataSource: UserLocalDataSource
    @Inject lateinit var weChatManager: WeChatManager
    @Inject lateinit var wifiOperatorManager: WifiOperatorManager
    @Inject lateinit var xUidManager: XuidManager

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. On the main dispatcher, the
     * privacy wait suspends and does not block the UI thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * lazy builds the component once, on first use by onCreate or by generatedComponent, whichever
     * comes first; Kotlin's default lazy is synchronized.
     */
    private val component: AppSingletonComponent by lazy {
        DaggerAppComponent.builder().contextModule(ApplicationContextModule(this)).build()
    }

    /**
     * Serves code that casts the application to GeneratedComponentManager, and triggers the lazy
     * build if onCreate has not yet done so.
     */
    override fun generatedComponent(): Any = component

    override fun onCreate() {
        // Injection precedes super.onCreate and every later step, so all injected fields are ready
        // below.
        component.inject(this)
        super.onCreate()
        // 推送 SDK 会拉起额外进程，只在主进程初始化
        if (ProcessNames.getProcessName(this) != "main") return

        // Installed before the rest of setup, so a later step that throws meets it.
        crashHandler.install()
        // Console output follows the debug environment, while file logging is always on.
        logManager.enable(this, consoleEnabled = debugManager.isDebugEnvironment(), fileEnabled = true)
        // LogUtil is bound to the same LogManager2 only after it has been enabled.
        LogUtil.initialize(logManager)
        anrDetector.init()
        uploadConfigManager.init()
        // Push filtering uses DataStore and NTP time and starts without waiting for privacy
        // consent.
        PushNotificationFilterManager.init(this, dataStoreManager, ntpTimeManager)
        CoilCacheManager.initialize(this)
        cookieManager.initManager()
        // Constructed only for its side effects; the instance is not kept.
        DalraVexJsSdkInitProviderOrActions(this)
        // ProcessLifecycleOwner reports the whole process, so the foreground events fire when the
        // first activity starts and, after a short delay, when the last one stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                GlobalEventService.emitEvent(AppEvent.AppStatusEvent.AppForegroundStatusChanged(true))
            }

            override fun onStop(owner: LifecycleOwner) {
                GlobalEventService.emitEvent(AppEvent.AppStatusEvent.AppForegroundStatusChanged(false))
            }
        })

        appScope.launch {
            // The launch count is bumped on every main-process start, before the consent check.
            incrementLaunchCount(dataStoreManager)
            // A returning user with saved consent goes straight to xUidManager.init; a first run
            // takes the else branch.
            if (readPrivacyAgreed(dataStoreManager)) {
                xUidManager.init()
            } else {
                // 首次启动：等用户在 LoginActivity 同意协议后再初始化
                dataStoreManager.getBoolean("privacy_agreed").first { it }
                // first { it } suspends until the stored privacy_agreed flag becomes true, and
                // only then does agreeAndInit run. If consent never comes, the coroutine stays
                // suspended and nothing below starts.
                xUidManager.agreeAndInit()
            }
            // Both branches reach this only after consent and after the device-id manager has
            // started, which the upload factory, push init and channel report all receive or read.
            initAfterPrivacyAgreed()
        }
    }

    private suspend fun initAfterPrivacyAgreed() {
        LogModule.Lifecycle.info("DalraVexApplication: 隐私协议已同意，初始化 SDK", true)
        // One factory supplies both the upload parameters and the upload policy below, so log
        // upload reads user, network, time and device-id data from the same source.
        val uploadConfig = CreateGlobalFactory(this, userLocalDataSource, networkUtil, ntpTimeManager, xUidManager, okHttpClient)
        XlogManager.init(this, LogConfig().apply {
            paramsProvider = uploadConfig.getParamsProvider()
            policy = XlogUploadPolicy(this@DalraVexApplication, uploadConfig)
            uploadEnabled = true
        })
        // The signature factory is set before the first update, which fetches the common and
        // Android config groups.
        ConfigureCenter.getInstance().init(this, createSignatureFactory)
        // 拉取 App 读取的配置组（缓存先行，再与服务端比对版本）
        ConfigureCenter.getInstance().update(this, ConfigNamespace.CommonNamespace.name, ConfigNamespace.AndroidNamespace.name)
        // Tracing reads its request parameters from the injected provider.
        TraceApi.getInstance().setup(this, TraceConfig(this, requestParamProvider))
        PushServiceUtil.init2(this, debugManager, xUidManager, userLocalDataSource)
        wifiOperatorManager.registerNetworkListener()
        IPV6Cache.init()
        QqShareUtils.init(this, QQ_APP_ID)
        XhsShareUtils.init(this, XHS_APP_KEY)
        // This is the last step, so a failure here skips nothing else and is only logged.
        runCatching {
            // The dependencies are passed as a lambda, so the device id and channel are read when
            // the repository calls it, not here.
            analyticsRepository.reportChannelDeviceWithRetry({
                // hasChannel is true for any non-empty channel string read from the APK.
                AnalyticsDependencies(deviceId = xUidManager.getXuid2(), hasChannel = getCurrentChannel().isNotEmpty())
            })
        }.onFailure { LogModule.Lifecycle.error("DalraVexApplication: 渠道设备上报失败 $it", true) }
    }

    /** 当前安装包的渠道号 */
    fun getCurrentChannel(): String = BaseDeviceUtil.getChannelInApk(this)

    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        private const val XHS_APP_KEY = "YOUR_XHS_APP_KEY"

        // The weak reference lets a destroyed MainActivity be garbage-collected. It is null until
        // setMainActivity is first called.
        private var mainActivityRef: WeakReference<MainActivity>? = null

        /** 当前存活的 MainActivity（不持有强引用） */
        val mainActivity: MainActivity?
            get() = mainActivityRef?.get()

        fun setMainActivity(activity: MainActivity) {
            // Replaces any earlier reference. There is no clearing call, so a destroyed activity
            // reads as null only once it has been collected.
            mainActivityRef = WeakReference(activity)
        }
    }
}

/**
 * Entry point of the app-wide component: fills the injected fields of [DalraVexApplication].
 */
interface SingletonEntryPoint {
    fun inject(application: DalraVexApplication)
}
