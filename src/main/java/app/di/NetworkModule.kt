/*
 * Binds the network-layer singletons: connectivity info, NTP time, Wi-Fi operator handling, the
 * channel and xuid providers behind the request interceptors, the shared OkHttp and Ktor clients,
 * and ConfigSignatureFactory. Interceptors depend on the small ChannelProvider and XuidProvider
 * interfaces. Their private implementations read the channel and the xuid on every call rather
 * than capturing them once. Several bindings here, such as NtpTimeManager and NetworkUtil, are
 * also consumed by AppModule.
 */
package app.di

import android.content.Context
import app.sync.ConfigSignatureFactory
import com.galnevex.dalravex.data.api.ChannelInterceptor
import com.galnevex.dalravex.data.api.ChannelProvider
import com.galnevex.dalravex.data.api.HttpClientFactory
import com.galnevex.dalravex.data.api.HttpStatusInterceptor
import com.galnevex.dalravex.data.api.NetworkInfoProvider
import com.galnevex.dalravex.data.api.OkHttpClientProvider
import com.galnevex.dalravex.data.api.XuidInterceptor
import com.galnevex.dalravex.data.api.XuidProvider
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.CookieManager
import com.galnevex.dalravex.utils.net.NetworkInfoProvider as NetworkUtil
import com.galnevex.dalravex.utils.net.WifiOperatorManager
import com.galnevex.dalravex.utils.net.WifiOperatorManagerProxy
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Singleton
import okhttp3.OkHttpClient
import userdata.UserLocalDataSource

// 网络模块
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    // 提供 NetworkUtil 单例
    @Provides
    @Singleton
    fun provideNetworkUtil(
        @ApplicationContext context: Context,
        wifiOperatorManagerProxy: WifiOperatorManagerProxy
    ): NetworkUtil {
        return NetworkUtil(context, wifiOperatorManagerProxy)
    }

    @Provides
    @Singleton
    fun provideNtpTimeManager(@ApplicationContext context: Context): NtpTimeManager {
        return NtpTimeManager(context)
    }

    /**
     * NetworkUtil and WifiOperatorManager both receive the same singleton from
     * provideWifiOperatorProxy. As a result, NetworkUtil depends only on that argument-free proxy
     * and not on WifiOperatorManager or the ApiService it requires.
     */
    @Provides
    @Singleton
    fun provideWifiOperatorManager(
        @ApplicationContext context: Context,
        wifiOperatorManagerProxy: WifiOperatorManagerProxy,
        ntpTimeManager: NtpTimeManager,
        apiService: com.galnevex.dalravex.data.api.ApiService
    ): WifiOperatorManager {
        return WifiOperatorManager(context, wifiOperatorManagerProxy,ntpTimeManager,apiService)
    }

    @Provides
    @Singleton
    fun provideWifiOperatorProxy() = WifiOperatorManagerProxy()

    // 提供 ChannelProvider 单例（供拦截器注入）
    @Provides
    @Singleton
    fun provideChannelProvider(@ApplicationContext context: Context): ChannelProvider {
        return ChannelProviderImpl(context)
    }

    // ChannelProvider 实现类（静态内部类，避免持有外部类引用）
    private class ChannelProviderImpl(private val context: Context) : ChannelProvider {
        /**
         * Any exception, including a failed cast when the application is not DalraVexApplication,
         * yields "official". getChannel therefore never throws.
         */
        override fun getChannel(): String {
            // The application is looked up on each call, so callers see whatever getCurrentChannel
            // returns at that moment, not a value fixed when this singleton was created.
            return try {
                (context.applicationContext as com.galnevex.dalravex.DalraVexApplication).getCurrentChannel()
            } catch (e: Exception) {
                LogModule.Network.debug("ChannelProvider" + e.message)
                "official"  // 降级方案
            }
        }
    }

    // 提供 XuidProvider 单例（供拦截器注入）
    @Provides
    @Singleton
    fun provideXUidProvider(xUidManager: XuidManager): XuidProvider {
        return XUidProviderImpl(xUidManager)
    }

    // XuidProvider 实现类（静态内部类，避免持有外部类引用）
    private class XUidProviderImpl(private val xUidManager: XuidManager) : XuidProvider {
        override fun getXuid(): String {
            // Delegates on every call, so a changed value in XuidManager shows up on the next
            // getXuid call without rebuilding XuidInterceptor.
            return xUidManager.getXuid2()
        }
    }

    // 提供 XuidInterceptor 单例（通过 XuidProvider 依赖倒置）
    @Provides
    @Singleton
    fun provideXUidInterceptor(
        xuidProvider: XuidProvider
    ): XuidInterceptor {
        return XuidInterceptor(xuidProvider)
    }

    /**
     * OkHttpClientProvider decides the client's configuration. The singleton scope caches the
     * result, so NetworkInitializer and every other consumer share one instance and its connection
     * pool.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(okHttpClientFactory: OkHttpClientProvider): OkHttpClient {
        return okHttpClientFactory.getClient()
    }

    // 提供 ChannelInterceptor（依赖 ChannelProvider）
    @Provides
    @Singleton
    fun provideApiClient(channelProvider: ChannelProvider): ChannelInterceptor {
        return ChannelInterceptor(channelProvider)
    }

    // 提供 ConfigSignatureFactory
    @Provides
    @Singleton
    fun provideRequestHeaders(
        @ApplicationContext context: Context,
        cookieManager: CookieManager,
        xUidManager: XuidManager,
        userLocalDataSource: UserLocalDataSource
    ): ConfigSignatureFactory {
        return ConfigSignatureFactory(context,cookieManager,xUidManager,userLocalDataSource)
    }

    /**
     * The singleton scope makes createHttpClient run once, so all Ktor callers share a single
     * HttpClient.
     */
    @Provides
    @Singleton
    fun provideKtorClient(
        httpClientFactory: HttpClientFactory
    ): HttpClient {
        return httpClientFactory.createHttpClient()
    }

    @Provides
    @Singleton
    fun provideHttpStatusInterceptor(
        userLocalDataSource: UserLocalDataSource,
        @ApplicationContext context: Context
    ): HttpStatusInterceptor {
        return HttpStatusInterceptor(userLocalDataSource,context)
    }

    /**
     * Wraps the utils NetworkInfoProvider, imported as NetworkUtil, in the data.api class of the
     * same simple name; the import alias is what keeps the two types apart in this file.
     */
    @Provides
    @Singleton
    fun provideApiHelper(
        networkUtil: NetworkUtil,
    ): NetworkInfoProvider {
        return NetworkInfoProvider(
            networkUtil = networkUtil,
        )
    }
}
