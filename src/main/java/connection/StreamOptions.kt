/*
 * Glue between the pub/sub SDK and the IM core modules. It owns the shared ConnectRequest, builds
 * each module with itself as that module's ConnectListener, and passes each module callback on to
 * the matching listener set. Outgoing requests wait in a map of Pending callbacks keyed by
 * requestId. Reply, write failure, timeout and status failure each remove the entry before acting,
 * so only the first of them to arrive is delivered. With sendFailWhenDisconnect set, connect must
 * bring the status to a usable state before sends go through.
 */
package connection

import XMC.Base.Interface.UserLoginReq
import address.HostAddress
import apm.ApmInfo
import app.im.MessageReader
import app.im.MessageWriter
import app.im.socket.ImConnectionManager
import app.im2.MessageTimeoutMonitor
import android.content.Context
import callback.SendResultCallback
import client.ConnectListener
import client.SendTask
import codec.FrameBuilder
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import com.ximalaya.ting.android.im.core.model.errinfo.IMErrUploadInfo
import com.ximalaya.ting.android.im.core.utils.output.IMCoreOutputUtil
import com.ximalaya.ting.android.xmutil.NetworkType
import heartbeat.HeartBeatModule
import listener.ApmListener
import listener.ConnectionStateListener
import listener.ImMessageListener
import listener.SocketListener
import login.JoinCallback
import login.LoginCallback
import login.SocketConnector
import logrecord.LogRecord
import message.ConnectOptions
import message.MessageInfo
import message.MessageSender
import n3.ResponseCallback
import request.ConnectRequest
import scheduler.MainThreadScheduler
import status.ConnectionStatusInfo
import t3.SendConfig
import transport.ConnectionListener
import util.RequestIdGenerator
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * One pub/sub connection as the SDK uses it, run by the IM core's modules: [ImConnectionManager] (login, status,
 * reconnect 1.5 s after a break), DefaultSocketConnector (connect over the address list, ping/pong check),
 * [MessageWriter] (send queue and thread), [MessageReader] (read loop), [MessageTimeoutMonitor] (request
 * timeouts), [HeartBeatModule]. Here: the listener lists the modules meet on, the join once a socket is up,
 * and replies handed to their requests by requestId.
 *
 * Status: IM_IDLE → CONNECTING → CONN_WAIT_JOIN (socket up, join running) → CONNECTED; a broken link gives
 * DISCONNECTED, a failed join IM_IDLE (KICK_OUT for 10018/10019), the server's kick-out KICK_OUT. Requests
 * still waiting when the link breaks fail with 10015.
 */
class StreamOptions internal constructor(
    context: Context,
    appName: String,
    options: ConnectOptions,
    private val readTimeout: Int,
    autoReconnect: Boolean,
    private val sendFailWhenDisconnect: Boolean
) : ConnectListener {

    /**
     * The three outcome callbacks of one request; at most one of them runs, because every path
     * removes the entry from pending before invoking it.
     */
    private class Pending(val onReply: (LogRecord) -> Unit, val onFailed: (Int, String) -> Unit, val onTimeout: (Int, String) -> Unit)

    /**
     * A concurrent map, because replies, write failures, timeouts and status changes remove
     * entries from different modules; whoever gets the entry back from remove() owns it.
     */
    private val pending = ConcurrentHashMap<Long, Pending>()

    /**
     * A single listener; volatile so that a set or clear is seen by whichever thread dispatches
     * next.
     */
    @Volatile
    private var messageListener: ImMessageListener? = null
    /**
     * Copy-on-write sets never throw while being iterated during dispatch, even if listeners are
     * added or removed at the same time, and adding a duplicate has no effect.
     */
    private val connectionListeners = CopyOnWriteArraySet<ConnectionListener>()
    private val apmListeners = CopyOnWriteArraySet<ApmListener>()
    private val observers = CopyOnWriteArraySet<ConnectListener.ConnectionObserver>()
    private val socketListeners = CopyOnWriteArraySet<SocketListener>()
    private val stateListeners = CopyOnWriteArraySet<ConnectionStateListener>()
    private val networkListeners = CopyOnWriteArraySet<ConnectListener.NetworkStateListener>()
    private val errorListeners = CopyOnWriteArraySet<ConnectListener.ConnectionErrorListener>()
    private val disconnectListeners = CopyOnWriteArraySet<ConnectListener.ConnectionStatusListener>()
    private val heartbeatSenders = CopyOnWriteArraySet<ConnectListener.HeartbeatListener>()
    private val ackListeners = CopyOnWriteArraySet<ConnectListener.AckListener>()
    private val produceListeners = CopyOnWriteArraySet<ConnectListener.ProduceListener>()

    /** The connection's config and status; each connect() brings the caller's addresses into it. */
    private val connConfig = ConnectRequest().apply {
        // Status changes set on connConfig arrive in onStatus, which passes them on and fails
        // waiting requests.
        statusListener = object : ConnectionStateListener {
            override fun onConnStateChanged(state: IMConnectionStatus, info: ConnectionStatusInfo?, msg: String?) = onStatus(state, info, msg)
        }
    }
    /**
     * Declared after the listener sets, so those sets already exist when a module that is given
     * this calls one of the add methods.
     */
    private val manager = ImConnectionManager(context, connConfig, this, appName, options)
    private val writer = MessageWriter(appName, this, options)
    private val reader = MessageReader(appName, this)
    private val timeoutMonitor = MessageTimeoutMonitor(this, appName)
    private val heartBeat = HeartBeatModule(this, appName, options)

    /**
     * Network changes reach only networkListeners here; the connection status itself is not
     * touched.
     */
    init {
        // With autoReconnect the connection follows network changes itself (ImConnectionManager drops a live
        // link and reconnects); the SDK turns it off and logs in again from its own network listener.
        if (autoReconnect) NetworkType.addNetworkChangeListener { _, _, type, _ -> networkListeners.forEach { it.onNetworkChanged(type.ordinal, type.name) } }
    }

    /**
     * A live read of the manager's status, which may change as soon as this returns.
     */
    fun getConnectionStatus(): IMConnectionStatus = manager.status

    /**
     * Connects to the request's addresses in order (ImConnectionManager), then runs the connector's join; the
     * callback hears once. The manager's own reconnects join with the same connector.
     */
    fun connect(request: ConnectRequest, connector: SocketConnector, callback: LoginCallback) {
        // Only the hosts are copied from the caller's request; nothing else from it is used.
        connConfig.hosts = request.hosts
        // Must come before manager.connect, so the connect and any later reconnect use this
        // connector.
        manager.setSocketConnector(connector)
        // The wrapper holds back the caller's onSuccess until the join succeeds; socket-stage
        // errors go straight to the caller.
        manager.connect(true, true, object : LoginCallback {
            override fun onSuccess(address: HostAddress?) = connector.doJoinProcess(object : JoinCallback {
                override fun onSuccess() {
                    // The status is set before the callback runs, so a caller that sends at once
                    // finds CONNECTED and passes the sendFailWhenDisconnect check.
                    manager.setStatus(IMConnectionStatus.CONNECTED)
                    callback.onSuccess(address)
                }

                override fun onFail(code: Int, msg: String) {
                    // Only 10018 and 10019 give KICK_OUT. Any other code, for example 500, leaves
                    // IM_IDLE, and the caller hears onGetRemoteFail(500, msg).
                    manager.setStatusWithReason(if (code == 10018 || code == 10019) IMConnectionStatus.KICK_OUT else IMConnectionStatus.IM_IDLE, msg)
                    callback.onGetRemoteFail(code, msg)
                }
            })

            // Failures before the join never reach the connector, so they are passed to the caller
            // unchanged.
            override fun onGetLocalError(errorCode: Int, errorMessage: String) = callback.onGetLocalError(errorCode, errorMessage)
            override fun onGetRemoteFail(errorCode: Int, errorMessage: String) = callback.onGetRemoteFail(errorCode, errorMessage)
            override fun onGetLinkTimeOut(message: String) = callback.onGetLinkTimeOut(message)
        })
    }

    /**
     * Order matters: state listeners come first, then waiting requests are failed, then connection
     * and message listeners, so when connection listeners hear of a break no request is still
     * waiting.
     */
    private fun onStatus(next: IMConnectionStatus, info: ConnectionStatusInfo?, message: String?) {
        stateListeners.forEach { it.onConnStateChanged(next, info, message) }
        // Only a status with a negative code, or IM_IDLE, fails the waiting requests; others, such
        // as CONNECTING, leave them waiting for a reply or a timeout.
        if (next.code < 0 || next == IMConnectionStatus.IM_IDLE) {
            // The keys are copied first and each entry is taken with remove, so a reply racing
            // this loop is delivered once, either as the reply or as failure 10015.
            pending.keys.toList().forEach { id -> pending.remove(id)?.onFailed?.invoke(10015, IMCoreOutputUtil.getMessage(10015)) }
        }
        connectionListeners.forEach { it.onConnectionStatus(next, message) }
        // When info is null the message listener gets a null record.
        messageListener?.onConnectionStatusChange(next, info?.record, message)
    }

    /** Hands the record to the writer (an urgent one ahead of the queued ones); the reply or its timeout ends it. */
    private fun request(record: LogRecord, timeout: Long, onReply: (LogRecord) -> Unit, onFailed: (Int, String) -> Unit, onTimeout: (Int, String) -> Unit) {
        // Read once, so every comparison below sees the same status.
        val status = manager.status
        // With the flag set, only CONNECTED, TESTING and CONN_WAIT_JOIN let a request through.
        // Without the flag, requests go to the writer whatever the status.
        if (sendFailWhenDisconnect && status != IMConnectionStatus.CONNECTED && status != IMConnectionStatus.TESTING && status != IMConnectionStatus.CONN_WAIT_JOIN) {
            // Refused before it enters pending, so no reply or timeout will follow.
            onFailed(10015, IMCoreOutputUtil.getMessage(10015))
            return
        }
        // Zero means unset. The fresh id is written back into the record so that the reply can be
        // matched to it.
        if (record.requestId == 0L) record.requestId = RequestIdGenerator.nextId()
        val id = record.requestId
        val message = MessageInfo(1, id, record.messageName, record).apply {
            timeoutMillis = timeout
            // Marks login requests by comparing the record's message name with UserLoginReq's
            // class name.
            joinMsg = record.messageName == UserLoginReq::class.java.name
        }
        // Registered before the write, so a fast reply or failure always finds its entry.
        pending[id] = Pending(onReply, onFailed, onTimeout)
        // Produce listeners see the MessageInfo, with its timeout set, before the writer gets it.
        produceListeners.forEach { it.onMessageProduced(message) }
        val written = object : MessageSender.Callback {
            override fun onFail(errCode: Int, errMsg: String?) {
                pending.remove(id)?.onFailed?.invoke(errCode, errMsg.orEmpty())
            }

            // A successful write reports nothing; the request stays pending until a reply, a
            // timeout or a status failure.
            override fun onSuccess() {}
        }
        try {
            // putFirst puts urgent records at the head of the writer's queue, ahead of everything
            // queued; others go through sendMessage.
            if (record.urgent) writer.messageQueue.putFirst(SendTask(message, written)) else writer.sendMessage(message, written)
        } catch (e: InterruptedException) {
            // An interrupt while queuing is reported with the same 10015 used for a lost
            // connection, and the pending entry is cleared.
            written.onFail(10015, IMCoreOutputUtil.getMessage(10015))
        }
    }

    /**
     * Uses DEFAULT_TIMEOUT, passed as the message's timeoutMillis.
     */
    fun sendRequest(record: LogRecord, callback: ResponseCallback) =
        request(record, DEFAULT_TIMEOUT, callback::onSuccess, callback::onFailure, callback::onTimeout)

    /**
     * The caller's SendConfig.timeout replaces the default timeout.
     */
    fun sendRequestWithConfig(record: LogRecord, config: SendConfig, callback: ResponseCallback) =
        request(record, config.timeout, callback::onSuccess, callback::onFailure, callback::onTimeout)

    /**
     * Failures go to onGetLocalError and timeouts to onGetSendTimeOut; the reply record goes to
     * onSuccess.
     */
    fun sendMessage(record: LogRecord, callback: SendResultCallback) =
        request(record, DEFAULT_TIMEOUT, callback::onSuccess, callback::onGetLocalError, callback::onGetSendTimeOut)

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setMessageListener(listener: ImMessageListener) {
        messageListener = listener
    }

    fun removeMessageListener(listener: ImMessageListener) {
        // An identity check, so removing a listener that has already been replaced leaves the
        // newer one in place.
        if (messageListener === listener) messageListener = null
    }

    fun addConnectionListener(listener: ConnectionListener) { connectionListeners.add(listener) }
    fun removeConnectionListener(listener: ConnectionListener) { connectionListeners.remove(listener) }
    fun addApmListener(listener: ApmListener) { apmListeners.add(listener) }
    fun removeApmListener(listener: ApmListener) { apmListeners.remove(listener) }

    /** Closes the socket (the writer does, on IM_IDLE) and stops a reconnect that waits. */
    fun closeConnection() {
        // Cancels a reconnect that was posted but has not run yet, so it cannot reopen the
        // connection right after this close.
        MainThreadScheduler.removeCallbacks(manager.reconnectRunnable)
        manager.setStatusWithReason(IMConnectionStatus.IM_IDLE, "closeConnection")
    }

    /** Closes the connection for good: every module leaves the listener lists. */
    fun release() {
        // Closed first, so the modules stop working before they leave the listener lists.
        closeConnection()
        heartBeat.release()
        writer.start()
        reader.close()
        timeoutMonitor.unregisterListeners()
        manager.detachListeners()
        // Only messageListener, connectionListeners and apmListeners are cleared here; the other
        // sets are emptied by the modules' own release and unregister calls.
        messageListener = null
        connectionListeners.clear()
        apmListeners.clear()
    }

    override fun initSubModules(socket: Socket, inputStream: InputStream, outputStream: OutputStream) {
        // readTimeout becomes the socket's SO_TIMEOUT in milliseconds, so a read that waits that
        // long with no data throws SocketTimeoutException; 0 means wait with no limit.
        socket.soTimeout = readTimeout
        // Every socket listener receives the same socket and the same streams.
        socketListeners.forEach { it.onSocketConnected(socket, inputStream, outputStream) }
    }

    override fun dispatchMessage(record: LogRecord) {
        // Ping and pong frames go to observers, wrapped with 1 for PING and 2 for PONG, and never
        // reach pending or the message listener.
        when (record.messageName) {
            FrameBuilder.PING -> observers.forEach { it.onHeartBeatMessage(ConnectionStatusInfo(1, record)) }
            FrameBuilder.PONG -> observers.forEach { it.onHeartBeatMessage(ConnectionStatusInfo(2, record)) }
            else -> {
                // Ack listeners hear of every record with a non-zero requestId, whether or not it
                // is still pending.
                if (record.requestId != 0L) ackListeners.forEach { it.onMessageAcknowledged(record) }
                // A record with id 0 never matches. A non-zero id whose entry was already removed,
                // by timeout or failure, also goes to the message listener.
                val request = if (record.requestId != 0L) pending.remove(record.requestId) else null
                if (request != null) request.onReply(record) else messageListener?.onMessage(record)
            }
        }
    }

    override fun onTimeout(uniqueId: Long) {
        // If the reply already removed the entry, nothing fires; otherwise the request fails with
        // 10014.
        pending.remove(uniqueId)?.onTimeout?.invoke(10014, IMCoreOutputUtil.getMessage(10014))
    }

    override fun onError(code: Int, message: String?) {
        // Reported to disconnect listeners with isError true, and to the message listener with
        // retry true.
        disconnectListeners.forEach { it.onDisconnect(true, code, message) }
        messageListener?.onEvent(code, true, message)
    }

    /**
     * A kick-out record, when there is one, is wrapped with 0 for the error listeners; without one
     * they get null.
     */
    override fun onKickOut(code: Int, record: LogRecord?, message: String?) =
        errorListeners.forEach { it.onServerError(code, record?.let { r -> ConnectionStatusInfo(0, r) }, message) }

    /**
     * Heartbeat results reach only the disconnect listeners, with isError passed through.
     */
    override fun onHeartBeatResult(isError: Boolean, code: Int, message: String?) =
        disconnectListeners.forEach { it.onDisconnect(isError, code, message) }

    /**
     * Every registered heartbeat listener receives the same isReply flag and callback.
     */
    override fun sendHeartBeatMessage(isReply: Boolean, callback: MessageSender.Callback) =
        heartbeatSenders.forEach { it.sendHeartbeat(isReply, callback) }

    /**
     * retry is passed on as given, whereas onError always passes true.
     */
    override fun reportError(code: Int, retry: Boolean, message: String?) {
        messageListener?.onEvent(code, retry, message)
    }

    /**
     * APM listeners receive both error uploads and APM info.
     */
    override fun reportErrInfo(errUploadInfo: IMErrUploadInfo) = apmListeners.forEach { it.onErrorInfo(errUploadInfo) }

    override fun onApmInfo(apmInfo: ApmInfo) = apmListeners.forEach { it.onApm(apmInfo) }

    override fun addConnectionObserver(observer: ConnectListener.ConnectionObserver) { observers.add(observer) }
    override fun removeConnectionObserver(observer: ConnectListener.ConnectionObserver) { observers.remove(observer) }
    /**
     * Heartbeat observers share the observers set with connection observers, so they get every
     * PING and PONG too, and removeConnectionObserver removes them.
     */
    override fun addHeartBeatListener(observer: ConnectListener.ConnectionObserver) { observers.add(observer) }
    override fun addSocketListener(listener: SocketListener) { socketListeners.add(listener) }
    override fun removeSocketListener(listener: SocketListener) { socketListeners.remove(listener) }
    override fun addStateListener(listener: ConnectionStateListener) { stateListeners.add(listener) }
    override fun removeStateListener(listener: ConnectionStateListener) { stateListeners.remove(listener) }
    override fun addNetworkStateListener(listener: ConnectListener.NetworkStateListener) { networkListeners.add(listener) }
    override fun removeNetworkStateListener(listener: ConnectListener.NetworkStateListener) { networkListeners.remove(listener) }
    override fun addConnectionErrorListener(listener: ConnectListener.ConnectionErrorListener) { errorListeners.add(listener) }
    override fun removeConnectionErrorListener(listener: ConnectListener.ConnectionErrorListener) { errorListeners.remove(listener) }
    override fun addConnectionStatusListener(listener: ConnectListener.ConnectionStatusListener) { disconnectListeners.add(listener) }
    override fun removeConnectionStatusListener(listener: ConnectListener.ConnectionStatusListener) { disconnectListeners.remove(listener) }
    override fun addHeartbeatListener(listener: ConnectListener.HeartbeatListener) { heartbeatSenders.add(listener) }
    override fun removeHeartbeatListener(listener: ConnectListener.HeartbeatListener) { heartbeatSenders.remove(listener) }
    override fun addAckListener(listener: ConnectListener.AckListener) { ackListeners.add(listener) }
    override fun removeAckListener(listener: ConnectListener.AckListener) { ackListeners.remove(listener) }
    override fun addProduceListener(listener: ConnectListener.ProduceListener) { produceListeners.add(listener) }
    override fun removeProduceListener(listener: ConnectListener.ProduceListener) { produceListeners.remove(listener) }

    private companion object {
        /**
         * The timeout for sendRequest and sendMessage, in the unit of MessageInfo.timeoutMillis.
         */
        const val DEFAULT_TIMEOUT = 10_000L
    }
}
