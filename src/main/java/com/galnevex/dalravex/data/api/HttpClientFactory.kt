/*
 * Builds the app's Ktor HttpClient on the OkHttp engine from injected collaborators.
 * createHttpClient creates one Json configuration and hands it, with this factory, to
 * configureClient. configureClient installs timeouts, logging, JSON content negotiation, default
 * headers and four interceptor plugins, then configures the engine. Each install helper copies one
 * injected interceptor into its plugin's configuration holder, so the plugins use the factory's
 * own instances.
 */
package com.galnevex.dalravex.data.api

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import userdata.UserLocalDataSource
import java.util.concurrent.TimeUnit

/**
 * HttpClient Factory with XuidInterceptor Auto Management
 */
class HttpClientFactory(
    private val userLocalDataSource: UserLocalDataSource,
    private val okHttpClientFactory: OkHttpClientProvider,
    private val httpStatusInterceptor: HttpStatusInterceptor,
    private val ipInterceptor: NetworkInfoProvider,
    private val xuidInterceptor: XuidInterceptor,
    private val channelInterceptor: ChannelInterceptor
) {

    /**
     * Configure JSON serialization
     */
    private fun configureJson(): Json = Json {
        // Response fields without a matching property are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        prettyPrint = false
        // A null or unknown enum value for a property that has a default is replaced by that
        // default rather than throwing.
        coerceInputValues = true
        explicitNulls = true
    }

    /**
     * Get auth token (blocking)
     */
    private fun getAuthToken(): String {
        // Blocks the calling thread until the token flow emits its first value, and returns that
        // value.
        return runBlocking {
            userLocalDataSource.tokenFlow.first()
        }
    }


    /**
     * Create configured HttpClient
     */
    fun createHttpClient(): HttpClient {
        val json = configureJson()
        // HttpClient(OkHttp) runs this block once while building the client, so every plugin and
        // the engine are configured before the first request.
        return HttpClient(OkHttp) {
            configureClient(json, this@HttpClientFactory, this)
        }
    }

    private fun configureClient(json: Json, holder: HttpClientFactory, clientConfig: HttpClientConfig<OkHttpConfig>) {
        // Configure timeouts
        clientConfig.install(HttpTimeout) {
            configureTimeout(this)
        }

        // Configure logging
        clientConfig.install(Logging) {
            configureLogging(this)
        }

        // Configure content negotiation
        clientConfig.install(ContentNegotiation) {
            configureContentNegotiation(json, this)
        }

        // Configure default request
        clientConfig.install(DefaultRequest) {
            configureDefaultRequest(holder, this)
        }

        // Install interceptor plugins
        clientConfig.install(HttpStatusInterceptor) {
            installHttpStatusInterceptor(holder, this)
        }

        clientConfig.install(IpInterceptorPlugin) {
            installIpInterceptor(holder, this)
        }

        clientConfig.install(XuidInterceptorPlugin) {
            installXuidInterceptor(holder, this)
        }

        clientConfig.install(ChannelInterceptorPlugin) {
            installChannelInterceptor(holder, this)
        }

        // Configure OkHttp engine
        clientConfig.engine {
            configureEngine(holder, this)
        }
    }

    private fun installChannelInterceptor(holder: HttpClientFactory, config: ChannelInterceptorHolder) {
        config.interceptor = holder.channelInterceptor
    }

    private fun configureTimeout(timeoutConfig: HttpTimeoutConfig) {
        // Allows 15 s to connect, 30 s for the whole request and 15 s of socket inactivity, each
        // given in milliseconds.
        timeoutConfig.connectTimeoutMillis = 15000L
        timeoutConfig.requestTimeoutMillis = 30000L
        timeoutConfig.socketTimeoutMillis = 15000L
    }

    private fun configureEngine(holder: HttpClientFactory, engineConfig: OkHttpConfig) {
        // The OkHttp engine applies this block to a builder derived from the preconfigured client.
        // The connection pool set here therefore replaces the provider's pool in the client Ktor
        // actually uses.
        engineConfig.config {
            configureConnectionPool(this)
        }
        engineConfig.preconfigured = holder.okHttpClientFactory.getClient()
    }

    private fun configureConnectionPool(builder: OkHttpClient.Builder) {
        builder.connectionPool(
            ConnectionPool(
                maxIdleConnections = 100,
                keepAliveDuration = 30,
                timeUnit = TimeUnit.SECONDS
            )
        )
    }

    private fun configureLogging(loggingConfig: io.ktor.client.plugins.logging.LoggingConfig) {
        loggingConfig.logger = io.ktor.client.plugins.logging.Logger.DEFAULT
        // ALL logs request and response headers and bodies; the sanitizer below masks the
        // Authorization header value so the bearer token is not written to the log.
        loggingConfig.level = io.ktor.client.plugins.logging.LogLevel.ALL
        loggingConfig.sanitizeHeader { header -> header.equals(HttpHeaders.Authorization, ignoreCase = true) }
    }

    private fun configureContentNegotiation(json: Json, contentNegotiationConfig: io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig) {
        contentNegotiationConfig.json(json)
    }

    private fun configureDefaultRequest(holder: HttpClientFactory, requestBuilder: io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder) {
        requestBuilder.headers {
            configureHeaders(holder, this)
        }
    }

    private fun configureHeaders(holder: HttpClientFactory, headers: io.ktor.http.HeadersBuilder) {
        headers.append(HttpHeaders.ContentType, "application/json")
        headers.append(HttpHeaders.Accept, "application/json")
        // X-App-Version is a fixed literal rather than a value read from build configuration.
        headers.append("X-App-Version", "1.2.2")
        headers.append("X-Platform", "Android")

        // Add auth token
        holder.getAuthToken().let { token ->
            if (token.isNotEmpty()) {
                headers.append(HttpHeaders.Authorization, "Bearer $token")
            }
        }
    }

    // Interceptor installation methods
    private fun installHttpStatusInterceptor(holder: HttpClientFactory, statusConfig: HttpStatusInterceptor.Builder) {
        statusConfig.interceptor = holder.httpStatusInterceptor
    }

    private fun installIpInterceptor(holder: HttpClientFactory, ipConfig: NetworkInfoProviderHolder) {
        ipConfig.interceptor = holder.ipInterceptor
    }

    private fun installXuidInterceptor(holder: HttpClientFactory, xuidConfig: XuidInterceptorHolder) {
        xuidConfig.interceptor = holder.xuidInterceptor
    }
}
