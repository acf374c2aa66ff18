/*
 * Fails the subscribe callback with thirdCode and a message that login information is empty.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

internal fun subscribeEmptyLogin(callback: SubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.thirdCode,
        "登录信息为空"
    )
}
