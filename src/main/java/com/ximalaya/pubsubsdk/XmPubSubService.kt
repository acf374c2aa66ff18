/*
 * Keeps one long-lived pub/sub connection per login, routes what arrives on it and sends
 * subscribe, unsubscribe and request messages over it. Login runs asynchronously on a private
 * coroutine scope. setConnection builds the connection from the saved login info and
 * buildConnection starts the connect and join, so the connection must exist before buildConnection
 * can do anything. Incoming records go first to the stream client, then to signal listeners by
 * business type, then to subscribe callbacks keyed by topic and channel. Every public operation
 * runs on the scope, checks that the service is online and that topic and channel are set, and
 * then posts its result to the main thread. Network changes trigger a fresh login while the
 * service is not connected, and logout detaches and clears all of the shared state.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.BatchSubscribeReq
import XMC.PubSub.Interface.BatchStopSubscribeRsp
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

import pubsubcallback.ApmCallback
import pubsubcallback.ChannelRequestCallback
import pubsubcallback.ConnStatusCallback
import pubsubcallback.LoginCallback
import pubsubcallback.SignalListener
import pubsubcallback.StreamCallback
import pubsubcallback.SubscribeCallback
import pubsubcallback.UnsubscribeCallback

import config.AppCodes

import connection.StreamOptions
import connection.StreamOptionsBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import log.DebugLog
import login.JoinCallback
import login.SocketConnector

import listener.ApmListener
import listener.ImMessageListener

import address.HostAddress
import apm.ApmInfo
import logrecord.LogRecord
import pubsub.bridge.PubSubLogger
import pubsub.bridge.SubscribeRequestFactory
import report.XDCSCollectUtil
import request.ConnectRequest

import transport.ConnectionListener

class XmPubSubService : MessageSender {

    /**
     * Maps each subscribed topic/channel pair to its callbacks. Entries are added only by a repeat
     * subscribe or after the server answers with code 0. They are removed through
     * removeModelCallbackFor or all at once in logout. The keys are also the set that is
     * resubscribed after a reconnect.
     */
    private val modelCallbacks = ConcurrentHashMap<SubModel, MutableList<SubscribeCallback>>()
    internal val statusListeners = mutableListOf<ConnStatusCallback>()
    internal val signalListeners = mutableMapOf<BizType, MutableSet<SignalListener>>()

    /**
     * Holds the last connection status mapped from the connection listener and is reset to IM_IDLE
     * on logout. isOfflineFor, shouldResubscribe and reconnectIfNetworkUp all decide from this
     * value.
     */
    private var connStatus = PubSubConnStatus.IM_IDLE

    private val logTag = "XmPubSubService"
    private var streamFactory = StreamServiceFactory.Holder.DEFAULT_FACTORY
    /**
     * Runs on the Default dispatcher, and results are moved to Main through runOnMainFor.
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and uncaught
     * exceptions go to ExceptionLogger(this).
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + ExceptionLogger(this))

    internal var loginInfo: RtcLoginInfo? = null

    internal var streamManager: StreamClient? = null

    internal var connection: StreamOptions? = null

    /**
     * Written from the broadcast callback and from registerNetworkReceiverFor. It keeps the last
     * seen network type so that repeated broadcasts reporting the same type are ignored.
     */
    @Volatile
    private var networkType: NetworkType.NetWorkType? = null
    private var networkReceiver: NetWorkChangeReceiver? = null
    /**
     * Set to true once CONNECTED has been seen. It goes back to false on a status with a negative
     * code or on logout. Without it, every repeated CONNECTED event would resubscribe everything
     * again.
     */
    private var connectNotified: Boolean = false

    init {
        // The adapters are registered in the constructor, so they are in place before any
        // connection built by this instance decodes messages.
        MessageAdapters.registerAll()
        XmAppHelper.getApplication()
        DebugLog.listener = LogSink()
    }

    private val networkChangeListener = object :
        NetWorkChangeReceiver.NetworkChangeListener {
        // Turns the network type into the pair (hasNet, isWifi). INVALID gives (false, false), so
        // no reconnect happens. WIFI gives (true, true), and every other type gives (true, false).
        // For example, a switch from WIFI to 4G passes (true, false) and calls login again if the
        // status is not CONNECTED.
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
                    reconnectIfNetworkUp(true, false)
                }
            }
        }
    }

    private val connectionListener = object : ImMessageListener {
        // The order of these steps matters. The stream client may consume a record first, then
        // signal messages are recognised by their class name, and only then are topic headers
        // read. A record with no topic header, or an empty one, is dropped without any report.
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
            // Kotlin's String(ByteArray) decodes as UTF-8, which matches toByteArray() on the
            // sending side further down.
            val topic = contentMsg.headers?.get("topic")?.let { String(it) }
            val channel = contentMsg.headers?.get("channel")?.let { String(it) }
            if (!topic.isNullOrEmpty()) {
                logFor("收到订阅消息：${topic}, ${channel}")
                // With no channel the message fans out to every subscription with the same topic,
                // whatever its channel. For example, with (t, a) and (t, b) subscribed, a message
                // for topic t with no channel reaches both lists with channel "". With a channel
                // given, only the exact pair is looked up.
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
                    val callback = modelCallbacks[SubModel(topic, channel)]
                    // Nothing is delivered in this case, only the report is sent. As the report
                    // text says, this can happen when a message arrives before the subscribe
                    // response has stored the callback.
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
            // The notification is launched and is not awaited. Listeners may therefore run after
            // the resubscribe and the connStatus update below.
            scope.launch {
                // 通知所有状态监听器
                notifyConnectionStatus(this@XmPubSubService, status, message ?: "")
            }
            // This check must run before connStatus is updated below, so shouldResubscribe
            // compares against the previous status. The resubscribe passes a null callback, so
            // batchSubscribe stores and reports nothing, and the existing map entries stay as they
            // are.
            if (shouldResubscribe(status)) {
                if (modelCallbacks.keys.toMutableList().isNotEmpty()) {
                    Logger.d(logTag, "断网重连需要重新订阅所有消息")
                    batchSubscribe(modelCallbacks.keys.toMutableList(), null)
                }
            }
            connStatus = PubSubConnStatus.fromImStatus(status)
            if (status == IMConnectionStatus.CONNECTED) {
                connectNotified = true
                return
            }
            // Only negative codes re-arm the resubscribe. A non-negative status other than
            // CONNECTED leaves connectNotified unchanged.
            if (status.code < 0) {
                connectNotified = false
            }
        }

        override fun onEvent(error: Int, flag: Boolean, message: String?) {

        }
    }

    /**
     * All three conditions must hold: the previous status was not CONNECTED, the new one is
     * CONNECTED, and this connection has not been announced yet. For example, DISCONNECTED
     * followed by CONNECTED with the flag false gives true, and a second CONNECTED event then
     * gives false.
     */
    private fun shouldResubscribe(status: IMConnectionStatus): Boolean {
        return connStatus != PubSubConnStatus.CONNECTED && status == IMConnectionStatus.CONNECTED && !connectNotified
    }

    private fun receiveSignalMessage(contentMsg: LogRecord) {
        // Signal dispatch runs off the listener thread, on the scope.
        scope.launch {
            // 将信令消息分发给其业务类型(bizId)的信令监听器
            receiveSignal(contentMsg, this@XmPubSubService)
        }
    }

    private val transportListener: ConnectionListener = object : ConnectionListener {}

    private val apmListener = object : ApmListener {
        override fun onApm(apm: ApmInfo?) {
            apm ?: return
            kotlin.runCatching {
                val ex = PubSubApmInfo(apm);
                Logger.d(logTag, "onUploadIMNetApmInfo:" + ex);
                getApmCallback()?.let { it.onApmInfo(ex) }
            }
        }

        override fun onErrorInfo(errUploadInfo: IMErrUploadInfo) {
        }
    }

    /**
     * The connection calls this once the socket is up. The join itself runs in runDoJoinProcess on
     * the scope and gets the connection's callback.
     */
    private val joinProcessor = object : SocketConnector {
        override fun doJoinProcess(callBack: JoinCallback) {
            scope.launch {
                // 连接建立后执行加入流程
                runDoJoinProcess(this@XmPubSubService, callBack)
            }
        }
    }

    private fun getApmCallback(): ApmCallback? {
        return null;
    }

    /**
     * The stream client is created only once, from whichever factory is current at the time.
     * Calling setStreamFactory later has no effect until logout clears streamManager. Options are
     * applied only when a connection already exists.
     */
    fun initStream() {
        if (streamManager == null) {
            streamManager = this.streamFactory.createService()
        }
        connection?.let {
            streamManager?.setOptions(it)
        }
    }

    fun getLogTag() = logTag

    fun getConnectionStatus(): PubSubConnStatus {
        return connStatus
    }

    /**
     * Returns at once. loginFlow does the work on the scope and reports through callback.
     */
    fun login(loginInfo: RtcLoginInfo, callback: LoginCallback) {
        scope.launch {
            // 保存登录信息，取得地址并建立连接；成功后监听网络变化
            loginFlow(loginInfo, this@XmPubSubService, callback)
        }
    }

    /**
     * The network receiver is unregistered first, because that step reads loginInfo.context and
     * loginInfo is cleared further down. This service's listeners are detached before the
     * connection is closed and released, so events raised while closing do not reach its handlers.
     */
    fun logout() {
        logFor("logout")
        unregisterNetworkReceiver()
        connection?.removeMessageListener(connectionListener)
        connection?.removeConnectionListener(transportListener)
        connection?.removeApmListener(apmListener)
        connection?.closeConnection()
        connection?.release()
        connStatus = PubSubConnStatus.IM_IDLE
        connectNotified = false
        // Status listeners are told about IM_IDLE before the listener list is cleared, so they see
        // the logout.
        statusListeners.forEach {
            it.onConnStatusChanged(connStatus, "退出登录")
        }
        modelCallbacks.clear()
        statusListeners.clear()
        signalListeners.clear()
        connection = null
        loginInfo = null
        // Releasing and clearing streamManager lets the next setConnection create a fresh client
        // through initStream.
        streamManager?.release()
        streamManager = null
        //取消监听网络变化
        NetWorkChangeReceiver.removeListener(networkChangeListener)
    }

    internal fun registerNetworkReceiverFor() {
        // Does nothing when loginInfo or its context is null. Only one receiver is registered, but
        // the listener is added on every call. networkType is seeded with the current type so that
        // the next broadcast reporting the same type is ignored.
        loginInfo?.context?.let {
            if (networkReceiver == null) {
                networkReceiver = NetWorkChangeReceiver()
                val intentFilter: IntentFilter =
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                it.registerReceiver(networkReceiver, intentFilter)
            }
            NetWorkChangeReceiver.addListener(networkChangeListener)
            networkType = NetworkType.getNetWorkType(it)
        }
    }

    private fun unregisterNetworkReceiver() {
        loginInfo?.context?.let {
            // Needs loginInfo.context, so it has to be called while loginInfo is still set.
            if (networkReceiver != null) {
                it.unregisterReceiver(networkReceiver)
                networkReceiver = null
            }
        }
    }

    private fun reconnectIfNetworkUp(hasNet: Boolean, isWifi: Boolean) {
        //有网情况下且当前认证未连接
        if (hasNet && connStatus != PubSubConnStatus.CONNECTED) {
            // 断线重连
            loginInfo?.let {
                login(it, object : LoginCallback {
                    override fun onSuccess() {
                        logFor("onNetWorkChange:hasNet=${hasNet}  isWifi=${isWifi}  ,reconnect succeed!")
                    }

                    override fun onError(code: Int, msg: String?) {
                        logFor("onNetWorkChange:hasNet=${hasNet}  isWifi=${isWifi}  ,reconnect failed!")
                    }
                })
            }
        }
    }

    fun addStatusListener(listener: ConnStatusCallback) {
        // The listener is added only when no existing one satisfies the ConnStatusListenerMatcher
        // set up with the new listener.
        if (statusListeners.none(ConnStatusListenerMatcher().also { it.listener = listener })) {
            statusListeners.add(listener)
        }
    }

    /**
     * 批量订阅一个或者多个消息
     */
    fun batchSubscribe(models: List<SubModel>, callback: SubscribeCallback?) {
        // The models are checked in order. The first one with an empty topic, an empty channel, or
        // no loginInfo cancels the whole batch, and nothing is sent. Every request in the batch
        // uses the same timestamp ts. When callback is null, which is how the reconnect path calls
        // this, the response is neither stored nor reported.
        scope.launch {
            logFor("batchSubscribe:models=${models}")
            if (isOfflineFor()) {
                if (callback != null) {
                    runOnMainFor {
                        subscribeSecondCodeFailure(callback)
                    }
                }
                return@launch
            }
            val subs = mutableListOf<StartSubscribeModel>()
            val ts = System.currentTimeMillis()
            models.forEach { model ->
                if (TextUtils.isEmpty(model.topic)) {
                    if (callback != null) {
                        runOnMainFor {
                            subscribeFourthCodeFailure(callback)
                        }
                    }
                    return@launch
                }
                if (TextUtils.isEmpty(model.channel)) {
                    if (callback != null) {
                        runOnMainFor {
                            subscribeEmptyChannel(callback)
                        }
                    }
                    return@launch
                }
                loginInfo?.let {
                    val subscribe = SubscribeRequestFactory.buildStartRequest(model, it, ts)
                    subs.add(subscribe)
                } ?: run {
                    if (callback != null) {
                        runOnMainFor {
                            subscribeThirdCodeFailure(callback)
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
            // connection was non-null when isOfflineFor was checked above, which is what this
            // non-null assertion relies on.
            val result: RequestResult = ConnectionApi.sendIMRequest(connection!!, request)
            callback?.let {
                val rsp = (result as? RequestResult.Success)?.value
                if (rsp is BatchSubscribeRsp) {
                    // Success means a code of exactly 0, and a null code counts as failure. Only
                    // then is callback stored for every model in the batch.
                    if (rsp.code != null && rsp.code == 0) {
                        models.forEach {
                            storeModelCallback(it, callback)
                        }
                        runOnMainFor {
                            subscribeSuccess(callback)
                        }
                    } else {
                        runOnMainFor {
                            subscribeRspFailure(callback, rsp)
                        }
                    }
                } else {
                    runOnMainFor {
                        subscribeResultFailure(callback, result)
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
    fun subscribe(model: SubModel, callback: SubscribeCallback) {
        scope.launch {
            logFor("subscribe:model=${model}")
            if (isOfflineFor()) {
                runOnMainFor {
                    subscribeNotConnected(callback)
                }
                return@launch
            }
            // A repeat subscribe is recognised before topic and channel are validated. If the pair
            // already has a callback, this one is added and success is reported without any
            // request to the server.
            if ((modelCallbacks[model]?.size ?: 0) > 0) {
                storeModelCallback(model, callback)
                runOnMainFor {
                    subscribeSuccess(callback)
                }
                logFor("重复订阅，直接回调成功:model=${model}")
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                runOnMainFor {
                    subscribeEmptyTopic(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                runOnMainFor {
                    subscribeEmptyChannel(callback)
                }
                return@launch
            }
            // loginInfo is needed to build the request. callback is stored only after the server
            // answers with code 0.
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
                        runOnMainFor {
                            reportSubscribeSuccess(callback)
                        }
                    } else {
                        runOnMainFor {
                            reportSubscribeRspFailure(callback, rsp)
                        }
                    }
                } else {
                    runOnMainFor {
                        reportSubscribeRequestFailure(callback, result)
                    }
                }
            } ?: run {
                runOnMainFor {
                    reportEmptyLoginInfo(callback)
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
    fun unsubscribe(model: SubModel, callback: UnsubscribeCallback) {
        // Unlike subscribe, this does not need loginInfo. On success every callback for the pair
        // is removed, not just the caller's, and the pair is then passed to
        // streamManager.setHeader.
        scope.launch {
            logFor("unsubscribe:model=${model}")
            if (isOfflineFor()) {
                runOnMainFor {
                    unsubscribeNotConnected(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                runOnMainFor {
                    unsubscribeEmptyTopic(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                runOnMainFor {
                    unsubscribeEmptyChannel(callback)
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
                    removeModelCallbackFor(model)
                    streamManager?.setHeader(model.topic, model.channel)
                    runOnMainFor {
                        reportUnsubscribeSuccess(callback)
                    }
                } else {
                    runOnMainFor {
                        reportStopSubscribeRspFailure(callback, rsp)
                    }
                }
            } else {
                runOnMainFor {
                    reportUnsubscribeRequestFailure(callback, result)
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
    fun registerSignalListener(bizType: BizType, listener: SignalListener) {
        logFor("registerSignalMsgListener:$bizType")
        // A set is kept per business type, so registering the same listener twice for one type
        // keeps a single entry.
        signalListeners.getOrPut(bizType) { mutableSetOf() }.add(listener)
    }

    /**
     * 从所有业务类型中移除该信令消息监听器
     *
     * @param listener 信令消息监听器
     */
    fun unregisterSignalListener(listener: SignalListener) {
        logFor("unregisterSignalMsgListener")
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

    fun sendRequestStreamingMessage(message: ChannelMessage, callback: StreamCallback) {
        // Uses the same offline, topic and channel checks as the request path. The record carries
        // topic and channel as UTF-8 headers. It is sent only through streamManager, and when
        // streamManager is null nothing is sent or reported.
        scope.launch {
            logFor("sendRequestStreamingMessage:message=$message")
            if (isOfflineFor()) {
                runOnMainFor {
                    streamingSecondCodeError(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.topic)) {
                runOnMainFor {
                    streamingThirdCodeError(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.channel)) {
                runOnMainFor {
                    streamingFourthCodeError(callback)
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
            // 将流式回调转发给调用方的 callback
            streamManager?.sendData(record, StreamingCallbackAdapter(callback))
        }
    }

    override fun sendRequestMessage(message: ChannelMessage, callback: ChannelRequestCallback, timeout: Int) {
        // The record is sent without decoding, and the reply comes back as a raw LogRecord.
        // timeout is passed unchanged to sendIMRequestWithoutDecode.
        scope.launch {
            logFor("sendRequestMessage:message=$message")
            if (isOfflineFor()) {
                runOnMainFor {
                    notifySendRequestFailure(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.topic)) {
                runOnMainFor {
                    sendRequestMessageThirdCodeFailure(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(message.channel)) {
                runOnMainFor {
                    sendRequestMessageFourthCodeFailure(callback)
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
                // A success with a null value is reported as a failure. Otherwise the reply
                // headers are turned back into a ChannelMessage, and a missing header becomes an
                // empty string.
                val response = result.value as LogRecord?
                if (response == null) {
                    runOnMainFor {
                        sendRequestMessageResultFailure(callback, result)
                    }
                } else {
                    val topic = String(response.headers?.get("topic") ?: ByteArray(0))
                    val channel = String(response.headers?.get("channel") ?: ByteArray(0))
                    val responseMessage = ChannelMessage(topic, channel, response.messageName, response.contentData)
                    runOnMainFor {
                        sendRequestMessageDeliver(callback, responseMessage)
                    }
                }
            } else {
                runOnMainFor {
                    sendRequestMessageResultFailureAgain(callback, result)
                }
            }
        }
    }

    fun setStreamId(timeout: Long) {
        // Passes its argument to streamManager.setTimeout. It does nothing before initStream has
        // run.
        streamManager?.setTimeout(timeout)
    }

    fun resumeIMStreamingRequest(requestId: Long, model: SubModel, callback: StreamCallback) {
        // Resumes the stream identified by requestId. topic and channel are sent as UTF-8 header
        // bytes, and the events are forwarded through ResumeStreamListener.
        scope.launch {
            logFor("resumeIMStreamingRequest:requestId=$requestId model=$model")
            if (isOfflineFor()) {
                runOnMainFor {
                    notifyResumeSecondCode(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.topic)) {
                runOnMainFor {
                    notifyResumeThirdCode(callback)
                }
                return@launch
            }
            if (TextUtils.isEmpty(model.channel)) {
                runOnMainFor {
                    notifyResumeFourthCode(callback)
                }
                return@launch
            }
            val headers = mutableMapOf(
                "topic" to model.topic.toByteArray(),
                "channel" to model.channel.toByteArray()
            )
            // 将流式回调转发给调用方的 callback
            streamManager?.startStream(requestId, headers, ResumeStreamListener(callback))
        }
    }

    fun setStreamFactory(factory: StreamServiceFactory) {
        this.streamFactory = factory
    }

    internal fun buildConnection(
        hosts: List<AddressInfo>?,
        streamId: Long?,
        callback: LoginCallback
    ) {
        val address = ConnectRequest()
        address.hosts = mutableListOf<HostAddress>()
        // When a streamId is given it overwrites loginInfo.userId before the connect starts.
        streamId?.let {
            loginInfo?.userId = it
        }
        hosts?.forEach {
            // A null port becomes 0.
            address.hosts.add(HostAddress(it.host, it.port ?: 0, ""))
        }
        // Does nothing if setConnection has not built a connection yet. Each outcome is handed to
        // its own handler class on the scope, which reports through callback.
        connection?.connect(address, joinProcessor, object : login.LoginCallback {
            override fun onSuccess(address: HostAddress?) {
                scope.launch { OnSuccessHandler(this@XmPubSubService, callback).run() }
            }

            override fun onGetLocalError(errorCode: Int, errorMessage: String) {
                scope.launch { OnGetLocalErrorHandler(this@XmPubSubService, callback, errorCode, errorMessage).run() }
            }

            override fun onGetRemoteFail(errorCode: Int, errorMessage: String) {
                scope.launch { OnGetRemoteFailHandler(this@XmPubSubService, callback, errorCode, errorMessage).run() }
            }

            override fun onGetLinkTimeOut(message: String) {
                scope.launch { OnGetLinkTimeOutHandler(this@XmPubSubService, callback).run() }
            }
        })
    }

    internal fun setConnection() {
        // Runs only once per connection. Because of this early return, initStream is also skipped
        // while a connection exists.
        if (connection != null) {
            return
        }
        loginInfo?.let {
            val builder = StreamOptionsBuilder(
                it.context,
                AppCodes.appName(),
                it.appId.toString()
            )
            // The hbInterval values are multiplied by 1000 before they reach the builder, and the
            // loginInfo field keeps the unscaled value. For example, with hbMinInterval() at 10
            // and hbInterval 5, the interval and timeout become 10000 and hbInterval is raised to
            // 10. A non-positive hbInterval takes the default instead.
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
            // Auto reconnect is turned off here. Reconnection comes from the network listener
            // calling login instead.
            builder.setAutoReconnect(false)
            if (it.sendFailWhenDisconnect) {
                builder.setSendFailWhenDisconnect(true)
            }
            // The connection is built and its listeners attached in the same call. Only this
            // listener setup feeds onMessage, status changes and APM info into this service.
            connection = builder.build()
            connection!!.setMessageListener(connectionListener)
            connection!!.addConnectionListener(transportListener)
            connection!!.addApmListener(apmListener)
        }
        // This also runs when loginInfo is null. In that case a stream client is created with no
        // options applied.
        initStream()
    }

    internal suspend fun runOnMainFor(coroutineScope: suspend CoroutineScope.() -> Unit) {
        // Suspends the launching coroutine until the block has finished on the main thread, so the
        // steps that follow run after the callback.
        withContext(Dispatchers.Main) {
            runOnMainContext(coroutineScope)
        }
    }

    internal fun isOfflineFor(): Boolean {
        // The service counts as online only with a connection that is CONNECTED or CONNECTING, so
        // requests made while connecting are still sent.
        return connection == null || (getConnectionStatus() != PubSubConnStatus.CONNECTED && getConnectionStatus() != PubSubConnStatus.CONNECTING)
    }

    private fun storeModelCallback(model: SubModel, callback: SubscribeCallback) {
        // The lock makes getOrPut, contains and add act as one step. CopyOnWriteArrayList lets
        // onMessage iterate over the lists while callbacks are added.
        synchronized(modelCallbacks) {
            val callbackList = modelCallbacks.getOrPut(model) { CopyOnWriteArrayList() }
            if (!callbackList.contains(callback)) {
                callbackList.add(callback)
            }
        }
    }

    internal fun removeModelCallbackFor(model: SubModel) {
        synchronized(modelCallbacks) {
            // Removes the whole entry, with every callback stored for the pair.
            modelCallbacks.remove(model)
        }
    }

    /**
     * 批量退订：结果由 BatchUnsubscribeCoroutine 通过下面的 notice 回调
     */
    fun batchUnsubscribe(models: List<SubModel>, callback: UnsubscribeCallback) {
        // Runs on the scope. BatchUnsubscribeCoroutine reports through the factories below, each
        // of which returns a block that runs only when it is invoked.
        scope.launch { BatchUnsubscribeCoroutine(this@XmPubSubService, models, callback).run() }
    }

    internal fun unsubscribeOfflineNotice(callback: UnsubscribeCallback): suspend CoroutineScope.() -> Unit = { reportNotConnected(callback) }

    internal fun unsubscribeTopicEmptyNotice(callback: UnsubscribeCallback): suspend CoroutineScope.() -> Unit = { reportEmptyTopic(callback) }

    internal fun unsubscribeChannelEmptyNotice(callback: UnsubscribeCallback): suspend CoroutineScope.() -> Unit = { reportEmptyChannel(callback) }

    internal fun unsubscribeCodeErrorNotice(callback: UnsubscribeCallback, rsp: BatchStopSubscribeRsp): suspend CoroutineScope.() -> Unit =
        { unsubscribeRspFailure(callback, rsp) }

    internal fun unsubscribeSuccessNotice(callback: UnsubscribeCallback): suspend CoroutineScope.() -> Unit = { unsubscribeSuccess(callback) }

    internal fun unsubscribeFailureNotice(callback: UnsubscribeCallback, result: RequestResult): suspend CoroutineScope.() -> Unit =
        { unsubscribeResultFailure(callback, result) }

    internal fun logFor(msg: String) {
        // Each message goes both to the local Logger and to PubSubLogger under the same tag.
        Logger.d(logTag, msg)
        PubSubLogger.logInfo(logTag, logTag, "INFO", "", msg)
    }
}
