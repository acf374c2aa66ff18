package com.ximalaya.pubsubsdk

import callback.LoginCallback
import app.codes.RequestCodes

fun reportMissingLoginInfo(callback: LoginCallback) {
    val codes = RequestCodes
    // Missing login info is reported with RequestCodes.firstCode.
    callback.onError(codes.firstCode, "LoginInfo is null")
}
