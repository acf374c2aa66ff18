package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.BatchSubscribeReq
import XMC.PubSub.Interface.BatchSubscribeRsp
import XMC.PubSub.Interface.SignalMessage
import XMC.PubSub.Interface.StartSubscribeReq
import XMC.PubSub.Interface.StartSubscribeRsp
import XMC.PubSub.Interface.StopSubscribeReq
import XMC.PubSub.Interface.StopSubscribeRsp
import XMC.PubSub.Model.StartSubscribeModel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import com.ximalaya.pubsubsdk.constants.BizType
import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import com.ximalaya.pubsubsdk.http.AddressInfo
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.PubSubApmInfo
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import com.ximalaya.pubsubsdk.model.SubModel
import com.ximalaya.pubsubsdk.socketconn.ConnectionApi
import com.ximalaya.pubsubsdk.socketconn.MessageAdapters
import com.ximalaya.pubsubsdk.socketconn.MessageWrapper
import com.ximalaya.pubsubsdk.stream.StreamClient
import com.ximalaya.pubsubsdk.stream.StreamServiceFactory
import com.ximalaya.pubsubsdk.util.NetWorkChangeReceiver
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import com.ximalaya.ting.android.im.core.model.errinfo.IMErrUploadInfo
import com.ximalaya.ting.android.xmutil.Logger
import com.ximalaya.ting.android.xmutil.NetworkType
import com.ximalaya.ting.android.xmutil.app.XmAppHelper

import callback.ApmCallback
import callback.ChannelMessageListener
import callback.ConnectCallback
import callback.SignalListener
import callback.StatusListener
import callback.StreamingCallback
import callback.SubscribeCallback
import callback.UnsubscribeCallback

import config.AppCodes

import com.ximalaya.pubsubsdk.stream.StreamListener
import connection.StreamOptions
import connection.StreamOptionsBuilder

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import login.JoinCallback
import login.LoginCallback
import login.SocketConnector

import listener.ApmListener
import listener.ImMessageListener

import address.HostAddress
import apm.ApmInfo
import pubsub.bridge.PubSubLogger
import pubsub.bridge.SubscribeRequestFactory
import report.XDCSCollectUtil
import request.ConnectRequest
import message.LogRecord

import transport.ConnectionListener

/**
 * Keeps one connection per login, the subscriptions the server confirmed (keyed by topic and
 * channel), and the status and signal listeners. Caller callbacks are delivered on Main, except
 * the streaming ones.
 */
internal class XmPubSubService : MessageSender {

    /**
     * Holds only subscriptions the server confirmed with code 0; its keys are what a reconnect
     * resubscribes.
     */
    private val modelCallbacks = hashMapOf<SubModel, MutableList<SubscribeCallback>>()
    private val statusListeners = mutableListOf<StatusListener>()
    private val signalListeners = mutableMapOf<BizType, MutableSet<SignalListener>>()

    private var connStatus = PubSubConnStatus.IM_IDLE

    private val logTag = "XmPubSubService"
    private var streamFactory = StreamServiceFactory.getDefaultFactory();

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logMessage(throwable.toString())
    }
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; uncaught exceptions are
     * only logged.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + exceptionHandler)

    private var loginInfo: RtcLoginInfo? = null

    private var streamManager: StreamClient? = null

    private var connection: StreamOptions? = null

    /**
     * Written from the network broadcast callback and from login coroutines on
     * Dispatchers.Default.
     */
    @Volatile
    private var networkType: NetworkType.NetWorkType? = null
    private var networkReceiver: NetWorkChangeReceiver? = null
    /**
     * Set when CONNECTED is seen and cleared by a negative status code or by logout;
     * shouldResubscribe reads it.
     */
    private var connectNotified: Boolean = false

    init {
        // Adapters are registered before any request is wrapped by MessageWrapper.
        MessageAdapters.registerAll()
        XmAppHelper.getApplication()
    }

    private val networkChangeListener = object :
        NetWorkChangeReceiver.NetworkChangeListener {
        override fun onNetworkChanged(context: Context, intent: Intent) {
            val netWorkType = NetworkType.getNetWorkType(context)
            //网络类型没变，不做重连操作
            if (networkType === netWorkType) {
                return
            }
            networkType = netWorkType
            Logger.d(logTag, "NetWorkType=${netWorkType.name}")
            when (netWorkType) {
                NetworkType.NetWorkType.NETWORKTYPE_INVALID -> {
                    // hasNet is false, so losing the network never reconnects or disconnects here.
                    reconnectIfNetworkUp(false, false)
                }
                NetworkType.NetWorkType.NETWORKTYPE_WIFI -> {
                    reconnectIfNetworkUp(true, true)
                }
                NetworkType.NetWorkType.NETWORKTYPE_2G,
                NetworkType.NetWorkType.NETWORKTYPE_3G,
                NetworkType.NetWorkType.NETWORKTYPE_4G,
                NetworkType.NetWorkType.NETWORKTYPE_5G,
                NetworkType.NetWorkType.NETWORKTYPE_WAP,
                -> {
                    reconnectIfNetworkUp(true, false)
                }
                else -> {
                    // Unrecognized types are treated like mobile networks.
                    reconnectIfNetworkUp(true, false)
                }
            }
        }
    }

    private val connectionListener = object : ImMessageListener {
        override fun onMessage(contentMsg: LogRecord?) {
            contentMsg ?: return
            // streamManager 已处理的消息不再分发
            if (streamManager?.accept(contentMsg) == true) {
                return
            }
            //信令类消息分发
            if (contentMsg.messageName == SignalMessage::class.java.name) {
                receiveSignalMessage(contentMsg)
                return
            }
            val topic = contentMsg.headers?.get("topic")?.let { String(it) }
            val channel = contentMsg.headers?.get("channel")?.let { String(it) }
            if (!topic.isNullOrEmpty()) {
                logMessage("收到订阅消息：${topic}, ${channel}")
                // With no channel header, the message goes to every subscription on this topic,
                // with an empty channel string.
                if (channel.isNullOrEmpty()) {
                    val collect = modelCallbacks.filter { it.key.topic == topic }
                    collect.forEach {
                        it.value.forEach { callback ->
                            callback.onMessage(
                                topic,
                                channel.orEmpty(),
                                contentMsg.messageName,
                                contentMsg.contentData
                            )
                        }
                    }
                } else {
                    // The lookup needs the exact topic and channel pair. A message that arrives
                    // before its subscribe response has been stored finds nothing and is only
                    // reported.
                    val callback = modelCallbacks[SubModel(topic, channel)]
                    if (callback == null) {
                        XDCSCollectUtil.reportErrorToXdcs(
                            "PubSub",
                            "收到未知的消息，可能由于订阅成功的rsp比msg还慢导致:topic=${topic}, channel=${channel}"
                        )
                    }
                    callback?.forEach {
                        it.onMessage(topic, channel, contentMsg.messageName, contentMsg.contentData)
                    }
                }
            }
        }

        override fun onConnectionStatusChange(
            status: IMConnectionStatus?,
            msg: LogRecord?,
            message: String?
        ) {
            status ?: return
            // Status listeners run later on Main, so connStatus below may already hold the new
            // value when they run.
            scope.launch {
                // 通知所有状态监听器
                withMainContext {
                    statusListeners.forEach {
                        it.onStatusChanged(PubSubConnStatus.from(status), message ?: "")
                    }
                }
            }
            // This check must run before connStatus is updated below, because shouldResubscribe
            // compares the previous stored status with the new one.
            if (shouldResubscribe(status)) {
                if (modelCallbacks.keys.toMutableList().isNotEmpty()) {
                    Logger.d(logTag, "断网重连需要重新订阅所有消息")
                    // The callback is null, so the result is not reported and modelCallbacks is
                    // left unchanged. The existing keys are simply sent to the server again.
                    batchSubscribe(modelCallbacks.keys.toMutableList(), null)
                }
            }
            connStatus = PubSubConnStatus.from(status)
            if (status == IMConnectionStatus.CONNECTED) {
                connectNotified = true
                return
            }
            // Only negative codes reset the flag. After other non-connected statuses, a later
            // CONNECTED does not trigger a resubscribe.
            if (status.code < 0) {
                connectNotified = false
            }
        }

        override fun onEvent(error: Int, flag: Boolean, message: String?) {

        }
    }

    /**
     * True only on a move into CONNECTED from any other stored status. It stays false after that
     * until a negative status code clears connectNotified, so repeated CONNECTED events do not
     * resend subscriptions.
     */
    private fun shouldResubscribe(status: IMConnectionStatus): Boolean {
        return connStatus != PubSubConnStatus.CONNECTED && status == IMConnectionStatus.CONNECTED && !connectNotified
    }

    private fun receiveSignalMessage(contentMsg: LogRecord) {
        scope.launch {
            // 将信令消息分发给已注册的信令监听器
            withMainContext {
                // Signal messages go to every listener of every BizType; the type is not used for
                // routing.
                signalListeners.values.forEach { listeners ->
                    listeners.forEach { it.onSignalMessage(contentMsg) }
                }
            }
        }
    }

    private val transportListener: ConnectionListener = object : ConnectionListener {}

    private val apmListener = object : ApmListener {
        override fun onApm(apm: ApmInfo?) {
            apm ?: return
            // Any exception from building PubSubApmInfo or from the callback is swallowed.
            kotlin.runCatching {
                val ex = PubSubApmInfo(apm);
                Logger.d(logTag, "onUploadIMNetApmInfo:" + ex);
                getApmCallback()?.let { it.onApmInfo(ex) }
            }
        }

        override fun onErrorInfo(errUploadInfo: IMErrUploadInfo) {
        }
    }

    private val joinProcessor = object : SocketConnector {
        override fun doJoinProcess(callBack: JoinCallback) {
            scope.launch {
                // 连接建立后执行加入流程
                callBack.onJoinProcess(loginInfo)
            }
        }
    }

    private fun getApmCallback(): ApmCallback? {
        return null;
    }

    /**
     * Creates streamManager once; options are applied only when a connection exists.
     */
    fun initStream() {
        if (streamManager == null) {
            streamManager = this.streamFactory.createService()
        }
        connection?.let {
            streamManager?.setOptions(it)
        }
    }

    override fun getConnectionStatus(): PubSubConnStatus {
        return connStatus
    }

    /**
     * Runs on Dispatchers.Default; callback is called on Main once the connection reports success
     * or an error.
     */
    override fun login(loginInfo: RtcLoginInfo, callback: ConnectCallback) {
        scope.launch {
            // 保存登录信息，建立连接并监听网络变化
            this@XmPubSubService.loginInfo = loginInfo
            setConnection()
            registerNetworkReceiver()
            buildConnection(null, null, callback)
        }
    }

    override fun logout() {
        logMessage("logout")
        // Must run before loginInfo is cleared, because the receiver is unregistered through
        // loginInfo.context.
        unregisterNetworkReceiver()
        connection?.removeMessageListener(connectionListener)
        connection?.removeConnectionListener(transportListener)
        connection?.removeApmListener(apmListener)
        connection?.closeConnection()
        connection?.release()
        connStatus = PubSubConnStatus.IM_IDLE
        connectNotified = false
        // Listeners are told synchronously on the calling thread and only then cleared, so they
        // receive this last status. Other status changes reach them on Main.
        statusListeners.forEach {
            it.onStatusChanged(connStatus, "退出登录")
        }
        modelCallbacks.clear()
        statusListeners.clear()
        signalListeners.clear()
        connection = null
        loginInfo = null
        streamManager?.release()
        streamManager = null
        //取消监听网络变化
        NetWorkChangeReceiver.unregister(networkChangeListener)
    }

    private fun registerNetworkReceiver() {
        loginInfo?.context?.let {
            // Only one system receiver is registered; the listener is registered again on every
            // login.
            if (networkReceiver == null) {
                networkReceiver = NetWorkChangeReceiver()
                val intentFilter: IntentFilter =
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                it.registerReceiver(networkReceiver, intentFilter)
            }
            NetWorkChangeReceiver.register(networkChangeListener)
            // Seeding the current type stops the first broadcast for an unchanged network from
            // starting another login.
            networkType = NetworkType.getNetWorkType(it)
        }
    }

    private fun unregisterNetworkReceiver() {
        loginInfo?.context?.let {
            if (networkReceiver != null) {
                it.unregisterReceiver(networkReceiver)
                networkReceiver = null
            }
        }
    }

    /**
     * Re-login runs only with a network and when not CONNECTED, so a CONNECTING state also starts
     * another login.
     */
    private fun reconnectIfNetworkUp(hasNet: Boolean, isWifi: Boolean) {
        //有网情况下且当前认证未连接
        if (hasNet && connStatus != PubSubConnStatus.CONNECTED) {
            // 断线重连
            loginInfo?.let {
                // login reuses the existing connection, since setConnection returns early, and
                // registers the network listener again.
                login(it, object : ConnectCallback {
                    override fun onSuccess() {
                        logMessage("onNetWorkChange:hasNet=${hasNet}  isWifi=${isWifi}  ,reconnect succeed!")
                    }

                    override fun onError(code: Int, errMsg: String) {
                        logMessage("onNetWorkChange:hasNet=${hasNet}  isWifi=${isWifi}  ,reconnect failed!")
                    }
                })
            }
        }
    }

    override fun addStatusListener(listener: StatusListener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener)
        }
    }

    /**
     * 批量订阅一个或者多个消息
     */
    override fun batchSubscribe(models: List<SubModel>, callback: SubscribeCallback?) {
        scope.launch {
            logMessage("batchSubscribe:models=${models}")
            if (isOffline()) {
                if (callback != null) {
                    withMainContext {
                        callback.reportNotConnected()
                    }
                }
                return@launch
            }
            val subs = mutableListOf<StartSubscribeModel>()
            val ts = System.currentTimeMillis()
            // One model with an empty topic or channel, or a missing loginInfo, aborts the whole
            // batch before anything is sent. Every request in the batch shares the same ts.
            models.forEach { model ->
                if (TextUtils.isEmpty(model.topic)) {
                    if (callback != null) {
                        withMainContext {
                            callback.reportEmptyTopic()
                        }
                    }
                    return@launch
                }
                if (TextUtils.isEmpty(model.channel)) {
                    if (callback != null) {
                        withMainContext {
                            callback.reportEmptyChannel()
                        }
                    }
                    return@launch
                }
                loginInfo?.let {
                    val subscribe = SubscribeRequestFactory.buildStartRequest(model, it, ts)
                    subs.add(subscribe)
                } ?: run {
                    if (callback != null) {
                        withMainContext {
                            callback.reportNoLoginInfo()
                        }
                    }
                    return@launch
                }
            }
            val startSubscribeReq = BatchSubscribeReq.Builder()
                .subscribes(subs)
                .ts(ts)
                .build()
            val request = MessageWrapper.toRequest(startSubscribeReq)
            val result: RequestResult = ConnectionApi.sendIMRequest(connection!!, request)
            // Without a callback the result is dropped and no model is stored. The reconnect
            // resubscribe relies on this to keep modelCallbacks as it was.
            callback?.let {
                val rsp = (result as? RequestResult.Success)?.value
                if (rsp is BatchSubscribeRsp) {
                    // A null code counts as an error; only exactly 0 is success.
                    if (rsp.code != null && rsp.code == 0) {
                        models.forEach {
                            storeModelCallback(it, callback)
                        }
                        withMainContext {
                            callback.onBatchSubscribed()
                        }
                    } else {
                        withMainContext {
                            callback.reportBatchSubscribeError(rsp)
                        }
                    }
                } else {
                    withMainContext {
                        callback.onBatchSubscribeFailed(result)
                    }
                }
            }
        }
    }

    /**
     * 订阅一个消息
     * 通过长连接将订阅参数发送到服务端，结果在回调callback中
     *
     * @param model 订阅的主题
     * @param callback 订阅结果回调
     */
    override fun subscribe(model: SubModel, callback: SubscribeCallback) {
        scope.launch {
            logMessage("subscribe:model=${model}")
            if (isOffline()) {
                withMainContext {
                    callback.reportSubscribeNotConnected()
                }
                return@launch
            }
            // This check comes before the topic and channel checks. A second caller for an already
            // confirmed model is added to the list, and no request is sent.
            if ((modelCallbacks[model]?.size ?: 0) > 0) {
                storeModelCallback(model, callback)
                withMainContext {
                    callback.onAlreadySubscribed()
                }
                logMessage("重复订阅，直接回调成功:model=${model}")
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                withMainContext {
                    callback.reportSubscribeEmptyTopic()
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                withMainContext {
                    callback.reportSubscribeEmptyChannel()
                }
                return@launch
            }
            loginInfo?.let {
                val ts = System.currentTimeMillis()
                val subscribe = SubscribeRequestFactory.buildStartRequest(model, it, ts)
                val startSubscribeReq = StartSubscribeReq.Builder()
                    .subscribe(subscribe)
                    .ts(ts)
                    .build()
                val request = MessageWrapper.toRequest(startSubscribeReq)
                val result: RequestResult =
                    ConnectionApi.sendIMRequest(connection!!, request)
                val rsp = (result as? RequestResult.Success)?.value
                if (rsp is StartSubscribeRsp) {
                    if (rsp.code != null && rsp.code == 0) {
                        storeModelCallback(model, callback)
                        withMainContext {
                            callback.onSubscribeSuccess()
                        }
                    } else {
                        withMainContext {
                            callback.reportSubscribeError(rsp)
                        }
                    }
                } else {
                    withMainContext {
                        callback.onSubscribeFailed(result)
                    }
                }
            } ?: run {
                withMainContext {
                    callback.reportSubscribeNoLoginInfo()
                }
                return@launch
            }
        }
    }

    /**
     * 退订消息
     * 通过长连接将退订参数发送到服务端，结果在回调中
     *
     */
    override fun unsubscribe(model: SubModel, callback: UnsubscribeCallback) {
        scope.launch {
            logMessage("unsubscribe:model=${model}")
            if (isOffline()) {
                withMainContext {
                    callback.reportUnsubscribeNotConnected()
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                withMainContext {
                    callback.reportUnsubscribeEmptyTopic()
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                withMainContext {
                    callback.reportUnsubscribeEmptyChannel()
                }
                return@launch
            }
            val unSubscribe = SubscribeRequestFactory.buildStopRequest(model)
            val stopSubscribeReq = StopSubscribeReq.Builder()
                .unsubscribe(unSubscribe)
                .ts(System.currentTimeMillis())
                .build()
            val request = MessageWrapper.toRequest(stopSubscribeReq)
            val result: RequestResult =
                ConnectionApi.sendIMRequest(connection!!, request)
            val rsp = (result as? RequestResult.Success)?.value
            if (rsp is StopSubscribeRsp) {
                if (rsp.code != null && rsp.code == 0) {
                    // Removes every callback stored for this model, not only the caller's.
                    removeModelCallback(model)
                    streamManager?.setHeader(model.topic, model.channel)
                    withMainContext {
                        callback.onUnsubscribeSuccess()
                    }
                } else {
                    withMainContext {
                        callback.reportUnsubscribeError(rsp)
                    }
                }
            } else {
                withMainContext {
                    callback.onUnsubscribeFailed(result)
                }
            }
        }
    }

    /**
     * 按业务类型注册信令消息监听器
     *
     * @param bizType 业务类型
     * @param listener 信令消息监听器
     */
    override fun registerSignalListener(bizType: BizType, listener: SignalListener) {
        logMessage("registerSignalMsgListener:$bizType")
        // A listener may be registered under several BizTypes; the set keeps it once per type.
        signalListeners.getOrPut(bizType) { mutableSetOf() }.add(listener)
    }

    /**
     * 从所有业务类型中移除该信令消息监听器
     *
     * @param listener 信令消息监听器
     */
    override fun unregisterSignalListener(listener: SignalListener) {
        logMessage("unregisterSignalMsgListener")
        // del listener and clear empty listeners
        val iterator = signalListeners.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.remove(listener)
            if (entry.value.isEmpty()) {
                iterator.remove()
            }
        }
    }

    override fun sendRequestStreamingMessage(message: ChannelMessage, callback: StreamingCallback) {
        scope.launch {
            logMessage("sendRequestStreamingMessage:message=$message")
            if (isOffline()) {
                withMainContext {
                    callback.reportStreamNotConnected()
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.topic)) {
                withMainContext {
                    callback.reportStreamEmptyTopic()
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.channel)) {
                withMainContext {
                    callback.reportStreamEmptyChannel()
                }
                return@launch
            }
            val record = LogRecord().apply {
                messageName = message.messageName ?: ""
                contentData = message.content
                // Headers are UTF-8 bytes, the same encoding String(ByteArray) decodes on the
                // receive side.
                headers = mapOf(
                    "topic" to (message.topic ?: "").toByteArray(),
                    "channel" to (message.channel ?: "").toByteArray()
                )
            };
            // 将流式回调转发给调用方的 callback
            streamManager?.sendData(record, object : StreamListener {
                override fun onConnected() {
                    callback.onConnected()
                }

                override fun onData(data: LogRecord?) {
                    // Missing headers decode to empty strings and missing content to an empty
                    // array.
                    val received = ChannelMessage(
                        String(data?.headers?.get("topic") ?: ByteArray(0)),
                        String(data?.headers?.get("channel") ?: ByteArray(0)),
                        data?.messageName,
                        data?.contentData ?: ByteArray(0)
                    )
                    callback.onData(received)
                }

                override fun onComplete() {
                    callback.onComplete()
                }

                override fun onError(error: Int, message: String?) {
                    callback.onError(error, message)
                }

                override fun onTokenUpdate(tokenUpdateReq: ByteArray?) {
                    callback.onTokenUpdate(tokenUpdateReq)
                }

                override fun onRoomUpdate(update: ByteArray?) {
                    callback.onRoomUpdate(update)
                }
            })
        }
    }

    override fun sendRequestMessage(message: ChannelMessage, callback: ChannelMessageListener, timeout: Int) {
        scope.launch {
            logMessage("sendRequestMessage:message=$message")
            if (isOffline()) {
                withMainContext {
                    callback.reportMessageNotConnected()
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.topic)) {
                withMainContext {
                    callback.reportMessageEmptyTopic()
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.channel)) {
                withMainContext {
                    callback.reportMessageEmptyChannel()
                }
                return@launch
            }
            val record = LogRecord().apply {
                messageName = message.messageName ?: ""
                contentData = message.content
                headers = mapOf(
                    "topic" to (message.topic ?: "").toByteArray(),
                    "channel" to (message.channel ?: "").toByteArray()
                )
            };
            val result: RequestResult =
                ConnectionApi.sendIMRequestWithoutDecode(connection!!, record, timeout)
            if (result is RequestResult.Success) {
                // A Success with no value is reported as an empty response, not as a failure.
                val response = result.value as LogRecord?
                if (response == null) {
                    withMainContext {
                        callback.onMessageEmptyResponse(result)
                    }
                } else {
                    val topic = String(response.headers?.get("topic") ?: ByteArray(0))
                    val channel = String(response.headers?.get("channel") ?: ByteArray(0))
                    val responseMessage = ChannelMessage(topic, channel, response.messageName, response.contentData)
                    withMainContext {
                        callback.onMessageReceived(responseMessage)
                    }
                }
            } else {
                withMainContext {
                    callback.onMessageFailed(result)
                }
            }
        }
    }

    override fun setStreamId(timeout: Long) {
        streamManager?.setTimeout(timeout)
    }

    override fun resumeIMStreamingRequest(requestId: Long, model: SubModel, callback: StreamingCallback) {
        scope.launch {
            logMessage("resumeIMStreamingRequest:requestId=$requestId model=$model")
            if (isOffline()) {
                withMainContext {
                    callback.reportResumeNotConnected()
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                withMainContext {
                    callback.reportResumeEmptyTopic()
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                withMainContext {
                    callback.reportResumeEmptyChannel()
                }
                return@launch
            }
            // topic and channel are checked non-empty above, so they are encoded directly.
            val headers = mapOf(
                "topic" to model.topic.toByteArray(),
                "channel" to model.channel.toByteArray()
            )
            // 将流式回调转发给调用方的 callback
            streamManager?.startStream(requestId, headers, object : StreamListener {
                override fun onConnected() {
                    callback.onConnected()
                }

                override fun onData(data: LogRecord?) {
                    val message = ChannelMessage(
                        String(data?.headers?.get("topic") ?: ByteArray(0)),
                        String(data?.headers?.get("channel") ?: ByteArray(0)),
                        data?.messageName,
                        data?.contentData ?: ByteArray(0)
                    )
                    callback.onData(message)
                }

                override fun onComplete() {
                    callback.onComplete()
                }

                override fun onError(error: Int, message: String?) {
                    callback.onError(error, message)
                }

                override fun onTokenUpdate(tokenUpdateReq: ByteArray?) {
                    callback.onTokenUpdate(tokenUpdateReq)
                }

                override fun onRoomUpdate(update: ByteArray?) {
                    callback.onRoomUpdate(update)
                }
            })
        }
    }

    override fun setStreamFactory(factory: StreamServiceFactory) {
        this.streamFactory = factory
    }

    private fun buildConnection(
        hosts: List<AddressInfo>?,
        streamId: Long?,
        callback: ConnectCallback
    ) {
        // A null hosts list gives an empty host list, and a missing port becomes 0. A non-null
        // streamId is written into loginInfo as the user id.
        val address = ConnectRequest()
        address.hosts = mutableListOf<HostAddress>()
        streamId?.let {
            loginInfo?.setUserId(it)
        }
        hosts?.forEach {
            address.hosts.add(HostAddress(it.host, it.port ?: 0, ""))
        }
        connection?.connect(address, joinProcessor, object : LoginCallback {
            override fun onSuccess(address: HostAddress?) {
                scope.launch {
                    withMainContext {
                        callback.onSuccess()
                    }
                }
            }

            override fun onGetLocalError(errorCode: Int, errorMessage: String) {
                scope.launch {
                    withMainContext {
                        callback.onError(errorCode, errorMessage)
                    }
                }
            }

            override fun onGetRemoteFail(errorCode: Int, errorMessage: String) {
                scope.launch {
                    withMainContext {
                        callback.onError(errorCode, errorMessage)
                    }
                }
            }

            override fun onGetLinkTimeOut(message: String) {
                scope.launch {
                    withMainContext {
                        // The timeout message is replaced by a fixed -1 error.
                        callback.onError(-1, "link timeout")
                    }
                }
            }
        })
    }

    private fun setConnection() {
        // The connection is built once. Later logins, including network reconnects, reuse it, and
        // initStream then runs only on the first build.
        if (connection != null) {
            return
        }
        loginInfo?.let {
            val builder = StreamOptionsBuilder(
                it.context,
                AppCodes.appName(),
                it.appId.toString()
            )
            // Interval values are in seconds and the builder takes milliseconds; the timeout
            // always equals the interval. If the minimum were 10 and hbInterval 5, both would be
            // set to 10_000 and loginInfo.hbInterval rewritten to 10. A zero or negative value
            // uses the default and also rewrites loginInfo.
            if (it.hbInterval > 0) {
                if (it.hbInterval < AppCodes.hbMinInterval()) {
                    builder.setHeartbeatInterval(AppCodes.hbMinInterval() * 1000)
                    builder.setHeartbeatTimeout(AppCodes.hbMinInterval() * 1000)
                    loginInfo?.hbInterval = AppCodes.hbMinInterval()
                } else {
                    builder.setHeartbeatInterval(it.hbInterval * 1000)
                    builder.setHeartbeatTimeout(it.hbInterval * 1000)
                }
            } else {
                builder.setHeartbeatInterval(AppCodes.hbDefaultInterval() * 1000)
                builder.setHeartbeatTimeout(AppCodes.hbDefaultInterval() * 1000)
                loginInfo?.hbInterval = AppCodes.hbDefaultInterval()
            }
            // Reconnection is driven by the network listener here, which calls login again when
            // the network comes back.
            builder.setAutoReconnect(false)
            if (it.sendFailWhenDisconnect) {
                builder.setSendFailWhenDisconnect(true)
            }
            connection = builder.build()
            connection!!.setMessageListener(connectionListener)
            connection!!.addConnectionListener(transportListener)
            connection!!.addApmListener(apmListener)
        }
        // Also runs when loginInfo is null; streamManager is then created with no options.
        initStream()
    }

    /**
     * Suspends the caller until the block finishes on Main, so each coroutine's results arrive in
     * order.
     */
    private suspend fun withMainContext(coroutineScope: suspend CoroutineScope.() -> Unit) {
        withContext(Dispatchers.Main) {
            coroutineScope()
        }
    }

    private fun isOffline(): Boolean {
        // CONNECTING counts as online, so requests may be sent while the connection is still being
        // set up.
        return connection == null || (getConnectionStatus() != PubSubConnStatus.CONNECTED && getConnectionStatus() != PubSubConnStatus.CONNECTING)
    }

    /**
     * Adding the same callback twice keeps one entry.
     */
    private fun storeModelCallback(model: SubModel, callback: SubscribeCallback) {
        val callbackList = modelCallbacks.getOrPut(model) { mutableListOf() }
        if (!callbackList.contains(callback)) {
            callbackList.add(callback)
        }
    }

    private fun removeModelCallback(model: SubModel) {
        modelCallbacks.remove(model)
    }

    private fun logMessage(msg: String) {
        Logger.d(logTag, msg)
        PubSubLogger.logInfo(logTag, logTag, "INFO", "", msg)
    }
}
