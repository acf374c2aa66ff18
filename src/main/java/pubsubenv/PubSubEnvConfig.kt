/*
 * Keeps the environment number and an optional server URL in volatile fields, so a change made on
 * one thread is seen by the next login on another.
 */
package pubsubenv

/**
 * Where the pub/sub service is found. The app picks the environment (1 production, 4 test); both
 * use [serverUrl], the base URL (scheme://host:port, no trailing slash) of the HTTP server that
 * answers the address login ([loginUrl]) with the socket addresses. Unless set here it is the app's API
 * base URL, the one setting `dalravex.api.baseUrl` (see ApiService).
 */
object PubSubEnvConfig {
    @Volatile
    private var currentEnv = 1

    val env: Int
        get() = currentEnv

    @Volatile
    var serverUrl: String? = null

    @JvmStatic
    fun setEnv(env: Int) {
        currentEnv = env
    }

    fun loginUrl(): String? = (serverUrl ?: System.getProperty("dalravex.api.baseUrl"))?.let { "$it/pubsub/login" }
}
