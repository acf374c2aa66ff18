package connection

import address.HostAddress
import apm.ApmInfo
import callback.SendResultCallback
import client.ConnectListener
import codec.FrameBuilder
import codec.FrameCodec
import com.ximalaya.pubsubsdk.model.PubSubApmInfo
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import com.ximalaya.ting.android.im.core.utils.output.IMCoreOutputUtil
import heartbeat.HeartBeatModule
import listener.ApmListener
import listener.ConnectionStateListener
import listener.ImMessageListener
import listener.SocketListener
import log.DebugLog
import login.JoinCallback
import login.LoginCallback
import login.SocketConnector
import logrecord.LogRecord
import message.ConnectOptions
import message.MessageSender
import n3.ResponseCallback
import okio.buffer
import okio.source
import request.ConnectRequest
import scheduler.MainThreadScheduler
import status.ConnectionStatusInfo
import t3.SendConfig
import transport.ConnectionListener
import util.RequestIdGenerator
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

/**
 * One pub/sub connection: a TCP socket to the first reachable address of a [ConnectRequest], frames
 * as [FrameCodec] defines them, one writer and one reader thread per socket, replies matched to their
 * requests by requestId, the heartbeat ([HeartBeatModule]).
 *
 * Status: IM_IDLE → CONNECTING → CONN_WAIT_JOIN (socket up, join running) → CONNECTED. No reachable
 * address, a broken socket or a missed heartbeat give DISCONNECTED, a failed join IM_IDLE (KICK_OUT
 * for 10018/10019), the server's kick-out KICK_OUT. connect() may be called again from any of those.
 */
class StreamOptions internal constructor(
    private val appName: String,
    private val options: ConnectOptions,
    private val readTimeout: Int,
    private val autoReconnect: Boolean,
    private val sendFailWhenDisconnect: Boolean
) : ConnectListener {

    private class Outgoing(val record: LogRecord, val onWritten: () -> Unit, val onFailed: (Int, String) -> Unit)

    private class Pending(val onReply: (LogRecord) -> Unit, val onFailed: (Int, String) -> Unit, val timeout: Runnable)

    private class Session(val socket: Socket) {
        @Volatile
        var closed = false
    }

    @Volatile
    private var status = IMConnectionStatus.IM_IDLE

    @Volatile
    private var session: Session? = null
    private var lastRequest: ConnectRequest? = null
    private var lastConnector: SocketConnector? = null

    private val queue = LinkedBlockingDeque<Outgoing>()
    private val pending = ConcurrentHashMap<Long, Pending>()

    @Volatile
    private var messageListener: ImMessageListener? = null
    private val connectionListeners = CopyOnWriteArraySet<ConnectionListener>()
    private val apmListeners = CopyOnWriteArraySet<ApmListener>()
    private val observers = CopyOnWriteArraySet<ConnectListener.ConnectionObserver>()
    private val socketListeners = CopyOnWriteArraySet<SocketListener>()
    private val stateListeners = CopyOnWriteArraySet<ConnectionStateListener>()

    private val heartBeat = HeartBeatModule(this, appName, options)

    private val reconnect = Runnable {
        val request = lastRequest ?: return@Runnable
        val connector = lastConnector ?: return@Runnable
        connect(request, connector, object : LoginCallback {
            override fun onSuccess(address: HostAddress?) = DebugLog.info(appName, "Reconnected to $address")
            override fun onGetLocalError(errorCode: Int, errorMessage: String) = DebugLog.info(appName, "Reconnect: $errorMessage")
            override fun onGetRemoteFail(errorCode: Int, errorMessage: String) = DebugLog.info(appName, "Reconnect: $errorMessage")
            override fun onGetLinkTimeOut(message: String) = DebugLog.info(appName, "Reconnect: $message")
        })
    }

    fun getConnectionStatus(): IMConnectionStatus = status

    /**
     * Connects to the request's addresses in order (5 s each), then runs the connector's join; the
     * callback hears once.
     */
    fun connect(request: ConnectRequest, connector: SocketConnector, callback: LoginCallback) {
        synchronized(this) {
            val now = status
            if (now == IMConnectionStatus.CONNECTED || now == IMConnectionStatus.CONNECTING ||
                now == IMConnectionStatus.CONN_WAIT_JOIN || now == IMConnectionStatus.TESTING
            ) {
                callback.onGetLocalError(10003, "Connection Status Can't Allow Login! Now Status is ${now.code}:${now.description}")
                return
            }
            if (request.hosts.isEmpty()) {
                callback.onGetLocalError(10004, "Login Input Params Someting Wrong!")
                return
            }
            lastRequest = request
            lastConnector = connector
            setStatus(IMConnectionStatus.CONNECTING, null, null)
        }
        Thread({ open(request, connector, callback) }, "$appName-connect").start()
    }

    private fun open(request: ConnectRequest, connector: SocketConnector, callback: LoginCallback) {
        for (host in request.hosts) {
            val apm = ApmInfo(PubSubApmInfo.TAG_CONN).apply {
                currentHost = host.host
                currentPort = host.port
                connectStartTime = System.currentTimeMillis()
            }
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(host.host, host.port), 5000)
                socket.soTimeout = readTimeout
            } catch (e: IOException) {
                runCatching { socket.close() }
                host.errorMessage = e.toString()
                reportApm(apm, false, 7003, host.errorMessage)
                DebugLog.info(appName, "Socket Connect Fail! $host ${host.errorMessage}")
                continue
            }
            reportApm(apm, true, 0, null)
            DebugLog.info(appName, "Socket Connect TCP Link Success $host")
            val current = Session(socket)
            session = current
            startIo(current)
            setStatus(IMConnectionStatus.CONN_WAIT_JOIN, null, null)
            socketListeners.forEach { it.onSocketConnected(socket, socket.getInputStream(), socket.getOutputStream()) }
            connector.doJoinProcess(object : JoinCallback {
                override fun onSuccess() {
                    setStatus(IMConnectionStatus.CONNECTED, null, null)
                    callback.onSuccess(host)
                }

                override fun onFail(code: Int, msg: String) {
                    val next = if (code == 10018 || code == 10019) IMConnectionStatus.KICK_OUT else IMConnectionStatus.IM_IDLE
                    close(current, next, null, msg, 0)
                    callback.onGetRemoteFail(code, msg)
                }
            })
            return
        }
        val message = "Connect Failed After Test All hostIPs! " + request.hosts.joinToString { "$it ${it.errorMessage}" }
        setStatus(IMConnectionStatus.DISCONNECTED, null, message)
        callback.onGetLinkTimeOut(message)
    }

    private fun reportApm(apm: ApmInfo, success: Boolean, code: Int, message: String?) {
        apm.connectEndTime = System.currentTimeMillis()
        apm.connectTime = apm.connectEndTime - apm.connectStartTime
        apm.isSuccess = success
        apm.errCode = code
        apm.errMessage = message
        apmListeners.forEach { it.onApm(apm) }
    }

    private fun startIo(current: Session) {
        val out = current.socket.getOutputStream()
        val source = current.socket.getInputStream().source().buffer()
        Thread({ writeLoop(current, out) }, "$appName-write").start()
        Thread({
            try {
                while (!current.closed) {
                    val record = FrameCodec.decode(source)
                    if (record == null) {
                        DebugLog.error(appName, "Receive message Get Wrong Body!", null)
                        continue
                    }
                    dispatch(current, record)
                }
            } catch (e: IOException) {
                close(current, IMConnectionStatus.DISCONNECTED, null, "Read Msg Failed For IOExeception, ErrInfo: ${e.message}", 10011)
            }
        }, "$appName-read").start()
    }

    private fun writeLoop(current: Session, out: OutputStream) {
        while (!current.closed) {
            val item = queue.poll(500, TimeUnit.MILLISECONDS) ?: continue
            if (current.closed) {
                queue.offerFirst(item)
                break
            }
            try {
                out.write(FrameCodec.encode(item.record))
                out.flush()
                item.onWritten()
            } catch (e: IOException) {
                item.onFailed(10010, "Write Msg Failed For IOExeception, ErrInfo: ${e.message}")
                close(current, IMConnectionStatus.DISCONNECTED, null, "Write Msg Failed For IOExeception, ErrInfo: ${e.message}", 10010)
            }
        }
    }

    private fun dispatch(current: Session, record: LogRecord) {
        when (record.messageName) {
            FrameBuilder.PING -> observers.forEach { it.onHeartBeatMessage(ConnectionStatusInfo(1, record)) }
            FrameBuilder.PONG -> observers.forEach { it.onHeartBeatMessage(ConnectionStatusInfo(2, record)) }
            FrameBuilder.KICK_OUT -> close(current, IMConnectionStatus.KICK_OUT, record, "IMMessageReader Get Server KickOut Msg!", 10008)
            else -> {
                val request = if (record.requestId != 0L) pending.remove(record.requestId) else null
                if (request != null) {
                    MainThreadScheduler.removeCallbacks(request.timeout)
                    request.onReply(record)
                } else {
                    messageListener?.onMessage(record)
                }
            }
        }
    }

    /** Ends [current] if it is still the connection's socket; pending requests fail with 10015. */
    private fun close(current: Session, next: IMConnectionStatus, record: LogRecord?, message: String?, code: Int) {
        synchronized(this) {
            if (current.closed) return
            current.closed = true
            if (session === current) session = null
        }
        runCatching { current.socket.close() }
        val broken = pending.keys.toList()
        broken.forEach { id -> pending.remove(id)?.let { MainThreadScheduler.removeCallbacks(it.timeout); it.onFailed(10015, IMCoreOutputUtil.getMessage(10015)) } }
        setStatus(next, record, message)
        if (code != 0) messageListener?.onEvent(code, next == IMConnectionStatus.DISCONNECTED, message)
        if (autoReconnect && next == IMConnectionStatus.DISCONNECTED) MainThreadScheduler.postDelayed(reconnect, 1500L)
    }

    private fun setStatus(next: IMConnectionStatus, record: LogRecord?, message: String?) {
        synchronized(this) {
            if (status == next) return
            status = next
        }
        DebugLog.info(appName, "Conn Status Is ${next.code}:${next.description}")
        val info = record?.let { ConnectionStatusInfo(0, it) }
        stateListeners.forEach { it.onConnStateChanged(next, info, message) }
        connectionListeners.forEach { it.onConnectionStatus(next, message) }
        messageListener?.onConnectionStatusChange(next, record, message)
    }

    /** Queues a record; an urgent one goes out before the queued ones. */
    private fun enqueue(record: LogRecord, onWritten: () -> Unit, onFailed: (Int, String) -> Unit) {
        if (session == null && sendFailWhenDisconnect) {
            onFailed(10015, IMCoreOutputUtil.getMessage(10015))
            return
        }
        val item = Outgoing(record, onWritten, onFailed)
        if (record.urgent) queue.offerFirst(item) else queue.offer(item)
    }

    private fun request(record: LogRecord, timeout: Long, onReply: (LogRecord) -> Unit, onFailed: (Int, String) -> Unit, onTimeout: (Int, String) -> Unit) {
        if (record.requestId == 0L) record.requestId = RequestIdGenerator.nextId()
        val id = record.requestId
        val timer = Runnable { if (pending.remove(id) != null) onTimeout(10014, IMCoreOutputUtil.getMessage(10014)) }
        pending[id] = Pending(onReply, onFailed, timer)
        MainThreadScheduler.postDelayed(timer, timeout)
        enqueue(record, {}) { code, msg ->
            if (pending.remove(id) != null) {
                MainThreadScheduler.removeCallbacks(timer)
                onFailed(code, msg)
            }
        }
    }

    fun sendRequest(record: LogRecord, callback: ResponseCallback) =
        request(record, DEFAULT_TIMEOUT, callback::onSuccess, callback::onFailure, callback::onTimeout)

    fun sendRequestWithConfig(record: LogRecord, config: SendConfig, callback: ResponseCallback) {
        record.priority = config.priority
        request(record, config.timeout, callback::onSuccess, callback::onFailure, callback::onTimeout)
    }

    fun sendMessage(record: LogRecord, callback: SendResultCallback) =
        request(record, DEFAULT_TIMEOUT, callback::onSuccess, callback::onGetLocalError, callback::onGetSendTimeOut)

    fun setMessageListener(listener: ImMessageListener) {
        messageListener = listener
    }

    fun removeMessageListener(listener: ImMessageListener) {
        if (messageListener === listener) messageListener = null
    }

    fun addConnectionListener(listener: ConnectionListener) {
        connectionListeners.add(listener)
    }

    fun removeConnectionListener(listener: ConnectionListener) {
        connectionListeners.remove(listener)
    }

    fun addApmListener(listener: ApmListener) {
        apmListeners.add(listener)
    }

    fun removeApmListener(listener: ApmListener) {
        apmListeners.remove(listener)
    }

    /** Closes the socket and goes back to IM_IDLE; queued records wait for the next connect. */
    fun closeConnection() {
        MainThreadScheduler.removeCallbacks(reconnect)
        session?.let { close(it, IMConnectionStatus.IM_IDLE, null, "closeConnection", 0) }
        setStatus(IMConnectionStatus.IM_IDLE, null, "closeConnection")
    }

    /** Closes the connection for good: the heartbeat stops, queued records fail. */
    fun release() {
        closeConnection()
        heartBeat.release()
        generateSequence { queue.poll() }.forEach { it.onFailed(10020, "Writer released") }
        messageListener = null
        connectionListeners.clear()
        apmListeners.clear()
    }

    override fun addConnectionObserver(observer: ConnectListener.ConnectionObserver) {
        observers.add(observer)
    }

    override fun removeConnectionObserver(observer: ConnectListener.ConnectionObserver) {
        observers.remove(observer)
    }

    override fun addHeartBeatListener(observer: ConnectListener.ConnectionObserver) {
        observers.add(observer)
    }

    override fun addSocketListener(listener: SocketListener) {
        socketListeners.add(listener)
    }

    override fun removeSocketListener(listener: SocketListener) {
        socketListeners.remove(listener)
    }

    override fun addStateListener(listener: ConnectionStateListener) {
        stateListeners.add(listener)
    }

    override fun removeStateListener(listener: ConnectionStateListener) {
        stateListeners.remove(listener)
    }

    override fun onHeartBeatResult(isError: Boolean, code: Int, message: String?) {
        if (isError) session?.let { close(it, IMConnectionStatus.DISCONNECTED, null, message, code) }
    }

    override fun sendHeartBeatMessage(isReply: Boolean, callback: MessageSender.Callback) {
        if (session == null) {
            callback.onFail(10001, "IMMessageWrite Not Initied!")
            return
        }
        val record = FrameBuilder.buildHeartbeat(isReply)
        record.urgent = true
        enqueue(record, callback::onSuccess, callback::onFail)
    }

    private companion object {
        const val DEFAULT_TIMEOUT = 10_000L
    }
}
