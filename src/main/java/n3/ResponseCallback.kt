/*
 * Has separate methods for a reply, a coded failure and a timeout of one request.
 */
package n3

import logrecord.LogRecord

/** Reply to a request sent on the connection. */
interface ResponseCallback {
    fun onSuccess(respMessage: LogRecord?)

    fun onFailure(errorCode: Int, errorMessage: String?)

    fun onTimeout(code: Int, message: String?)
}
