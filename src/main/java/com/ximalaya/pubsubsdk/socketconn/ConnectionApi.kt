/*
 * Turns callback-based sends on a StreamOptions connection into suspend functions that each return
 * a RequestResult. Each send passes a ResponseCallback whose success, failure or timeout branch
 * resumes the suspended coroutine exactly once. Success paths that need the reply's content move
 * onto the shared scope and call decodeByteData, which unzips gzipped payloads and finds a Wire
 * adapter by message name. Decoding needs MessageAdapters to have been filled by registerAll
 * first; with no adapter for a name, decoding yields null and the caller reports failure. The
 * login request is wrapped by MessageWrapper under its class name, the same key format
 * MessageAdapters uses.
 */
package com.ximalaya.pubsubsdk.socketconn

import XMC.Base.Interface.UserLoginRsp
import XMC.Base.Model.UserJoinErrorCode
import com.squareup.wire.Message
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import pubsub.bridge.GzipUtils
import pubsub.bridge.SubscribeRequestFactory
import connection.StreamOptions
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n3.ResponseCallback
import logrecord.LogRecord
import t3.SendConfig

object ConnectionApi {
    /**
     * SupervisorJob keeps one failed decode coroutine from cancelling the others; nothing in this
     * object cancels the scope.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Used where only the outcome matters: the reply body is ignored and any reply becomes
     * Success(true), while null error texts get fixed fallback strings.
     */
    class RequestCallback(private val continuation: Continuation<RequestResult>) : ResponseCallback {

        override fun onSuccess(respMessage: LogRecord?) {
            continuation.resume(RequestResult.Success(true))
        }

        override fun onFailure(errorCode: Int, errorMessage: String?) {
            continuation.resume(RequestResult.Failure(errorCode, errorMessage ?: "GetLocalError"))
        }

        override fun onTimeout(code: Int, message: String?) {
            continuation.resume(RequestResult.Failure(code, message ?: "GetSendTimeOut"))
        }
    }

    /**
     * Returns null when no adapter is registered under messageName; exceptions from unzipping or
     * decoding propagate, and every caller here wraps the call in runCatching.
     */
    suspend fun decodeByteData(byteData: LogRecord): Message<*, *>? = withContext(Dispatchers.IO) {
        val data = if (GzipUtils.isGzipped(byteData)) {
            GzipUtils.unzip(byteData.contentData)
        } else {
            byteData.contentData
        }

        MessageAdapters.findAdapter(byteData.messageName)
            ?.let { MessageAdapters.decode(it, data) }
    }


    /**
     * Succeeds only when the reply decodes to UserLoginRsp and its code equals
     * UserJoinErrorCode.SUCCESS.value; a missing code, any other code, or a reply of another type
     * or that fails to decode all give Failure.
     */
    suspend fun doJoinProcess(options: StreamOptions, info: RtcLoginInfo): RequestResult =
        suspendCoroutine { continuation ->
            // 构建请求
            val request = SubscribeRequestFactory.buildLoginRequest(info)

            val byteData = MessageWrapper.toRequest(request).apply {
                urgent = true
                priority = 3
            }
            options.sendRequest(byteData, object : ResponseCallback {
                override fun onSuccess(respMessage: LogRecord?) {
                    // decodeByteData suspends, so it runs in a coroutine on scope rather than in
                    // the callback, and the continuation is resumed from there.
                    scope.launch {
                        // runCatching turns a decode exception into null, and a null respMessage
                        // also gives null, so both land in the decode-failure branch.
                        val decodeMessage = runCatching { respMessage?.let { decodeByteData(it) } }.getOrNull()
                        if (decodeMessage is UserLoginRsp) {
                            val errorCode = decodeMessage.code
                            // A reply with a null code reports Failure(-1, msg); any other
                            // non-success code is passed through with the server's msg, for
                            // example code 7 gives Failure(7, msg).
                            if (errorCode == null || errorCode != UserJoinErrorCode.SUCCESS.value) {
                                continuation.resume(
                                    RequestResult.Failure(
                                        errorCode ?: -1, decodeMessage.msg
                                    )
                                )
                                // Without this return the code would fall through to the Success
                                // resume, and resuming a continuation twice throws
                                // IllegalStateException.
                                return@launch
                            }
                            continuation.resume(RequestResult.Success(true))
                        } else {
                            continuation.resume(RequestResult.Failure(-1, "Failed to decode message"))
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    continuation.resume(
                        RequestResult.Failure(
                            errorCode, errorMessage ?: "GetLocalError"
                        )
                    )
                }

                override fun onTimeout(code: Int, message: String?) {
                    continuation.resume(RequestResult.Failure(code, message ?: "GetSendTimeOut"))
                }
            })
        }

    /**
     * Fire-and-confirm send: any successful reply resolves to Success(true) without being decoded.
     */
    suspend fun sendRequest(options: StreamOptions, byteData: LogRecord): RequestResult =
        suspendCoroutine { continuation ->
            options.sendRequest(
                byteData, RequestCallback(continuation)
            )
        }

    /**
     * Like the login flow but accepts any reply type that has a registered adapter, returning the
     * decoded Wire message itself as the Success payload.
     */
    suspend fun sendIMRequest(options: StreamOptions, byteData: LogRecord): RequestResult =
        suspendCoroutine { continuation ->
            options.sendRequest(byteData, object : ResponseCallback {
                override fun onTimeout(code: Int, message: String?) {
                    continuation.resume(RequestResult.Failure(code, message ?: "GetSendTimeOut"))
                }

                override fun onSuccess(respMessage: LogRecord?) {
                    scope.launch {
                        val decodeMessage = runCatching { respMessage?.let { decodeByteData(it) } }.getOrNull()
                        if (decodeMessage != null) {
                            continuation.resume(RequestResult.Success(decodeMessage))
                        } else {
                            continuation.resume(RequestResult.Failure(-1, "Failed to decode message"))
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    continuation.resume(
                        RequestResult.Failure(
                            errorCode, errorMessage ?: "GetLocalError"
                        )
                    )
                }
            })
        }

    /**
     * Returns the raw LogRecord reply with no decoding. The timeout is floored at 5000, so passing
     * 2000 gives 5000 while 8000 stays 8000; the other SendConfig values are fixed.
     */
    suspend fun sendIMRequestWithoutDecode(
        options: StreamOptions,
        byteData: LogRecord,
        timeout: Int
    ): RequestResult =
        suspendCoroutine { continuation ->
            options.sendRequestWithConfig(
                byteData,
                SendConfig(
                    queueSize = 0,
                    isActiveSend = false,
                    priority = 3,
                    timeout = max(5000, timeout).toLong(),
                    expireTime = 3000
                ),
                object : ResponseCallback {
                    override fun onSuccess(respMessage: LogRecord?) {
                        scope.launch {
                            // A null reply is the only failure on this success path and reuses the
                            // decode-failure text.
                            if (respMessage != null) {
                                continuation.resume(RequestResult.Success(respMessage))
                            } else {
                                continuation.resume(
                                    RequestResult.Failure(-1, "Failed to decode message")
                                )
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String?) {
                        continuation.resume(
                            RequestResult.Failure(
                                errorCode, errorMessage ?: "GetLocalError"
                            )
                        )
                    }

                    override fun onTimeout(code: Int, message: String?) {
                        continuation.resume(RequestResult.Failure(code, message ?: "GetSendTimeOut"))
                    }
                })
        }
}
