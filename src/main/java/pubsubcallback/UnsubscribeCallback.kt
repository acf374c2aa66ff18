/*
 * Reports success without data, or failure with a code and an optional message.
 */
package pubsubcallback

/** Outcome of an unsubscribe (or of a message sent without reply). */
interface UnsubscribeCallback {
    fun onSuccess()

    fun onFail(errorCode: Int, message: String?)
}
