/*
 * Fetches the socket addresses for a user over HTTP on the IO dispatcher. Every outcome is
 * returned as a RequestResult instead of being thrown. The URL is read from PubSubEnvConfig on
 * each call, so a changed server URL takes effect on the next login. One OkHttpClient, built with
 * the lazy singleton, serves every call.
 */
package loginapi

import android.content.Context
import com.ximalaya.pubsubsdk.http.AddressInfo
import com.ximalaya.pubsubsdk.http.LoginResponse
import com.ximalaya.pubsubsdk.http.RequestResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import pubsub.bridge.PubSubLogger
import pubsubenv.PubSubEnvConfig
import java.util.concurrent.TimeUnit

/**
 * Address login of the pub/sub service: GET [PubSubEnvConfig.loginUrl]?appId=…&userId=… (with the
 * login's cookie when it has one) answers `{"code":0,"data":[{"host":…,"port":…}],"userId":…}`,
 * the socket addresses to connect to.
 */
class LoginRepository private constructor() {
    /**
     * Connecting waits up to 5 s and each read up to 10 s. A timeout surfaces as an exception and
     * ends in the catch below.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    suspend fun login(appId: String, userId: Long, cookie: String): RequestResult = withContext(Dispatchers.IO) {
        // With neither a server URL nor the system property set, the call fails with -1 before any
        // network work.
        val url = PubSubEnvConfig.loginUrl() ?: return@withContext RequestResult.Failure(-1, "No pub/sub server address set")
        PubSubLogger.logInfo("LoginRepository", "login", "INFO", "", "address login env=${PubSubEnvConfig.env} url=$url")
        val request = Request.Builder()
            .url(url.toHttpUrl().newBuilder().addQueryParameter("appId", appId).addQueryParameter("userId", userId.toString()).build())
            .apply { if (cookie.isNotEmpty()) header("Cookie", cookie) }
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext RequestResult.Failure(response.code, response.message)
                // A missing body becomes an empty text, which JSONObject rejects with a
                // JSONException; the catch below turns that into code -1.
                val json = JSONObject(response.body?.string().orEmpty())
                val code = json.optInt("code", -1)
                if (code != 0) return@withContext RequestResult.Failure(code, json.optString("msg"))
                val hosts = json.optJSONArray("data")?.let { list ->
                    (0 until list.length()).map { list.getJSONObject(it) }
                        .map { AddressInfo(it.optString("host").ifEmpty { null }, if (it.has("port")) it.getInt("port") else null) }
                }
                RequestResult.Success(LoginResponse(code, hosts, if (json.has("userId")) json.getLong("userId") else null))
            }
        } catch (e: Exception) {
            // Network errors, timeouts and malformed JSON all end here as Failure(-1, the
            // exception's text).
            RequestResult.Failure(-1, e.toString())
        }
    }

    companion object {
        private val instance by lazy { LoginRepository() }

        @JvmStatic
        fun getInstance(context: Context): LoginRepository = instance
    }
}
