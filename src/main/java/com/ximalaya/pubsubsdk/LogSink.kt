/*
 * Forwards log events into PubSubLogger, choosing the error or the info channel by whether a
 * throwable is present.
 */
package com.ximalaya.pubsubsdk

import android.text.TextUtils
import logging.LogListener
import pubsub.bridge.PubSubLogger

class LogSink : LogListener {
    override fun log(
        biz: String?,
        subSystem: String?,
        category: String?,
        level: String?,
        msg: String?,
        throwable: Throwable?
    ) {
        // Events whose biz is null or empty are dropped, so the later biz!! assertions cannot
        // throw.
        if (TextUtils.isEmpty(biz)) return
        throwable?.let {
            PubSubLogger
                .logError(biz!!, subSystem, category, level, msg, throwable)
        } ?: let {
            PubSubLogger.logInfo(biz!!, subSystem, category, level, msg)
        }
    }
}
