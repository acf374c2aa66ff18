/*
 * The three outcomes of a send: the reply record, a local failure before sending, or a timeout.
 * The failures carry a code and a message.
 */
package callback

import logrecord.LogRecord

/** Reply to a message sent on the connection, or why there is none. */
interface SendResultCallback {
    fun onSuccess(response: LogRecord?)

    fun onGetLocalError(err_code: Int, err_msg: String)

    fun onGetSendTimeOut(err_code: Int, err_msg: String)
}
