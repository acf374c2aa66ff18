/*
 * Pairs a server host and port with the text of the last connection error, and formats the pair as
 * host:port.
 */
package address

import com.ximalaya.ting.android.im.core.model.XChatException

/** One server address of a login; errorMessage holds why the last connect to it failed. */
class HostAddress(val host: String?, val port: Int, var errorMessage: String) {
    /** The host (an IP here); the dark room (util.HostCache) keeps addresses by it. */
    val ip: String? get() = host

    /** "host:port", as the connect steps log it. */
    val address: String get() = toString()

    fun setError(error: XChatException) {
        // A null exception message is stored as an empty string.
        errorMessage = error.message.orEmpty()
    }

    override fun toString() = "$host:$port"
}
