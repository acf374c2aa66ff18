/*
 * Declares the contract between a connection and the modules that run it. Nested listener types
 * carry events outward: heartbeats, network changes, server errors, link state, acks and produced
 * messages. The plain methods carry the modules' findings back: heartbeat results, decoded
 * records, errors, kick-outs, timeouts and reports for the user. Every listener kind has an
 * add/remove pair taking the same type. initSubModules is where the socket and its two streams are
 * handed to the modules.
 */
package client

import apm.ApmInfo
import com.ximalaya.ting.android.im.core.model.errinfo.IMErrUploadInfo
import listener.ConnectionStateListener
import listener.SocketListener
import logrecord.LogRecord
import message.MessageInfo
import message.MessageSender
import status.ConnectionStatusInfo
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * What a connection offers its modules (ImConnectionManager, DefaultSocketConnector, MessageWriter,
 * MessageReader, MessageTimeoutMonitor, HeartBeatModule): socket, state, heartbeat, reply and error events,
 * and the calls by which the modules hand on what they found.
 */
interface ConnectListener {
    interface ConnectionObserver {
        /**
         * Receives a ConnectionStatusInfo snapshot with each heartbeat frame.
         */
        fun onHeartBeatMessage(connectionStatusInfo: ConnectionStatusInfo)
    }

    /** The network changed (ImConnectionManager moves a live connection to DISCONNECTED or NO_NETWORK). */
    interface NetworkStateListener {
        /**
         * state is a bare Int code, and networkType is nullable, so handlers must cope with an
         * unknown type.
         */
        fun onNetworkChanged(state: Int, networkType: String?)
    }

    /** The server ended the connection: 10008 kick-out, 10009 too busy. */
    interface ConnectionErrorListener {
        /**
         * The status snapshot and the message may both be null, so handlers should branch on
         * errorCode alone.
         */
        fun onServerError(errorCode: Int, connectionStatusInfo: ConnectionStatusInfo?, errorMessage: String?)
    }

    /** isActive: the link broke (a read, write or heartbeat failed); else a heartbeat test passed. */
    interface ConnectionStatusListener {
        /**
         * message may be null, and code is the only required detail besides the isActive flag.
         */
        fun onDisconnect(isActive: Boolean, code: Int, message: String?)
    }

    /** Writes heartbeat frames (MessageWriter). */
    interface HeartbeatListener {
        /**
         * callback is nullable here, whereas sendHeartBeatMessage requires one.
         */
        fun sendHeartbeat(isReply: Boolean, callback: MessageSender.Callback?)
    }

    /** A record came back under the requestId of a message sent. */
    interface AckListener {
        /**
         * The argument is the reply record itself; its requestId equals the uniqueId that
         * FrameBuilder.buildMessage stamped on the request.
         */
        fun onMessageAcknowledged(message: LogRecord)
    }

    /** A message that waits for its reply was handed to the writer. */
    interface ProduceListener {
        /**
         * Receives the MessageInfo rather than an encoded record, so a listener can track it by
         * uniqueId until a reply arrives or onTimeout fires.
         */
        fun onMessageProduced(message: MessageInfo)
    }

    fun addConnectionObserver(observer: ConnectionObserver)

    fun removeConnectionObserver(observer: ConnectionObserver)

    /** Same list as [addConnectionObserver]: the observer gets heartbeat frames. */
    fun addHeartBeatListener(observer: ConnectionObserver)

    fun addSocketListener(listener: SocketListener)

    fun removeSocketListener(listener: SocketListener)

    fun addStateListener(listener: ConnectionStateListener)

    fun removeStateListener(listener: ConnectionStateListener)

    fun addNetworkStateListener(listener: NetworkStateListener)

    fun removeNetworkStateListener(listener: NetworkStateListener)

    fun addConnectionErrorListener(listener: ConnectionErrorListener)

    fun removeConnectionErrorListener(listener: ConnectionErrorListener)

    fun addConnectionStatusListener(listener: ConnectionStatusListener)

    fun removeConnectionStatusListener(listener: ConnectionStatusListener)

    /**
     * Not the same as addHeartBeatListener: this takes a HeartbeatListener, which writes heartbeat
     * frames, while that one takes a ConnectionObserver.
     */
    fun addHeartbeatListener(listener: HeartbeatListener)

    fun removeHeartbeatListener(listener: HeartbeatListener)

    fun addAckListener(listener: AckListener)

    fun removeAckListener(listener: AckListener)

    fun addProduceListener(listener: ProduceListener)

    fun removeProduceListener(listener: ProduceListener)

    /** isError: no answer or no way to send; the connection then counts as broken. */
    fun onHeartBeatResult(isError: Boolean, code: Int, message: String?)

    /**
     * The callback is non-null here, unlike in HeartbeatListener.sendHeartbeat.
     */
    fun sendHeartBeatMessage(isReply: Boolean, callback: MessageSender.Callback)

    /** A socket is up and passed its ping check: the modules start on it. */
    fun initSubModules(socket: Socket, inputStream: InputStream, outputStream: OutputStream)

    /** A record the reader decoded (not a kick-out). */
    fun dispatchMessage(record: LogRecord)

    /** Reading or writing the socket failed (10010, 10011). */
    fun onError(code: Int, message: String?)

    /**
     * record is nullable, so a kick-out can be reported with only a code and a message.
     */
    fun onKickOut(code: Int, record: LogRecord?, message: String?)

    /** No reply came for the message [uniqueId] in time (MessageTimeoutMonitor). */
    fun onTimeout(uniqueId: Long)

    /** An error for the connection's user; retry: whether a new login may help. */
    fun reportError(code: Int, retry: Boolean, message: String?)

    /**
     * Takes a whole IMErrUploadInfo rather than reportError's code, retry flag and message.
     */
    fun reportErrInfo(errUploadInfo: IMErrUploadInfo)

    fun onApmInfo(apmInfo: ApmInfo)
}
