/*
 * Success carries no data; an error carries a code and an optional message.
 */
package pubsubcallback

/** Outcome of PubSubFacade.login, on the main thread. */
interface LoginCallback {
    fun onSuccess()

    fun onError(code: Int, msg: String?)
}
