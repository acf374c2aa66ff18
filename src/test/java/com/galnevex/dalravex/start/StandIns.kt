/*
 * Lazily starts ApiServer and a PubSubServer sharing its state, each on a port from a system
 * property or on a free port (0), then publishes the API base URL as a system property; start()
 * forces this, and pubSub is unset until then.
 */
package com.galnevex.dalravex.start

import com.galnevex.dalravex.data.api.ApiService
import stubs.server.ApiServer
import stubs.server.PubSubServer

/**
 * Starts the stand-in servers (stubs/server) once per JVM on 127.0.0.1 and points the app's one address
 * setting (ApiService.BASE_URL_PROPERTY) at them, before the app starts.
 */
object StandIns {
    val api: ApiServer by lazy {
        ApiServer().also { server ->
            server.start(System.getProperty("stubs.server.port")?.toInt() ?: 0)
            pubSub = PubSubServer(server.state).also { it.start(System.getProperty("stubs.pubsub.port")?.toInt() ?: 0) }
            System.setProperty(ApiService.BASE_URL_PROPERTY, server.baseUrl)
        }
    }

    /** The pub/sub stand-in that [api] started. */
    lateinit var pubSub: PubSubServer
        private set

    fun start(): ApiServer = api
}
