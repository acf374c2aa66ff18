package client

import listener.ConnectionStateListener
import listener.SocketListener
import message.MessageSender
import status.ConnectionStatusInfo

/**
 * What a connection offers its modules (the heartbeat module): socket, state and heartbeat events,
 * and a way to send a heartbeat.
 */
interface ConnectListener {
    interface ConnectionObserver {
        fun onHeartBeatMessage(connectionStatusInfo: ConnectionStatusInfo)
    }

    fun addConnectionObserver(observer: ConnectionObserver)

    fun removeConnectionObserver(observer: ConnectionObserver)

    /** Same list as [addConnectionObserver]: the observer gets heartbeat frames. */
    fun addHeartBeatListener(observer: ConnectionObserver)

    fun addSocketListener(listener: SocketListener)

    fun removeSocketListener(listener: SocketListener)

    fun addStateListener(listener: ConnectionStateListener)

    fun removeStateListener(listener: ConnectionStateListener)

    /** isError: no answer or no way to send; the connection then counts as broken. */
    fun onHeartBeatResult(isError: Boolean, code: Int, message: String?)

    fun sendHeartBeatMessage(isReply: Boolean, callback: MessageSender.Callback)
}
