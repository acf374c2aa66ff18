/*
 * Hilt module that registers app-wide singletons in SingletonComponent, so each provider below
 * runs at most once per application and every injection site shares its result. Dagger orders
 * construction by parameters, not by declaration order. provideJson feeds DataStoreManager, which
 * feeds DebugManager and UserLocalDataSourceImpl. UserLocalDataSource in turn feeds CookieManager,
 * PubSubManager and NetworkInitializer. NtpTimeManager, NetworkUtil and OkHttpClient come from
 * NetworkModule, so the two modules resolve as one graph.
 */
package app.di

import android.content.Context
import app.crash.CrashHandler
import app.metrics.WeChatConfig
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.message.repository.MessageRepositoryCallback
import com.galnevex.dalravex.data.message.repository.RepositoryHolder
import com.galnevex.dalravex.data.setting.source.SettingDataSource
import com.galnevex.dalravex.data.user.source.local.UserLocalDataSourceImpl
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.crash.AnrDetector
import com.galnevex.dalravex.utils.log.LogManager2
import com.galnevex.dalravex.utils.net.CookieManager
import com.galnevex.dalravex.utils.net.NetworkInitializer
import com.galnevex.dalravex.utils.net.NetworkInfoProvider as NetworkUtil
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import userdata.UserLocalDataSource

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideWxApi(): WeChatConfig = WeChatConfig("YOUR_WECHAT_APP_ID")

    // 其他全局单例可在此统一注册
    @Provides
    @Singleton
    fun provideAnrDetector(@ApplicationContext context: Context): AnrDetector {
        return AnrDetector(context)
    }

    /**
     * Building CookieManager first builds DebugManager, UserLocalDataSource and NetworkUtil, along
     * with their own dependencies such as DataStoreManager and NtpTimeManager.
     */
    @Provides
    @Singleton
    fun provideCookieManager(
        @ApplicationContext context: Context,
        debugManager: DebugManager,
        xUidManager: XuidManager,
        userLocalDataSource: UserLocalDataSource,
        settingLocalDataSource: SettingDataSource,
        networkUtil: NetworkUtil,
    ): CookieManager {
        return CookieManager(context, debugManager,xUidManager,userLocalDataSource,settingLocalDataSource,networkUtil)
    }

    /**
     * Despite the provider name, the binding is for CrashHandler; Dagger matches by return type,
     * so every CrashHandler injection receives this one instance.
     */
    @Provides
    @Singleton
    fun provideSessionManager(
        @ApplicationContext context: Context,
        ntpTimeManager: NtpTimeManager,
        xUidManager: XuidManager
    ): CrashHandler {
        return CrashHandler(context,ntpTimeManager,xUidManager)
    }

    @Provides
    @Singleton
    fun provideDataStoreManager(
        @ApplicationContext context: Context,
        json: Json
    ): DataStoreManager {
        return DataStoreManager(context, json)
    }

    @Provides
    @Singleton
    fun provideDebugManager(
        @ApplicationContext context: Context,
        dataStoreManager: DataStoreManager
    ): DebugManager {
        return DebugManager(context, dataStoreManager)
    }

    /**
     * This is the only Json bound in the graph and DataStoreManager receives it, so changing a
     * flag here changes the behaviour of DataStoreManager and of everything built on it.
     */
    @Provides
    @Singleton
    fun provideJson(): Json {
        return Json {
            // 核心配置：忽略无法识别的字段
            ignoreUnknownKeys = true

            // 关键配置：强制序列化/反序列化所有字段
            encodeDefaults = true  // 必须 true，否则默认值字段会被跳过
            explicitNulls = true   // 空字段也序列化为 null

            // 可选配置（根据需求调整）
            isLenient = true       // 容错模式（应对非标准 JSON）
            prettyPrint = false     // 生产环境禁用，调试时可打开
        }
    }

    // 提供日志管理器（App 范围单例）
    @Provides
    @Singleton
    fun provideLogger(ntpTimeManager: NtpTimeManager): LogManager2 {
        return LogManager2(ntpTimeManager)
    }

    /**
     * MessageRepositoryCallback is bound to a RepositoryHolder created without arguments, and
     * UserLocalDataSourceImpl receives this same singleton instance.
     */
    @Provides
    @Singleton
    fun provideMessageRepository(): MessageRepositoryCallback {
        return RepositoryHolder()
    }

    // 提供 PubSubManager 实例
    @Provides
    @Singleton // 单例：PubSubManager 全局唯一，避免重复初始化
    fun providePubSubManager(
        @ApplicationContext context: Context,
        userLocalDataSource: UserLocalDataSource,
        xUidManager: XuidManager,
        networkUtil: NetworkUtil,
        debugManager: DebugManager
    ): PubSubManager {
        return PubSubManager(
            context = context,
            userLocalDataSource = userLocalDataSource,
            xUidManager = xUidManager,
            networkUtil = networkUtil,
            debugManager = debugManager
        )
    }

    @Provides
    @Singleton
    fun provideUserLocalDataSource(
        dataStoreManager: DataStoreManager,
        ntpTimeManager: NtpTimeManager,
        messageRepositoryProxy: MessageRepositoryCallback,
    ): UserLocalDataSource = UserLocalDataSourceImpl(dataStoreManager,ntpTimeManager,messageRepositoryProxy)

    /**
     * The OkHttpClient here is the NetworkModule singleton that OkHttpClientProvider builds, so
     * NetworkInitializer shares one client with every other OkHttpClient consumer.
     */
    @Provides
    @Singleton
    fun provideNetworkRequester(
        @ApplicationContext context: Context,
        client: OkHttpClient,
        userLocalDataSource: UserLocalDataSource
    ): NetworkInitializer {
        return NetworkInitializer(context, client,userLocalDataSource)
    }
}
