/*
 * Callable from Java as a static method; each report becomes one PubSubLogger.logInfo call at
 * level ERROR.
 */
package report

import pubsub.bridge.PubSubLogger

/**
 * Error reports of the pub/sub SDK. The collection service is not part of this app; the report
 * goes to the pub/sub log as an ERROR line under its category.
 */
object XDCSCollectUtil {
    @JvmStatic
    fun reportErrorToXdcs(category: String, message: String) {
        PubSubLogger.logInfo(category, "XDCS", "ERROR", "", message)
    }
}
