/*
 * Wraps the pubsub SDK facade so the app can log in, subscribe to channels, send plain, streaming
 * and resume requests, and fan incoming messages and connection changes out to its listeners.
 * Sends made before their channel is subscribed and the client is connected wait in
 * pendingRequests. Subscriptions made while disconnected wait in pendingRunnables. A successful
 * login drains pendingRunnables and then pendingRequests, and each subscribe success drains
 * pendingRequests again. SDK status changes drive a watchdog coroutine that polls and re-logs in.
 * Token, kick-out and block statuses re-login or wipe local state.
 */
package com.galnevex.dalravex.pubsub

import XMC.Base.Model.AppId
import android.content.Context
import com.ximalaya.pubsubsdk.PubSubFacade
import com.ximalaya.pubsubsdk.constants.BizType
import com.ximalaya.pubsubsdk.constants.ClientType
import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import com.ximalaya.pubsubsdk.model.SubModel
import com.ximalaya.pubsubsdk.stream.StreamClient
import com.ximalaya.pubsubsdk.stream.StreamServiceFactory
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import com.ximalaya.pubsubsdk.stream.XmIMStreamService
import com.ximalaya.pubsubsdk.stream.XmIMStreamServiceConfig
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.data.debug.DebugManager
import userdata.UserLocalDataSource
import com.galnevex.dalravex.utils.XuidManager
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import com.galnevex.dalravex.utils.showToast
import com.galnevex.dalravex.utils.trace.TraceReporter
import com.galnevex.dalravex.utils.trace.model.PubSubScene
import pubsubcallback.SignalListener
import pubsubcallback.ChannelRequestCallback
import pubsubcallback.ConnStatusCallback
import pubsubcallback.StreamCallback
import pubsubcallback.SubscribeCallback
import pubsubcallback.UnsubscribeCallback
import pubsubcallback.LoginCallback
import pubsubenv.PubSubEnvConfig
import app.ids.ChannelKey
import app.ids.ConnectionStatus
import app.ids.describeMessage
import app.ids.isUnavailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

/**
 * All mutable state below sits in plain collections and vars, read and written from SDK callbacks,
 * the watchdog coroutine and public calls alike.
 */
class PubSubManager(
    private val context: Context,
    private val userLocalDataSource: UserLocalDataSource,
    private val xUidManager: XuidManager,
    private val networkUtil: NetworkInfoProvider,
    private val debugManager: DebugManager
) {
    /**
     * Used only by the three init collectors. The SupervisorJob keeps one failed collector from
     * cancelling the other two.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Stream 工厂
    private val streamFactory by lazy {
        // Each createService call builds a new stream client with two retries and first-message
        // and per-message timeouts of 15 * 1000 = 15000 ms.
        object : StreamServiceFactory {
            override fun createService(): StreamClient {
                val config = XmIMStreamServiceConfig(
                    retryCount = 2,
                    firstMsgTimeout = 15 * 1000L,
                    msgTimeout = 15 * 1000L
                )

                return XmIMStreamService(config)
            }
        }
    }

    /**
     * The first access to pubSubClient installs the stream factory and a single status listener on
     * the facade singleton. Any method that reads pubSubClient, including a bare status check, can
     * trigger this setup.
     */
    private val pubSubClient by lazy {
        PubSubFacade.getInstance().also {
            it.setStreamFactory(streamFactory)
            it.registerConnStatusListener(ConnStatusListener())
        }
    }

    /**
     * Null means there is nothing to log in with. The watchdog stops polling when it finds null,
     * and login rebuilds the info on its next call.
     */
    private var loginInfo: RtcLoginInfo? = null

    private var watchDogJob: Job? = null

    /**
     * Last status passed on by ConnStatusListener, used only to drop repeated callbacks. It starts
     * null, so the first SDK callback always gets through.
     */
    private var connStatus: PubSubConnStatus? = null

    /**
     * Read again on every getDefaultSubModel call and replaced by the userIdFlow collector in
     * init, so the default channel follows the signed-in user.
     */
    private var subModelProvider: ChannelKey = ChannelKey.SystemChannel(uid = userLocalDataSource.userIdFlow.value)

    /**
     * Subscribe workers queued while disconnected. Only runPendingRunnables executes them, and it
     * is called only from a login success.
     */
    private val pendingRunnables: MutableList<Runnable> by lazy { mutableListOf() }

    /**
     * Channels the SDK has confirmed as subscribed. Sends are gated on membership here, and
     * restoreSubscriptions replays this set after a token re-login.
     */
    private val subscribedModels: MutableSet<SubModel> by lazy { mutableSetOf() }

    /**
     * Pairs a deferred send with its target channel so flushPendingRequests can release only the
     * requests whose channel is now subscribed.
     */
    data class ChannelPendingRequest(val subModel: SubModel, val request: Runnable)
    private val pendingRequests: MutableList<ChannelPendingRequest> by lazy { mutableListOf() }

    interface ChannelMessageListener {
        fun onMessage(message: ChannelMessage)
    }

    /**
     * Keyed by topicKey, with several listeners per channel. A listener added twice to the same
     * key is called twice for each message.
     */
    private val channelListeners: MutableMap<String, MutableList<ChannelMessageListener>> = mutableMapOf()

    /**
     * Kept locally because the SDK registrations must be made again after a token re-login; see
     * restoreSubscriptions.
     */
    private val streamListeners: MutableList<SignalListener> = mutableListOf()

    interface StatusListener {
        fun onStatusChanged(status: ConnectionStatus)
    }

    /**
     * A set, so adding the same listener twice still notifies it once.
     */
    private val statusListeners: MutableSet<StatusListener> = mutableSetOf()

    // 状态监听
    inner class ConnStatusListener : ConnStatusCallback {
        // Listeners are notified before handleConnStatus runs. On KICK_OUT or CONN_USER_BLOCKED
        // they therefore receive that status before resetState clears statusListeners.
        override fun onConnStatusChanged(status: PubSubConnStatus, statusDetail: String?) {
            LogModule.PubSub.info("PubSub 连接状态更新: (status: $status, msg: $statusDetail) -> currentStatus: $connStatus", writeToFile = true)
            if (connStatus == status) return
            connStatus = status
            notifyStatusChanged(ConnectionStatus.fromPubSubStatus(status))
            handleConnStatus(status)
        }
    }

    /**
     * Builds the lookup key for channelListeners. For example, topic "a" with channel "b" gives
     * "a:b".
     */
    private fun topicKey(
        subModel: SubModel
    ) = "${subModel.topic}:${subModel.channel}"

    fun addChannelListener(
        subModel: SubModel,
        listener: ChannelMessageListener
    ) {
        // Creates the list for a channel on the first listener added, so later adds only append.
        if (!channelListeners.containsKey(topicKey(subModel))) {
            channelListeners[topicKey(subModel)] = mutableListOf()
        }
        channelListeners[topicKey(subModel)]?.add(listener)
    }

    fun addStatusListener(statusListener: StatusListener) {
        statusListeners.add(statusListener)
        // Pushes the SDK's live status straight away, so a new listener does not wait for the next
        // change. The cached connStatus is not used here.
        statusListener.onStatusChanged(ConnectionStatus.fromPubSubStatus(pubSubClient.getConnStatus()))
    }

    fun removeStatusListener(statusListener: StatusListener) {
        statusListeners.remove(statusListener)
    }

    // region channelListeners
    fun addCurrentChannelListener(listener: ChannelMessageListener) {
        // The channel is resolved at call time. If the user id changes later, the listener stays
        // under the old user's key.
        addChannelListener(getDefaultSubModel(), listener)
    }

    fun cancelStreamRequest(seq: Long) {
        // Forwards the request's sequence number to the SDK's setTimeout. What that does to the
        // stream is decided by the SDK.
        pubSubClient.setTimeout(seq)
    }


    /**
     * Clearing loginInfo forces the next login to rebuild it with the current uid, nickname and
     * token. streamListeners, connStatus and the SDK session itself are left as they are.
     */
    fun resetState() {
        pendingRunnables.clear()
        subscribedModels.clear()
        pendingRequests.clear()
        channelListeners.clear()
        statusListeners.clear()
        stopWatchDog()
        loginInfo = null
    }

    private fun flushPendingRequests() {
        // An explicit iterator allows removal during traversal. Requests for channels not yet
        // subscribed keep their order and stay for a later flush. Example: with [send to A, send
        // to B] queued and only A subscribed, A runs and is removed, and B remains.
        val iterator = pendingRequests.iterator()
        while(iterator.hasNext()) {
            val next = iterator.next()
            if (next.subModel in subscribedModels) {
                next.request.run()
                iterator.remove()
            }
        }
    }

    private fun runPendingRunnables() {
        // Snapshot and clear before running. A worker that queues itself again, such as
        // subscribeChannel while still disconnected, then lands in the fresh list instead of being
        // lost.
        val toComplete = pendingRunnables.toList()
        pendingRunnables.clear()
        toComplete.forEach {
            it.run()
        }
    }

    /**
     * Checks the SDK's live status, not the cached connStatus.
     */
    private fun isConnected(): Boolean = pubSubClient.getConnStatus() == PubSubConnStatus.CONNECTED

    fun getCurrentSubModel(): SubModel = getDefaultSubModel()

    fun getDefaultSubModel(): SubModel {
        return subModelProvider.toSubModel()
    }

    /**
     * NO_NETWORK and DISCONNECTED start the watchdog, CONNECTED stops it, and statuses not listed
     * are ignored.
     */
    private fun handleConnStatus(status: PubSubConnStatus) {
        when (status) {
            PubSubConnStatus.NO_NETWORK -> {
                startWatchDog()
            }
            PubSubConnStatus.DISCONNECTED -> {
                startWatchDog()
            }
            PubSubConnStatus.CONNECTED -> {
                stopWatchDog()
            }
            // token 无效，重新登陆
            PubSubConnStatus.TOKEN_INCORRECT -> {
                // After re-login, channels and stream listeners are restored from the locally kept
                // sets. The stale login info is dropped only when login below will rebuild it.
                if (pubSubClient.getConnStatus().isUnavailable()) loginInfo = null
                // restoreSubscriptions runs first inside onSuccess. Any re-subscribes it queues
                // because the client is not yet connected are drained right after it by
                // runPendingRunnables.
                login {
                    restoreSubscriptions()
                }
            }
            // id被挤，或多设备登录，踢下线
            PubSubConnStatus.KICK_OUT -> {
                // resetState also stops the watchdog and clears loginInfo, so no automatic
                // re-login follows a kick-out.
                resetState()
                context.showToast("多设备登录，当前被踢出", false)
            }
            // 用户已经被拉黑
            PubSubConnStatus.CONN_USER_BLOCKED -> {
                resetState()
                context.showToast("当前已被拉黑，请咨询客服", false)
            }

            else -> {}
        }
    }

    private fun restoreSubscriptions() {
        // Each stored channel goes back through subscribeChannel. That runs it at once if
        // connected, or queues it for runPendingRunnables in the same login success.
        subscribedModels.forEach {
            subscribeChannel(it)
        }
        // 只向 SDK 重新注册，列表中已有这些监听
        streamListeners.forEach {
            pubSubClient.registerBizListener(BizType.BIZ_ID_XIN_YU, it)
        }
    }

    fun login(successCallback: () -> Unit) {
        // Logins are attempted only from states that isUnavailable accepts. Otherwise the method
        // returns without calling successCallback, so the caller's follow-up work never runs.
        if (!pubSubClient.getConnStatus().isUnavailable()) {
            LogModule.PubSub.error("PubSub 登录失败：当前状态不允许登录 -> ${pubSubClient.getConnStatus()}", writeToFile = true)
            return
        }
        // A missing device id, nickname or user info falls back to a fixed placeholder instead of
        // failing the login.
        val deviceId = xUidManager.getXuid2() ?: "unknown deviceId"
        val uid = userLocalDataSource.userIdFlow.value
        val nickname = userLocalDataSource.userInfoFlow.value?.nickname ?: "Unknown"
        val token = userLocalDataSource.tokenFlow.value
        val heartbeatInterval = 210

        // loginInfo is built once and reused on every later login. Nickname, token and uid changes
        // are only picked up after resetState or an invalid token sets it back to null.
        if (loginInfo == null) {
            loginInfo = RtcLoginInfo(
                context = context,
                appNameId = AppId.XIN_YU.value,
                appVersionId = "1.2.2",
                clientTypeId = ClientType.CLIENT_TYPE_ANDROID.value,
                deviceId = deviceId,
                uid = uid,
                nickname = nickname,
                token = token,
                null,
                "",
                heartbeatTime = heartbeatInterval,
                debug = true
            )
        }

        LogModule.PubSub.debug("PubSub 登录: nickname($nickname) uid($uid)", writeToFile = true)
        // loginInfo is non-null here because the block above fills it whenever it was null.
        pubSubClient.login(loginInfo!!, object : LoginCallback {
            override fun onError(code: Int, msg: String?) {
                LogModule.PubSub.error("PubSub 登录失败($code): $msg", writeToFile = true)
                // Only error code 604 starts the watchdog. Every other login error is logged and
                // reported, and no retry is scheduled.
                if (code == 604) {
                    startWatchDog()
                }
                TraceReporter.reportPubSub(
                    scene = PubSubScene.LOGIN,
                    errorCode = code,
                    errorMsg = "PubSub 登录错误: ${msg ?: "未知错误"}"
                )
            }

            override fun onSuccess() {
                LogModule.PubSub.debug("PubSub 登录成功", writeToFile = true)
                // The caller's callback runs before the queues drain, so work it queues is picked
                // up by the two drains that follow.
                successCallback.invoke()
                runPendingRunnables()
                flushPendingRequests()
            }
        })
    }

    fun logout() {
        // resetState leaves loginInfo null, so a watchdog started later breaks out instead of
        // logging back in.
        resetState()
        stopWatchDog()
        pubSubClient.logout()
        LogModule.PubSub.debug("PubSub 已登出", writeToFile = true)
    }

    private fun dispatchToListeners(subModel: SubModel, message: ChannelMessage) {
        // The key is built from the incoming message's topic and channel. Messages for channels
        // with no listeners are dropped.
        channelListeners[topicKey(subModel)]?.forEach {
            it.onMessage(message)
        }
    }

    private fun notifyStatusChanged(status: ConnectionStatus) {
        // Called with the mapped ConnectionStatus, not the raw SDK status.
        statusListeners.forEach {
            it.onStatusChanged(status)
        }
    }

    fun addStreamListener(listener: SignalListener) {
        // Registered with the SDK under one fixed biz type and also kept locally for
        // re-registration. The local list keeps duplicates if the same listener is added twice.
        pubSubClient.registerBizListener(BizType.BIZ_ID_XIN_YU, listener)
        streamListeners += listener
    }
    fun removeChannelListener(
        subModel: SubModel,
        listener: ChannelMessageListener
    ) {
        // Removes one occurrence. The channel's list stays in the map even when it becomes empty.
        channelListeners[topicKey(subModel)]?.remove(listener)
    }

    fun removeCurrentChannelListener(listener: ChannelMessageListener) {
        removeChannelListener(getDefaultSubModel(), listener)
    }
    // endregion

    fun resumeStreamMessage(
        subModel: SubModel,
        seq: Long,
        callback: StreamCallback
    ) {
        // Fails fast with code -1 while offline, before any queuing, so no pending request is kept
        // for this call.
        if (!networkUtil.hasInternetCapability()) {
            LogModule.PubSub.error("发送频道($subModel)恢复流式消息 -> 网络不可用", writeToFile = true)
            callback.onFail(-1, "当前网络不可用，请检查网络连接")
            TraceReporter.reportPubSub(
                scene = PubSubScene.SEND_CHANNEL_MSG,
                messageName = "ResumeStreamMessage",
                errorCode = -1,
                errorMsg = "发送频道($subModel)恢复流式消息错误: 网络不可用"
            )
            return
        }
        val process = Runnable {
            sendResumeStreamRequest(subModel, seq, callback)
        }

        // Runs now only when the channel is subscribed and the client connected. Otherwise it
        // waits in pendingRequests until a login or subscribe success flushes it, and that flush
        // checks only the subscription.
        if (subModel in subscribedModels && isConnected()) {
            process.run()
        } else {
            // The log gives the reason for waiting: not yet subscribed if connected, otherwise not
            // connected.
            LogModule.PubSub.info("发送频道($subModel)恢复流式消息 pending -> ${if (isConnected()) "频道尚未订阅" else "PubSub 尚未连接"}", writeToFile = true)
            pendingRequests += ChannelPendingRequest(subModel, process)
        }
    }

    private fun sendResumeStreamRequest(
        subModel: SubModel,
        seq: Long,
        callback: StreamCallback
    ) {
        LogModule.PubSub.info("发送频道($subModel)恢复流式消息", writeToFile = true)
        // Resumes the stream from the given seq. Each SDK callback is logged and forwarded
        // unchanged, and failures are also reported to TraceReporter.
        pubSubClient.subscribeById(seq, subModel, object : StreamCallback {
            override fun onRetry(
                currentRetryCount: Int,
                maxRetryCount: Int
            ) {
                LogModule.PubSub.error("发送频道($subModel)恢复流式消息重试中，onRetry(currentRetryCount: $currentRetryCount, maxRetryCount: $maxRetryCount)", writeToFile = true)
                callback.onRetry(currentRetryCount, maxRetryCount)
            }

            override fun onFail(
                errorCode: Int,
                message: String?,
                isStreamingError: Boolean
            ) {
                LogModule.PubSub.error("发送频道($subModel)恢复流式消息失败($errorCode): $message", writeToFile = true)
                // The caller hears about the failure before the trace report is sent.
                callback.onFail(errorCode, message, isStreamingError)
                TraceReporter.reportPubSub(
                    scene = PubSubScene.SEND_CHANNEL_MSG,
                    messageName = "ResumeStreamMessage",
                    errorCode = errorCode,
                    errorMsg = "发送频道($subModel)恢复流式消息错误: ${message ?: "未知错误"}"
                )
            }

            override fun onSuccess(
                response: ChannelMessage,
                code: Long
            ) {
                LogModule.PubSub.info("发送频道($subModel)恢复流式消息成功，Rsp: ${response.describeMessage()}", writeToFile = true)
                callback.onSuccess(response, code)
            }

            override fun onReceive(
                message: ChannelMessage,
                status: StreamingStatus
            ) {
                LogModule.PubSub.info("发送频道($subModel)恢复流式消息接收中，onReceiveStreamingMsg: ${message.describeMessage()}", writeToFile = true)
                callback.onReceive(message, status)
            }
        })
    }

    fun sendChannelMessage(
        subModel: SubModel,
        messageName: String,
        content: ByteArray,
        callback: ChannelRequestCallback
    ) {
        // Same offline fast-fail as resumeStreamMessage, with -1 and no queuing.
        if (!networkUtil.hasInternetCapability()) {
            LogModule.PubSub.error("发送频道($subModel)消息 $messageName -> 网络不可用", writeToFile = true)
            callback.onFail(-1, "当前网络不可用，请检查网络连接")
            TraceReporter.reportPubSub(
                scene = PubSubScene.SEND_CHANNEL_MSG,
                messageName = messageName,
                errorCode = -1,
                errorMsg = "发送频道($subModel)消息错误: 网络不可用"
            )
            return
        }
        val process = Runnable {
            sendChannelMessageRequest(subModel, messageName, content, callback)
        }

        // Same gate as the other sends, so a message to an unsubscribed channel waits even while
        // connected.
        if (subModel in subscribedModels && isConnected()) {
            process.run()
        } else {
            LogModule.PubSub.info("发送频道($subModel)消息 $messageName pending -> ${if (isConnected()) "频道尚未订阅" else "PubSub 尚未连接"}", writeToFile = true)
            pendingRequests += ChannelPendingRequest(subModel, process)
        }
    }

    private fun sendChannelMessageRequest(
        subModel: SubModel,
        messageName: String,
        content: ByteArray,
        callback: ChannelRequestCallback
    ) {
        LogModule.PubSub.info("发送频道($subModel)消息 $messageName", writeToFile = true)
        // Request/response path: a single onFail or onSuccess is forwarded, with failures also
        // traced.
        pubSubClient.sendRequestMessage(
            ChannelMessage(
                subModel.topic,
                subModel.channel,
                messageName,
                content
            ),
            object : ChannelRequestCallback {
                override fun onFail(
                    errorCode: Int,
                    message: String?
                ) {
                    LogModule.PubSub.error("发送频道($subModel)消息 $messageName 失败($errorCode): $message", writeToFile = true)
                    callback.onFail(errorCode, message)
                    TraceReporter.reportPubSub(
                        scene = PubSubScene.SEND_CHANNEL_MSG,
                        messageName = messageName,
                        errorCode = errorCode,
                        errorMsg = "发送频道($subModel)消息错误: ${message ?: "未知错误"}"
                    )
                }

                override fun onSuccess(message: ChannelMessage) {
                    LogModule.PubSub.info("发送频道($subModel)消息 $messageName 成功，Rsp: ${message.describeMessage()}", writeToFile = true)
                    callback.onSuccess(message)
                }
            }
        )
    }


    /**
     * Streaming counterpart of sendChannelMessage, with the same offline check and the same
     * subscribe-and-connect gate.
     */
    fun sendStreamMessage(
        subModel: SubModel,
        messageName: String,
        content: ByteArray,
        callback: StreamCallback
    ) {
        if (!networkUtil.hasInternetCapability()) {
            LogModule.PubSub.error("发送频道($subModel)流式消息 $messageName -> 网络不可用", writeToFile = true)
            callback.onFail(-1, "当前网络不可用，请检查网络连接")
            TraceReporter.reportPubSub(
                scene = PubSubScene.SEND_CHANNEL_MSG,
                messageName = messageName,
                errorCode = -1,
                errorMsg = "发送频道($subModel)流式消息错误: 网络不可用"
            )
            return
        }

        val process = Runnable {
            sendStreamMessageRequest(subModel, messageName, content, callback)
        }

        if (subModel in subscribedModels && isConnected()) {
            process.run()
        } else {
            LogModule.PubSub.info("发送频道($subModel)流式消息 $messageName pending -> ${if (isConnected()) "频道尚未订阅" else "PubSub 尚未连接"}", writeToFile = true)
            pendingRequests += ChannelPendingRequest(subModel, process)
        }
    }

    private fun sendStreamMessageRequest(
        subModel: SubModel,
        messageName: String,
        content: ByteArray,
        callback: StreamCallback
    ) {

        LogModule.PubSub.info("发送频道($subModel)流式消息 $messageName", writeToFile = true)
        // Sends through publish. All four stream callbacks (retry, fail, success, receive) are
        // logged and forwarded unchanged to the caller.
        pubSubClient.publish(
            ChannelMessage(
                subModel.topic,
                subModel.channel,
                messageName,
                content
            ),
            object : StreamCallback {
                override fun onRetry(
                    currentRetryCount: Int,
                    maxRetryCount: Int
                ) {
                    LogModule.PubSub.error("发送频道($subModel)流式消息 $messageName 重试中，onRetry(currentRetryCount: $currentRetryCount, maxRetryCount: $maxRetryCount)", writeToFile = true)
                    callback.onRetry(currentRetryCount, maxRetryCount)
                }

                override fun onFail(
                    errorCode: Int,
                    message: String?,
                    isStreamingError: Boolean
                ) {
                    LogModule.PubSub.error("发送频道($subModel)流式消息 $messageName 失败($errorCode): (isStreamingError: $isStreamingError) $message", writeToFile = true)
                    callback.onFail(errorCode, message, isStreamingError)
                    TraceReporter.reportPubSub(
                        scene = PubSubScene.SEND_CHANNEL_MSG,
                        messageName = messageName,
                        errorCode = errorCode,
                        errorMsg = "发送频道($subModel)流式消息错误(isStreamingError: $isStreamingError): ${message ?: "未知错误"}"
                    )
                }

                override fun onSuccess(
                    response: ChannelMessage,
                    code: Long
                ) {
                    LogModule.PubSub.info("发送频道($subModel)流式消息 $messageName 成功，Rsp: ${response.describeMessage()}", writeToFile = true)
                    callback.onSuccess(response, code)
                }

                override fun onReceive(
                    message: ChannelMessage,
                    status: StreamingStatus
                ) {
                    LogModule.PubSub.info("发送频道($subModel)流式消息 $messageName 接收中，onReceiveStreamingMsg: ${message.describeMessage()}", writeToFile = true)
                    callback.onReceive(message, status)
                }
            }
        )
    }

    fun sendMessageToCurrentChannel(
        messageName: String,
        content: ByteArray,
        callback: ChannelRequestCallback
    ) {
        // Resolves the default channel from the current user id, then goes through the same gating
        // as any other send.
        sendChannelMessage(getDefaultSubModel(), messageName, content, callback)
    }


    /**
     * Cancelling first keeps at most one watchdog alive. If the client is already connected,
     * nothing new is launched.
     */
    private fun startWatchDog() {
        stopWatchDog()
        LogModule.PubSub.debug("PubSubManager::startWatchDog() -> 当前 PubSub 状态: ${pubSubClient.getConnStatus()}", writeToFile = true)
        if (!isConnected()) {
            // The job runs in its own scope, not `scope`, so only stopWatchDog cancels it.
            watchDogJob = CoroutineScope(Dispatchers.Default).launch {
                // Each pass stops once the client is connected. With network but no loginInfo, it
                // gives up. With network and loginInfo, it calls login once and exits the loop.
                // Only while offline does it sleep and poll again.
                while (isActive) {
                    LogModule.PubSub.debug("WatchDogJob 轮询，当前 PubSub 状态: ${pubSubClient.getConnStatus()}", writeToFile = true)
                    if (isConnected()) {
                        break
                    }
                    if (networkUtil.hasInternetCapability()) {
                        LogModule.PubSub.debug("WatchDogJob 网络可用，登录信息存在: ${loginInfo != null}", writeToFile = true)
                        if (loginInfo == null) {
                            break
                        } else if (!isConnected()) {
                            LogModule.PubSub.debug("WatchDogJob 尝试重新登录 PubSub", writeToFile = true)
                            // The loop ends right after this call, whatever the result. A failed
                            // login restarts the watchdog only through the 604 branch in onError.
                            login {
                                stopWatchDog()
                            }
                            break
                        }
                    }
                    // Polls every 2 * 1000 = 2000 ms. Example: offline from 0 s with network back
                    // at 5 s, the checks run at 0, 2, 4 and 6 s, and login is tried at 6 s.
                    delay(2 * 1000)
                }
            }
        }
    }

    private fun stopWatchDog() {
        LogModule.PubSub.debug("PubSubManager::stopWatchDog()", writeToFile = true)
        // Nulling the field lets a later startWatchDog start cleanly after cancel.
        watchDogJob?.cancel()
        watchDogJob = null
    }


    /**
     * Runs the SDK subscribe now if connected. Otherwise the worker waits in pendingRunnables for
     * the next login success. The callback fires only when the SDK answers.
     */
    fun subscribeChannel(
        subModel: SubModel,
        callback: ((isSuccess: Boolean, errCode: Int, extra: String?) -> Unit)? = null
    ) {
        val subscribeWorker = Runnable {
            subscribeChannelNow(subModel, callback)
        }
        if (isConnected()) {

            subscribeWorker.run()
        } else {
            pendingRunnables += subscribeWorker
        }
    }

    // 调用该方法前必须确保已经登录成功
    private fun subscribeChannelNow(
        subModel: SubModel,
        callback: ((isSuccess: Boolean, errCode: Int, extra: String?) -> Unit)? = null
    ) {
        LogModule.PubSub.debug("订阅频道: $subModel", writeToFile = true)
        // This one SDK callback object reports the subscribe result and also delivers every later
        // message on the channel.
        pubSubClient.subscribe(
            subModel,
            object : SubscribeCallback {
                override fun onFail(
                    errorCode: Int,
                    message: String?
                ) {
                    LogModule.PubSub.error("订阅频道失败($errorCode): $message => $subModel", writeToFile = true)
                    callback?.invoke(false, errorCode, message)
                    TraceReporter.reportPubSub(
                        scene = PubSubScene.SUBSCRIBE,
                        errorCode = errorCode,
                        errorMsg = "订阅频道($subModel)错误: ${message ?: "未知错误"}"
                    )
                }

                override fun onSuccess() {
                    LogModule.PubSub.debug("订阅频道成功: $subModel", writeToFile = true)
                    // The caller is told before the channel joins subscribedModels. A send made
                    // inside the callback is therefore queued, then released at once by the flush
                    // two lines down.
                    callback?.invoke(true, 0, null)
                    subscribedModels += subModel
                    flushPendingRequests()
                }

                override fun onMessage(
                    topic: String,
                    channel: String,
                    messageName: String,
                    content: ByteArray
                ) {
                    val messageObj = ChannelMessage(topic, channel, messageName, content)
                    LogModule.PubSub.debug("收到频道消息 $messageName: (topic=$topic, channel=$channel)", writeToFile = true)
                    // A SubModel is rebuilt from the message's topic and channel only to form the
                    // topicKey lookup.
                    dispatchToListeners(SubModel(topic = topic, channel = channel), messageObj)
                }
            }
        )
    }

    fun unsubscribeChannel(
        subModel: SubModel,
        callback: ((isSuccess: Boolean,errCode: Int, extra: String?) -> Unit)?
    ) {
        LogModule.PubSub.debug("取消订阅频道: $subModel", writeToFile = true)
        pubSubClient.unsubscribe(subModel, object : UnsubscribeCallback {
            override fun onSuccess() {
                LogModule.PubSub.debug("取消订阅频道成功: $subModel", writeToFile = true)
                // On success the channel's listeners are dropped and the channel is forgotten. It
                // is not restored on re-login, and later sends to it wait in the queue. On
                // failure, local state is left unchanged.
                channelListeners.remove(topicKey(subModel))
                callback?.invoke(true, 0, null)
                subscribedModels.remove(subModel)
            }

            override fun onFail(
                errorCode: Int,
                message: String?
            ) {
                LogModule.PubSub.error("取消订阅频道失败($errorCode): $message => $subModel", writeToFile = true)
                callback?.invoke(false, errorCode, message)
                TraceReporter.reportPubSub(
                    scene = PubSubScene.SUBSCRIBE,
                    errorCode = errorCode,
                    errorMsg = "取消订阅频道($subModel)错误: ${message ?: "未知错误"}"
                )
            }
        })
    }


    fun removeStreamListener(listener: SignalListener) {
        // Unregisters from the SDK and drops the listener from the local list, so a later token
        // re-login does not register it again.
        pubSubClient.unregisterBizListener(listener)
        streamListeners -= listener
    }

    init {
        scope.launch {
            // collectLatest maps the debug flag to SDK environment 4 when true and 1 when false,
            // on each emission.
            debugManager.getDebugEnvironmentFlow().collectLatest {
                val env = if (it) 4 else 1
                PubSubEnvConfig.setEnv(env)
            }
        }

        scope.launch {
            // Only the default channel key changes here. Existing subscriptions and listeners stay
            // on the previous user's channel.
            userLocalDataSource.userIdFlow.collectLatest {
                subModelProvider = ChannelKey.SystemChannel(uid = it)
            }
        }

        // 进入前台时，尝试恢复 PubSub 轮询服务
        scope.launch {
            // Reacts only to foreground-change events, and backgrounding does nothing here.
            GlobalEventService.eventFlow
                .filterIsInstance<AppEvent.AppStatusEvent.AppForegroundStatusChanged>()
                .collect {
                    // Coming back to the foreground restarts the watchdog. If already connected,
                    // startWatchDog only cancels the old job and launches nothing.
                    if (it.isForeground) {
                        LogModule.PubSub.debug("PubSubManager 检测应用回到前台，尝试启动轮询服务", writeToFile = true)
                        startWatchDog()
                    }
                }
        }
    }
}
