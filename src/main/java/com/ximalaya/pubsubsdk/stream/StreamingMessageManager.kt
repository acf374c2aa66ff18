/*
 * Reassembles numbered stream fragments for each request id, delivers them in order to a
 * StreamListener, and runs per-fragment timeouts that trigger resends. registerSession must be
 * called first: it stores a session and starts the first-fragment timer. addMessageFragment then
 * delivers the expected fragment, caches fragments that arrive early and drops ones that are
 * behind, and after each delivery it pulls the next cached fragment. Each change stores a new copy
 * of the immutable session in the shared map. A timer that fires either resends through the retry
 * callback or ends the session with an error; ending a session cancels its timers and removes it.
 */
package com.ximalaya.pubsubsdk.stream

import android.os.Handler
import android.os.Looper
import com.ximalaya.ting.android.xmutil.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import pubsub.bridge.PubSubLogger
import logrecord.LogRecord

/**
 * 流式消息管理器
 * 负责管理流式消息接收、超时处理等功能
 */
class StreamingMessageManager {
    private val tag = "StreamingMessageManager"
    
    companion object {
        // 单例实现
        @Volatile
        private var instance: StreamingMessageManager? = null
        
        fun getInstance(): StreamingMessageManager {
            // Double-checked locking: the @Volatile field lets the fast path skip the lock once
            // the instance is published.
            return instance ?: synchronized(this) {
                instance ?: StreamingMessageManager().also { instance = it }
            }
        }
    }
    
    // 流式消息管理数据类
    private data class StreamingSession(
        val requestId: Long,
        val callback: StreamListener?,
        val messages: CopyOnWriteArrayList<LogRecord> = CopyOnWriteArrayList(),
        val isCompleted: Boolean = false,
        val lastUpdateTime: Long = System.currentTimeMillis(),
        val expectedFragmentIndex: Int = 1,
        val pendingFragments: ConcurrentHashMap<Int, LogRecord> = ConcurrentHashMap(),
        val timeoutRunnables: ConcurrentHashMap<Int, Runnable> = ConcurrentHashMap(),
        val retryCount: Int = 0, // 当前重试次数
        val maxRetryCount: Int = 0, // 最大重试次数
        val timeoutMs: Long = 5000L, // 超时时间
        val originalMessage: LogRecord? = null, // 原始消息，用于重试
        val retryCallback: ((LogRecord?) -> Unit)? = null
    )
    
    // 流式消息会话管理
    private val sessions = ConcurrentHashMap<Long, StreamingSession>()
    /**
     * Every timeout runnable is posted here, so timeout handling, retries and any onError coming
     * from a timeout run on the main thread, whatever thread added the fragments.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    /**
     * 注册流式消息会话
     * @param requestId 请求ID
     * @param callback 消息回调
     * @param maxRetryCount 最大重试次数
     * @param firstMsgTimeout 首包超时时间
     * @param timeoutMs 超时时间
     * @param originalMessage 原始消息，用于重试
     * @param retryCallback 重试回调函数
     */
    internal fun registerSession(
        requestId: Long, 
        callback: StreamListener?, 
        maxRetryCount: Int, 
        firstMsgTimeout: Long, 
        timeoutMs: Long,
        originalMessage: LogRecord?,
        retryCallback: ((LogRecord?) -> Unit)?
    ) {
        log("registerSession: requestId=$requestId, maxRetryCount=$maxRetryCount, timeoutMs=$timeoutMs")
        /**
         * A new session expects fragment 1 and starts with retryCount 0. Its timeoutMs applies to
         * every fragment after the first, and to the first fragment again after a retry.
         */
        val session = StreamingSession(
            requestId = requestId, 
            callback = callback, 
            maxRetryCount = maxRetryCount, 
            timeoutMs = timeoutMs,
            originalMessage = originalMessage,
            retryCallback = retryCallback
        )
        sessions[requestId] = session
        /**
         * This runs after the put because scheduleFragmentTimeout only records the runnable when
         * the session already exists. Without a recorded runnable, the timer could not be
         * cancelled.
         */
        scheduleFragmentTimeout(requestId, 1, firstMsgTimeout) // 为第一个分片设置超时
    }
    
    /**
     * 为特定的流分片调度超时任务
     * @param requestId 请求ID
     * @param fragmentIndex 分片索引
     * @param timeoutMs 超时时间
     */
    fun scheduleFragmentTimeout(requestId: Long, fragmentIndex: Int, timeoutMs: Long) {
        log("scheduleFragmentTimeout: requestId=$requestId, fragmentIndex=$fragmentIndex, timeoutMs=$timeoutMs")
        val timeoutRunnable = Runnable {
            handleFragmentTimeout(requestId, fragmentIndex)
        }
        
        // The runnable is posted even when no session exists. In that case it is not recorded, and
        // when it fires handleFragmentTimeout finds nothing and does nothing.
        mainHandler.postDelayed(timeoutRunnable, timeoutMs)
        
        // 保存超时任务
        sessions[requestId]?.let { session ->
            val updatedTimeouts = ConcurrentHashMap(session.timeoutRunnables).apply {
                put(fragmentIndex, timeoutRunnable)
            }
            // The map and the session are copied and the whole snapshot is replaced, so other
            // fields keep whatever values were read at the start of this call.
            sessions[requestId] = session.copy(timeoutRunnables = updatedTimeouts)
        }
    }
    
    /**
     * 处理流分片超时
     * @param requestId 请求ID
     * @param fragmentIndex 超时的分片索引
     */
    private fun handleFragmentTimeout(requestId: Long, fragmentIndex: Int) {
        // A timeout on any fragment index restarts or fails the whole stream, not just that
        // fragment.
        sessions[requestId]?.let { session ->
            log("handleFragmentTimeout: retryCount=${session.retryCount}, maxRetryCount=${session.maxRetryCount}")
            // 检查是否需要重试
            if (session.retryCount < session.maxRetryCount) {
                log("handleFragmentTimeout: Performing retry")
                // 执行重试逻辑
                performRetry(requestId, session)
            } else {
                log("handleFragmentTimeout: Max retry count reached, completing session with error")
                // 达到最大重试次数，通知超时
                completeSession(
                    requestId, 
                    isSuccess = false, 
                    errorMsg = FragmentTimeouts.INSTANCE.formatTimeout(fragmentIndex),
                    errorCode = -1001
                )
            }
        }
    }
    
    /**
     * 添加流式消息分片
     * @param requestId 请求ID
     * @param message 消息记录
     * @return 是否成功处理
     */
    fun addMessageFragment(requestId: Long, message: LogRecord?, fragmentIndex: Int): Boolean {
        // A null message returns false and leaves the session and its timers untouched.
        if (message == null) return false

        // Fragments for unknown or already-completed ids are rejected, because completion removes
        // the session.
        val session = sessions[requestId] ?: run {
            log("addMessageFragment: No active session found for requestId=$requestId")
            return false
        }

        // 记录当前消息的分片索引
        log("addMessageFragment: expectedFragmentIndex=${session.expectedFragmentIndex}, externInfo={${message.externInfo?.entries?.joinToString("; ") { (k, v) -> "key=$k, value=${String(v)}" } ?: ""}}")

        // 检查基本条件
        val basicCondition = fragmentIndex == session.expectedFragmentIndex ||
            isStreamStarted(message) ||
            isStreamResume(message)

        if (!basicCondition) {

            if (fragmentIndex > session.expectedFragmentIndex) {
                // 缓存乱序消息，等待前置消息到达
                return cacheOutOfOrderFragment(requestId, message, fragmentIndex)
            } else {
                log("addMessageFragment: Ignoring duplicate fragment, fragmentIndex=$fragmentIndex, expected=${session.expectedFragmentIndex}")
                return false // 忽略重复的旧消息
            }
        }

        // 检查是否为流式完成的全量包的场景
        val isOneOffFullMessage = isStreamFinished(message) && isStreamResume(message)
        
        // 处理当前消息
        return processFragmentInOrder(requestId, message, fragmentIndex, isOneOffFullMessage)
    }
    
    /**
     * 判断是否为首条流消息
     */
    private fun isStreamStarted(message: LogRecord?): Boolean {
        // externInfo values are byte arrays, and they are decoded as UTF-8 before comparison.
        return message?.externInfo?.get("streamStatus")?.toString(Charsets.UTF_8) == "started"
    }
    
    /**
     * 判断是否为恢复流消息
     */
    private fun isStreamResume(message: LogRecord?): Boolean {
        return message?.externInfo?.get("streamResume")?.toString(Charsets.UTF_8) == "true"
    }
    
    /**
     * 判断是否为流结束消息
     */
    private fun isStreamFinished(message: LogRecord?): Boolean {
        return message?.externInfo?.get("streamStatus")?.toString(Charsets.UTF_8) == "finished"
    }
    
    /**
     * 按序处理消息分片 - 核心逻辑
     */
    private fun processFragmentInOrder(
        requestId: Long, 
        message: LogRecord, 
        fragmentIndex: Int,
        isOneOffFullMessage: Boolean = false
    ): Boolean {
        sessions[requestId] ?: return false
        
        // 根据消息内容确定处理策略
        val strategy = when {
            isOneOffFullMessage -> StreamingStatus.FULL
            (isStreamStarted(message) || isStreamResume(message)) -> StreamingStatus.STARTED
            isStreamFinished(message) -> StreamingStatus.FINISHED
            else -> StreamingStatus.TRANSMITTING
        }
        log("processFragmentInOrder: Strategy=$strategy")
        // 同一处理并应用策略
        processFragmentWithStrategy(requestId, message, fragmentIndex, strategy)
        
        return true
    }
    
    /**
     * 根据策略处理分片
     */
    private fun processFragmentWithStrategy(
        requestId: Long, 
        message: LogRecord, 
        fragmentIndex: Int,
        strategy: StreamingStatus
    ) {
        log("processFragmentWithStrategy: requestId=$requestId, fragmentIndex=$fragmentIndex, strategy=$strategy")

        // Common processing runs first, so the expected index has already moved forward when the
        // pending-cache check below looks for the next fragment.
        processFragmentCommon(requestId, message, fragmentIndex, strategy)

        when (strategy) {
            StreamingStatus.STARTED -> {
                // The first-fragment timer is cancelled explicitly because a start marker may
                // carry an index other than 1, and the common step only cancels the timer for the
                // received index.
                cancelFragmentTimeout(requestId, 1)
                checkPendingFragments(requestId) // 可能有缓存的第二个分片
            }
            StreamingStatus.FINISHED, StreamingStatus.FULL -> {
                // The final fragment has already reached the listener through onStatusChanged.
                // Completing removes the session along with any cached fragments.
                completeSession(requestId, true)
            }
            StreamingStatus.TRANSMITTING -> {
                checkPendingFragments(requestId)
            }
            else -> {}
        }
    }
    
    /**
     * 公共的分片处理逻辑
     * 只更新会话状态和调用回调，不处理特定状态的逻辑
     */
    private fun processFragmentCommon(
        requestId: Long, 
        message: LogRecord, 
        fragmentIndex: Int,
        strategy: StreamingStatus
    ) {
        // If the session has disappeared, for example after completion, nothing is delivered.
        val session = sessions[requestId] ?: return
        
        // 添加消息到会话
        val updatedMessages = CopyOnWriteArrayList(session.messages).also { 
            it.add(message)
        }
        
        // 准备下一个期望的分片索引
        val nextExpectedIndex = fragmentIndex + 1
        
        // 更新会话状态
        val updatedSession = session.copy(
            messages = updatedMessages,
            lastUpdateTime = System.currentTimeMillis(),
            expectedFragmentIndex = nextExpectedIndex
        )
        sessions[requestId] = updatedSession
        log("processFragmentCommon: Updated session, messages count=${updatedMessages.size}, expectedFragmentIndex=${updatedSession.expectedFragmentIndex}")
        
        // 通知回调
        session.callback?.onStatusChanged(message, strategy)
        
        // 取消当前分片的超时任务
        cancelFragmentTimeout(requestId, fragmentIndex)
        
        // 为下一个分片设置超时任务（根据策略）
        if (strategy == StreamingStatus.TRANSMITTING || 
            strategy == StreamingStatus.STARTED) {
            // Example: when fragment 3 arrives, a timer for fragment 4 starts using timeoutMs
            // rather than firstMsgTimeout.
            scheduleFragmentTimeout(requestId, nextExpectedIndex, session.timeoutMs)
        }
    }
    
    
    /**
     * 缓存乱序的分片
     */
    private fun cacheOutOfOrderFragment(requestId: Long, message: LogRecord, fragmentIndex: Int): Boolean {

        // The cached fragment replaces any earlier one with the same index. No timer is changed,
        // and true is returned even though nothing has been delivered yet.
        val session = sessions[requestId] ?: return false
        
        val updatedFragments = ConcurrentHashMap(session.pendingFragments).apply {
            put(fragmentIndex, message)
        }
        
        // 更新会话状态
        val updatedSession = session.copy(
            pendingFragments = updatedFragments,
            lastUpdateTime = System.currentTimeMillis()
        )
        sessions[requestId] = updatedSession
        
        log("cacheOutOfOrderFragment: Cached fragment, pendingFragments size=${updatedFragments.size}")
        
        return true
    }
    
    /**
     * 取消特定分片的超时任务
     */
    fun cancelFragmentTimeout(requestId: Long, fragmentIndex: Int) {
        // This does nothing when no runnable is recorded for the index.
        sessions[requestId]?.let { session ->
            session.timeoutRunnables[fragmentIndex]?.let { runnable ->
                mainHandler.removeCallbacks(runnable)
                // 从Map中移除已取消的任务
                val updatedTimeouts = ConcurrentHashMap(session.timeoutRunnables).apply {
                    remove(fragmentIndex)
                }
                sessions[requestId] = session.copy(timeoutRunnables = updatedTimeouts)
                log("cancelFragmentTimeout: Timeout cancelled for fragment $fragmentIndex")
            }
        }
    }
    
    /**
     * 检查并处理等待中的乱序分片
     */
    private fun checkPendingFragments(requestId: Long) {
        sessions[requestId]?.let { session ->
            val nextIndex = session.expectedFragmentIndex
            log("checkPendingFragments: expectedIndex=$nextIndex, pendingFragments size=${session.pendingFragments.size}")
            // Only the next expected index is looked up, but delivering it calls back into this
            // method for transmitting or started fragments, so consecutive cached fragments drain
            // one by one. Example: expecting 3 with 3 and 4 cached delivers both, and then waits
            // for 5.
            session.pendingFragments[nextIndex]?.let { cachedFragment ->
                log("checkPendingFragments: Found pending fragment for index=$nextIndex")
                // 从缓存中移除
                val updatedFragments = ConcurrentHashMap(session.pendingFragments).apply {
                    remove(nextIndex)
                }
                // The removal is stored before processing, so the recursive call does not find the
                // same fragment again.
                sessions[requestId] = session.copy(pendingFragments = updatedFragments)
                // 处理该分片
                processFragmentInOrder(requestId, cachedFragment, nextIndex)
            }
        }
    }
    
    /**
     * 完成流式消息会话
     * 可以从任何状态完成会话，确保资源正确释放
     */
    fun completeSession(requestId: Long, isSuccess: Boolean, errorCode: Int = 0, errorMsg: String? = null) {
        log("completeSession: requestId=$requestId, isSuccess=$isSuccess, errorCode=$errorCode, errorMsg=$errorMsg")
        // An unknown id only logs, so no callback is sent twice for the same request.
        val session = sessions[requestId] ?: run {
            log("completeSession: No active session found for requestId=$requestId")
            return
        }
        
        // 取消所有超时任务
        session.timeoutRunnables.values.forEach { runnable ->
            mainHandler.removeCallbacks(runnable)
        }
        
        // 更新会话状态（不关闭整个会话，只是标记为完成）
        val finalSession = session.copy(
            isCompleted = true,
            lastUpdateTime = System.currentTimeMillis()
        )
        // This completed snapshot is short-lived, because cleanupSession below removes the entry
        // and hasSession then returns false.
        sessions[requestId] = finalSession
        log("completeSession: Session completed, messages count=${session.messages.size}")
        
        // Only failures produce a callback here. On success, the listener already received the
        // last fragment.
        if (!isSuccess) {
            session.callback?.onError(errorCode, errorMsg, true)
        }
        
        // 清理会话
        cleanupSession(requestId)
    }
    
    /**
     * 检查请求ID是否已注册会话
     */
    fun hasSession(requestId: Long): Boolean {
        // This is true from registration until completion, cleanup or clearAllSessions.
        return sessions.containsKey(requestId)
    }
    
    /**
     * 清理所有会话
     */
    fun clearAllSessions() {
        log("clearAllSessions: Clearing ${sessions.size} sessions")
        // 清理所有未完成的超时任务
        sessions.values.forEach { session ->
            session.timeoutRunnables.values.forEach { runnable ->
                mainHandler.removeCallbacks(runnable)
            }
        }
        // Sessions are dropped without notifying any listener.
        sessions.clear()
    }
    
    /**
     * 清理指定请求ID的会话
     */
    fun cleanupSession(requestId: Long) {
        // Timers are removed before the entry is dropped. Once the entry is gone, its runnables
        // can no longer be found to cancel.
        log("cleanupSession: requestId=$requestId")
        // 取消该会话未完成的超时任务
        sessions[requestId]?.let { session ->
            session.timeoutRunnables.values.forEach { runnable ->
                mainHandler.removeCallbacks(runnable)
            }
        }
        // 清理会话对象以释放资源
        sessions.remove(requestId)
    }

    /**
     * 清理指定主题和频道的所有session
     * @param topic 主题
     * @param channel 频道
     */
    fun cleanupSessionsByTopicAndChannel(topic: String, channel: String) {
        log("cleanupSessionsByTopicAndChannel: topic=$topic, channel=$channel")

        // Ids are gathered first and cleaned up afterwards. A session without an original message,
        // or without topic and channel keys, yields null and so never matches.
        val sessionsToCleanup = mutableListOf<Long>()

        // 遍历所有session，找到topic和channel匹配的session
        sessions.forEach { (requestId, session) ->
            val sessionTopic = getTopic(session.originalMessage)
            val sessionChannel = getChannel(session.originalMessage)

            if (topic == sessionTopic && channel == sessionChannel) {
                sessionsToCleanup.add(requestId)
                log("cleanupSessionsByTopicAndChannel: Found matching session, requestId=$requestId")
            }
        }

        // 清理找到的session
        sessionsToCleanup.forEach { requestId ->
            cleanupSession(requestId)
        }

        log("cleanupSessionsByTopicAndChannel: Cleaned ${sessionsToCleanup.size} sessions")
    }

    /**
     * 从消息对象中提取topic
     */
    private fun getTopic(message: LogRecord?): String? {
        // Returns null when the message or its "topic" key is absent; otherwise the bytes are
        // decoded as UTF-8.
        return message?.externInfo?.get("topic")?.let { String(it, Charsets.UTF_8) }
    }

    /**
     * 从消息对象中提取channel
     */
    private fun getChannel(message: LogRecord?): String? {
        return message?.externInfo?.get("channel")?.let { String(it, Charsets.UTF_8) }
    }

    
    /**
     * 执行重试逻辑
     * @param requestId 请求ID
     * @param session 当前会话
     */
    private fun performRetry(requestId: Long, session: StreamingSession) {
        log("performRetry: requestId=$requestId, currentRetryCount=${session.retryCount}, maxRetryCount=${session.maxRetryCount}")
        // 增加重试次数
        val newRetryCount = session.retryCount + 1
        
        // 更新会话状态，重置消息和接收状态
        val currentTime = System.currentTimeMillis()
        // The retry restarts reception from fragment 1 and discards all received and cached
        // fragments. Only retryCount carries the history forward.
        val updatedSession = session.copy(
            retryCount = newRetryCount,
            isCompleted = false,
            expectedFragmentIndex = 1,
            messages = CopyOnWriteArrayList(),
            pendingFragments = ConcurrentHashMap(),
            lastUpdateTime = currentTime
        )
        sessions[requestId] = updatedSession
        // The restarted first fragment waits timeoutMs, not the firstMsgTimeout used at
        // registration.
        scheduleFragmentTimeout(requestId, 1, session.timeoutMs) // 为重发后的第一个分片设置超时
        
        // 通知进度回调
        session.callback?.onProgress(updatedSession.retryCount, session.maxRetryCount)
        
        // 调用重试回调函数
        session.retryCallback?.invoke(session.originalMessage)
        
    }
    
    /**
     * Each entry goes to both the local Logger and PubSubLogger under the same tag.
     */
    private fun log(infoStr: String) {
        com.ximalaya.ting.android.xmutil.Logger.d(tag, infoStr)
        PubSubLogger.logInfo(tag, tag, "INFO", "", infoStr)
    }
}
