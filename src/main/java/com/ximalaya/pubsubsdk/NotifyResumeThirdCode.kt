package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.StreamCallback

// The fatal flag keeps its default value.
internal fun notifyResumeThirdCode(listener: StreamCallback) {
    listener.onFail(RequestCodes.instance.thirdCode, "")
}
