package config

/** Defaults of the pub/sub login request. */
object PubSubConfig {
    /** Heartbeat interval (seconds) announced in UserLoginReq when the login gives none. */
    @JvmStatic
    fun getDefaultHbInterval() = AppCodes.hbDefaultInterval()
}
