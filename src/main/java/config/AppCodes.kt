/*
 * Kotlin object whose @JvmStatic functions let Java call, for example, AppCodes.appName() without
 * going through INSTANCE.
 */
package config

/**
 * Fixed values of the pub/sub connection: its name in logs and thread names, and the heartbeat
 * interval bounds in seconds.
 */
object AppCodes {
    /**
     * Each function returns a constant; nothing here checks a requested interval against these
     * bounds.
     */
    @JvmStatic
    fun appName() = "XmPubSub"

    /** Shortest heartbeat interval a login may ask for. */
    @JvmStatic
    fun hbMinInterval() = 30

    /** Interval used when a login asks for none (same as the heartbeat module's 270 000 ms). */
    @JvmStatic
    fun hbDefaultInterval() = 270
}
