/*
 * Reports the outcome of a business join: success, or a failure code with a message.
 */
package login

interface JoinCallback {
    fun onSuccess()

    fun onFail(code: Int, msg: String)
}
