/*
 * Sends a channel message over the service connection and reports the outcome through the callback
 * on the main thread. The offline state, an empty topic and an empty channel are checked in that
 * order, and each fails with its own request code. Otherwise the message is packed into a
 * LogRecord with topic and channel as UTF-8 headers and passed to ConnectionApi.sendRequest.
 */
package com.ximalaya.pubsubsdk

import android.text.TextUtils
import app.codes.RequestCodes
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.socketconn.ConnectionApi
import pubsubcallback.UnsubscribeCallback
import logrecord.LogRecord

internal suspend fun XmPubSubService.sendChannelMessage(
    message: ChannelMessage,
    callback: UnsubscribeCallback
) {
    logFor("sendChannelMessage:message=$message")

    if (isOfflineFor()) {
        runOnMainFor {
            callback.onFail(RequestCodes.instance.secondCode, "")
        }
        return
    }

    if (TextUtils.isEmpty(message.topic)) {
        runOnMainFor {
            callback.onFail(RequestCodes.instance.thirdCode, "")
        }
        return
    }

    if (TextUtils.isEmpty(message.channel)) {
        runOnMainFor {
            callback.onFail(RequestCodes.instance.fourthCode, "")
        }
        return
    }

    val logRecord = LogRecord()
    // A null message name is sent as an empty string.
    logRecord.messageName = message.messageName ?: ""
    logRecord.contentData = message.content
    logRecord.headers = mutableMapOf<String, ByteArray?>().apply {
        put("topic", (message.topic ?: "").toByteArray(Charsets.UTF_8))
        put("channel", (message.channel ?: "").toByteArray(Charsets.UTF_8))
    }
    // Throws NullPointerException if connection is null.
    val connection = this.connection!!
    val requestResult = ConnectionApi.sendRequest(connection, logRecord)
    if (requestResult is RequestResult.Success) {
        runOnMainFor {
            callback.onSuccess()
        }
    } else {
        runOnMainFor {
            // A result that is neither Success nor Failure is reported as code 0 with an empty
            // message.
            val errCode = if (requestResult is RequestResult.Failure) {
                requestResult.errCode
            } else {
                0
            }
            val errMessage = if (requestResult is RequestResult.Failure) {
                requestResult.errMessage
            } else {
                ""
            }
            callback.onFail(errCode, errMessage)
        }
    }
}
