/*
 * The join's outcome arrives only through the given JoinCallback.
 */
package login

/**
 * Runs the business join on a fresh socket (sends the login request) and reports to the callback.
 */
interface SocketConnector {
    fun doJoinProcess(callBack: JoinCallback)
}
