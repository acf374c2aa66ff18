/*
 * A coroutine exception handler that records uncaught coroutine failures under the service's log
 * tag. It writes each failure to both the debug Logger and the PubSub error logger.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.ting.android.xmutil.Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import pubsub.bridge.PubSubLogger

class ExceptionLogger(private val service: XmPubSubService) : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // When the exception has no message, a fixed placeholder text is logged instead.
        Logger.d(service.getLogTag(), exception.message ?: "Unkown Error")
        // Passes both the exception's string form and the Throwable itself to the error logger.
        PubSubLogger.logError(
            service.getLogTag(),
            "CoroutineExceptionHandler",
            "error",
            "",
            exception.toString(),
            exception
        )
    }
}
