/*
 * Holds only the nested Callback, which reports whether one frame reached the socket.
 */
package message

/**
 * Sending side of a connection as its modules see it.
 */
interface MessageSender {
    /** Outcome of writing one frame to the socket. */
    interface Callback {
        fun onFail(errCode: Int, errMsg: String?)

        fun onSuccess()
    }
}
