/*
 * Sends streaming requests over a StreamOptions connection and routes their reply fragments into
 * sessions held by the shared StreamingMessageManager. sendData stamps a fresh request id and the
 * response_mode=streaming marker. startStream and the session retry callback instead send a
 * StreamResumeMessage under an existing id. All three paths go through sendRequestInternal. A
 * first streaming reply registers a session and goes to the listener's onData, while replies to
 * resume sends register a session only if none exists and then pass through accept as indexed
 * fragments. Each failure path reports to the listener first and then cleans up the session for
 * that request id.
 */
package com.ximalaya.pubsubsdk.stream

import XMC.PubSub.Interface.StreamResumeMessage
import callback.SendResultCallback
import com.ximalaya.pubsubsdk.socketconn.MessageWrapper
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import com.ximalaya.ting.android.xmutil.Logger
import pubsub.bridge.PubSubLogger
import connection.StreamOptions
import logrecord.LogRecord
import util.RequestIdGenerator

/**
 * IM流式服务实现类
 */
class XmIMStreamService(streamServiceConfig: XmIMStreamServiceConfig) : StreamClient {

    private val tag = "XmIMStreamService"
    /**
     * Obtained through getInstance, so sessions registered here live in that shared manager rather
     * than in this object.
     */
    private val sessionManager = StreamingMessageManager.getInstance()

    /**
     * Stays null until setOptions runs; while it is null, sends fail with -1002 and isDisconnected
     * reports true.
     */
    private var connection: StreamOptions? = null
    /**
     * Supplies retryCount, firstMsgTimeout and msgTimeout to every session registration; it can be
     * read from outside but only assigned inside the class.
     */
    var config: XmIMStreamServiceConfig = streamServiceConfig
        private set
    /**
     * 设置底层连接
     */
    override fun setOptions(options: StreamOptions) {
        // Replaces any previous connection; later sends and isDisconnected read this field at call
        // time.
        this.connection = options
    }

    /**
     * 清理指定请求的会话
     */
    override fun setTimeout(timeout: Long) {
        /**
         * 清理IM底层未清理的会话
         */
        sessionManager.cleanupSession(timeout)
    }

    /**
     * 按topic和channel清理会话
     */
    override fun setHeader(topic: String, channel: String) {
        /**
         * 清理IM底层未清理的会话
         */
        sessionManager.cleanupSessionsByTopicAndChannel(topic, channel)
    }

    /**
     * 发送并对响应流式输出注册(支持重试)
     */
    override fun sendData(
        byteMessage: LogRecord?,
        listener: StreamListener?
    ) {
        logInfo("sendIMStreamingRequest: ${byteMessage?.messageName}")
        // The connection is checked before the message, so -1002 wins even when byteMessage is
        // also null; the flag is false because no request id has been assigned yet.
        if (connection == null) {
            logInfo("sendIMStreamingRequest: mXmConnection is null")
            listener?.onError(-1002, "XmBaseConnection is null", false)
            return
        }

        if (byteMessage == null) {
            logInfo("sendIMStreamingRequest: byteMessage is null")
            listener?.onError(-1003, "IMByteMessage is null", false)
            return
        }

        // Any request id already on the message is overwritten, so resending the same LogRecord
        // through sendData starts under a new session key.
        byteMessage.requestId = RequestIdGenerator.nextId()
        val requestId = byteMessage.requestId
        // Existing externInfo entries are kept; only response_mode is added or overwritten, the
        // same key isStreamingMode later looks for on replies.
        if (byteMessage.externInfo == null) {
            byteMessage.externInfo = HashMap()
        }
        // The non-null assertion holds because the branch above has just filled a null map.
        byteMessage.externInfo!!["response_mode"] = "streaming".toByteArray()
        logInfo("sendIMStreamingRequest: requestId=$requestId, messageName=${byteMessage.messageName}")
        sendRequestInternal(byteMessage, listener)
    }

    /**
     * Resumes an existing stream: it keeps the caller's requestId instead of generating one, and
     * sends a StreamResumeMessage stamped with the current time rather than a business message.
     */
    override fun startStream(
        requestId: Long,
        header: MutableMap<String, ByteArray>?,
        listener: StreamListener?
    ) {
        logInfo("resumeIMStreamingRequest: requestId=$requestId, header=$header")
        if (connection == null) {
            logInfo("resumeIMStreamingRequest: mXmConnection is null")
            listener?.onError(-1002, "XmBaseConnection is null", false)
            return
        }
        val ts = System.currentTimeMillis()
        val messageName = StreamResumeMessage.Builder().ts(ts).build()
        val resumeRequest = MessageWrapper.toRequest(messageName)
        resumeRequest.requestId = requestId
        // A non-null header is used as the same map object and gains the response_mode entry, so
        // the caller sees that change; a null header yields a fresh LinkedHashMap.
        val extras = header ?: LinkedHashMap()
        resumeRequest.externInfo = extras
        extras["response_mode"] = "streaming".toByteArray()
        // isRetry is true, so the reply is handled as a continuation: a session is registered only
        // if missing, and the reply goes through accept as a fragment instead of straight to
        // onData.
        sendRequestInternal(resumeRequest, listener,true)
    }

    override fun release() {
        // Only the manager's sessions are cleared; connection and config stay set, so the instance
        // can still send afterwards.
        sessionManager.clearAllSessions()
    }

    /**
     * 内部请求封装（带重试功能业务不感知，透明传输）
     */
    private fun sendRequestInternal(byteMessage: LogRecord, listener: StreamListener?, isRetry: Boolean = false) {
        // isRetry defaults to false for first sends, while startStream and retryStreamingRequest
        // pass true, and that choice changes how a successful streaming reply is registered and
        // delivered.
        logInfo("sendStreamingRequest: requestId=${byteMessage.requestId} messageName=${byteMessage.messageName} externInfo=${byteMessage.externInfo}  isRetry=$isRetry")
        // 检查底层连接是否断开
        if (isDisconnected()) {
            logInfo("retryStreamingRequest: Connection is disconnected")
            // isSessionActive is read before cleanupSession, so the flag tells the listener
            // whether a session existed at the moment of failure; every error path below keeps
            // this order.
            listener?.onError(-1004, "Connection is disconnected",isSessionActive(byteMessage.requestId))
            // 清理会话
            sessionManager.cleanupSession(byteMessage.requestId)
            return
        }
        // The outcome arrives through SendResultCallback, either as onSuccess with the response or
        // through one of two error callbacks whose codes are passed on unchanged.
        connection?.sendMessage(byteMessage, object : SendResultCallback {
            override fun onSuccess(response: LogRecord?) {
                logInfo("sendStreamingRequest onSuccess: requestId=${byteMessage.requestId}, response=${response?.messageName}  externInfo=${response?.externInfo}")
                if (response != null) {
                    if (isStreamingMode(response)) {
                        val logRecord = byteMessage
                        // On a first send the session stores the original byteMessage as its
                        // request, and the first reply goes directly to onData rather than being
                        // added as a fragment.
                        if(!isRetry) {
                            // 注册新的会话
                            logInfo("sendStreamingRequest: Registering session for requestId=${logRecord.requestId}")
                            // The retryCallback captures this listener, so a retry started by the
                            // session manager reports to the same listener through
                            // retryStreamingRequest.
                            sessionManager.registerSession(
                                logRecord.requestId,
                                listener,
                                config.retryCount,
                                config.firstMsgTimeout,
                                config.msgTimeout,
                                logRecord,
                                retryCallback = { requestLog ->
                                    retryStreamingRequest(
                                        requestLog,
                                        listener
                                    )
                                })
                            // 通知调用方业务影响命令收到了响应
                            listener?.onData(response)
                        }else{
                            // 如果没有会话,自动注册
                            if (!sessionManager.hasSession(logRecord.requestId)) {
                                // On the resume path an existing session is kept rather than
                                // replaced; accept then adds the reply as a fragment, and its
                                // Boolean result is ignored.
                                sessionManager.registerSession(
                                    logRecord.requestId,
                                    listener,
                                    config.retryCount,
                                    config.firstMsgTimeout,
                                    config.msgTimeout,
                                    logRecord,
                                    retryCallback = { requestLog ->
                                        retryStreamingRequest(
                                            requestLog,
                                            listener
                                        )
                                    })
                            }
                            // 添加消息到会话
                            accept(response)
                        }
                    } else {
                        // 通知调用方响应错误
                        listener?.onError(
                            -1003,
                            "Response is not a streaming message",
                            isSessionActive(byteMessage.requestId)
                        )
                        // 清理会话
                        sessionManager.cleanupSession(byteMessage.requestId)
                        logInfo("sendStreamingRequest: Response is not a streaming message, requestId=${byteMessage.requestId}")
                    }
                } else {
                    // 通知调用方响应错误
                    listener?.onError(-1003, "Response is null", isSessionActive(byteMessage.requestId))
                    // 清理会话
                    sessionManager.cleanupSession(byteMessage.requestId)
                    logInfo("sendStreamingRequest: Response is null, requestId=${byteMessage.requestId}")
                }
            }

            // A local send failure forwards the connection's own code and message, then removes
            // the session.
            override fun onGetLocalError(err_code: Int, err_msg: String) {
                logInfo("sendStreamingRequest onGetLocalError: requestId=${byteMessage.requestId}, errCode=$err_code, errMsg=$err_msg")
                // 通知调用方错误
                listener?.onError(err_code, err_msg, isSessionActive(byteMessage.requestId))
                // 清理会话
                sessionManager.cleanupSession(byteMessage.requestId)
            }

            // A send timeout is handled the same way as a local error.
            override fun onGetSendTimeOut(err_code: Int, err_msg: String) {
                logInfo("sendStreamingRequest onGetSendTimeOut: requestId=${byteMessage.requestId}, errCode=$err_code, errMsg=$err_msg")
                // 通知调用方错误
                listener?.onError(err_code, err_msg, isSessionActive(byteMessage.requestId))
                // 清理会话
                sessionManager.cleanupSession(byteMessage.requestId)
            }
        })
    }

    /**
     * 重试流式请求,以恢复消息重新发送原请求
     */
    private fun retryStreamingRequest(originalMessage: LogRecord?, listener: StreamListener?) {
        logInfo("retryStreamingRequest: originalMessage=${originalMessage?.messageName}, requestId=${originalMessage?.requestId}")
        // This branch always passes true as the last flag, unlike the other error paths, which ask
        // isSessionActive.
        if (originalMessage == null) {
            logInfo("retryStreamingRequest: originalMessage is null")
            listener?.onError(-1003, "Original message is null",true)
            return
        }
        val ts = System.currentTimeMillis()
        val messageName = StreamResumeMessage.Builder().ts(ts).build()
        val retryMessage = MessageWrapper.toRequest(messageName)
        // Keeping the original id makes replies land in the same session. externInfo is the
        // original message's map itself, not a copy, so a request stored at registration brings
        // its response_mode entry along.
        retryMessage.requestId = originalMessage.requestId
        retryMessage.externInfo =
            originalMessage.externInfo ?: HashMap()
        sendRequestInternal(retryMessage, listener,true)
    }

    /**
     * 检查是否为流式响应
     */
    private fun isStreamingMode(messageName: LogRecord?): Boolean {
        // Returns false for a null message, missing externInfo or a missing key; the bytes decode
        // as UTF-8, so only an exact "streaming" matches and "Streaming" does not.
        val extras: Map<String, ByteArray> = messageName?.externInfo ?: return false
        val streamingValue = extras["response_mode"] ?: return false
        return String(streamingValue) == "streaming"
    }

    /**
     * Returns true only when a message reached addMessageFragment and that call returned true;
     * non-streaming messages, id 0, and unknown ids without the streamResume flag all return
     * false.
     */
    override fun accept(message: LogRecord?): Boolean {
        logInfo("shouldInterceptMsg: requestId=${message?.requestId}, messageName=${message?.messageName}, externInfo=${message?.externInfo}")
        val isStreamingMode = isStreamingMode(message)
        if (isStreamingMode) {
            // A null requestId collapses to 0, which is treated as having no id.
            val requestId = message?.requestId?:0L
            if (requestId != 0L && sessionManager.hasSession(requestId)) {
                // The assertion holds because isStreamingMode returns false for a null message.
                val fragmentIndex = getFragmentIndex(message!!)
                logInfo("shouldInterceptMsg: Adding fragment to active session, requestId=$requestId, fragmentIndex=$fragmentIndex")
                return sessionManager.addMessageFragment(requestId, message,fragmentIndex)
            }
            // An id with no session is still passed on when the message carries
            // streamResume="true"; what happens to it is then up to the manager.
            if (requestId != 0L && isStreamResume(message)) {
                val fragmentIndex = getFragmentIndex(message)
                logInfo("shouldInterceptMsg: Adding resume fragment, requestId=$requestId, fragmentIndex=$fragmentIndex")
                return sessionManager.addMessageFragment(requestId,message,fragmentIndex)
            }
        }
        return false
    }

    /**
     * 获取消息片段索引
     */
    private fun getFragmentIndex(messageName: LogRecord?): Int {
        // seqNo is read as decimal text: the bytes of "12" give 12, while a missing key, a null
        // message or text such as "1a" gives 0, the same index as a real first fragment.
        val seqNo = messageName?.externInfo?.get("seqNo") ?: return 0
        return String(seqNo).toIntOrNull() ?: 0
    }

    // 检查底层连接是否断开
    fun isDisconnected(): Boolean {
        // A missing connection counts as disconnected. CONNECTING returns false, so a send is
        // attempted while still connecting; any status outside the four listed returns true.
        val connection = connection?: return true
        val status = connection.getConnectionStatus()
        return status != IMConnectionStatus.CONNECTED &&
                status != IMConnectionStatus.CONNECTING &&
                status != IMConnectionStatus.TESTING &&
                status != IMConnectionStatus.CONN_WAIT_JOIN
    }

    /**
     * 判断是否有正在执行的命令
     */
    private fun isSessionActive(requestId:Long): Boolean {
        return sessionManager.hasSession(requestId)
    }
    private fun isStreamResume(messageName: LogRecord?): Boolean {
        val extras: Map<String, ByteArray> = messageName?.externInfo ?: return false
        val streamingValue = extras["streamResume"] ?: return false
        // This uses the same decoding as isStreamingMode and is true only for an exact "true"
        // under streamResume.
        return String(streamingValue) == "true"
    }

    private fun logInfo(message: String) {
        // Each message goes both to the debug Logger and to PubSubLogger, with the tag passed
        // twice, level "INFO" and an empty string argument.
        Logger.d(tag,message)
        PubSubLogger.logInfo(tag,tag,"INFO","",message)
    }
}
