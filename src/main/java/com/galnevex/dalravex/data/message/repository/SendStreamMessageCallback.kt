/*
 * Listens to one streaming send request: it logs timing for the response and token milestones,
 * forwards each chunk to the repository, and hands success and failure off to coroutines launched
 * through the repository. onSuccess stores the server msgId and response time, which the later
 * chunk logs and the failure handler read. Failure code 1300 ends with session-expiry handling and
 * onFinalFailure, other codes go to handleSendFailure, and code 1200 also triggers
 * onSessionExpired first.
 */
package com.galnevex.dalravex.data.message.repository

import chat.StreamingChunkListener
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageChunk

internal class SendStreamMessageCallback(
    private val repository: MessageRepositoryImpl,
    private val startTime: Long,
    private val sessionId: String,
    private val localMsgId: Long,
    private val onError: (String) -> Unit,
    private val onSessionExpired: () -> Unit,
    private val onFinalFailure: () -> Unit,
    private val requestTag: String
) : StreamingChunkListener {

    // Read by the failure handler launched from onFailure
    internal var msgId: Long? = null
        /**
         * Only onSuccess assigns it, so it stays null when the request fails before any response
         * arrives.
         */
        private set
    /**
     * Both stay 0 until set; first-token latency is measured from responseTime, so it only means
     * something once onSuccess has run.
     */
    private var responseTime = 0L
    private var firstTokenTime = 0L

    override fun onRetry(retry: Int, maxRetry: Int) {
        repository.logMessageWithDefaults("超时重试中: ($retry/$maxRetry)")
    }

    override fun onChunk(streamChunkMessage: ChatMessageChunk, status: StreamingStatus) {
        when (status) {
            StreamingStatus.STARTED -> {
                firstTokenTime = repository.ntpTimeManager.currentTimeMillis()
                val duration = firstTokenTime - responseTime
                repository.logMessageWithDefaults(
                    "收到首 Token，距离 rsp 耗时(${duration}毫秒)",
                    msgId = firstTokenTime,
                )
            }

            // FULL and FINISHED both log time since the first token; other statuses log nothing
            // but still reach handleStreamingStatus below.
            StreamingStatus.FULL, StreamingStatus.FINISHED -> {
                val currentTime = repository.ntpTimeManager.currentTimeMillis()
                val duration = currentTime - firstTokenTime
                repository.logMessageWithDefaults(
                    "收到完整 Token，距离首 Token 耗时(${duration}毫秒)",
                    msgId = currentTime,
                )
            }

            else -> {}
        }
        repository.handleStreamingStatus(status, streamChunkMessage, sessionId)
    }

    override fun onSuccess(message: ChatMessage) {
        msgId = message.msgId
        responseTime = repository.ntpTimeManager.currentTimeMillis()
        val duration = responseTime - startTime
        repository.logMessageWithDefaults("请求成功，rsp 响应耗时(${duration}毫秒)", msgId = responseTime)
        // Saving the message and refreshing the session are launched as two separate coroutines.
        repository.launchWithScope {
            saveSuccessMessage(repository, sessionId, localMsgId, message)
        }
        repository.launchWithScope {
            refreshSessionAfterSuccess(repository, sessionId)
        }
    }

    override fun onFailure(code: Int, errMsg: String, isRequestError: Boolean) {
        // 详细日志
        if (isRequestError) {
            repository.logMessageWithDefaults("请求 req 失败($code): $errMsg")
        } else {
            repository.logMessageWithDefaults("请求失败($code): $errMsg")
        }
        onError(errMsg)
        // 1200 does not return, so after onSessionExpired the normal failure handling below still
        // runs.
        if (code == 1200) {
            onSessionExpired()
        }
        // 1300 skips handleSendFailure and finishes with onFinalFailure after flushing pending
        // callbacks.
        if (code == 1300) {
            repository.launchWithScope {
                handleSessionExpired(repository, sessionId, localMsgId)
            }
            repository.flushPendingCallbacksDelegate(sessionId)
            onFinalFailure()
            return
        }
        repository.launchWithScope {
            // Passing this callback lets the handler read msgId, and request-side errors turn on
            // usePreRefresh.
            handleSendFailure(
                usePreRefresh = isRequestError,
                callback = this@SendStreamMessageCallback,
                _requestTag = requestTag,
                repository = repository,
                _sessionId = sessionId,
                _errMsg = errMsg,
                _localMsgId = localMsgId
            )
        }
        repository.flushPendingCallbacksDelegate(sessionId)
    }
}
