/*
 * Each failure kind has its own method, so local errors, server failures and link timeouts can be
 * told apart.
 */
package login

import address.HostAddress

/**
 * Outcome of StreamOptions.connect: joined on [address], or the kind of failure.
 */
interface LoginCallback {
    fun onSuccess(address: HostAddress?)

    fun onGetLocalError(errorCode: Int, errorMessage: String)

    fun onGetRemoteFail(errorCode: Int, errorMessage: String)

    fun onGetLinkTimeOut(message: String)
}
