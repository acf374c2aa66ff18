/*
 * Tells the login callback that no login info was available to log in with.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback
import app.codes.RequestCodes

fun reportMissingLoginInfo(callback: LoginCallback) {
    callback.onError(RequestCodes.firstCode, "LoginInfo is null")
}
