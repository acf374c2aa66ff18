package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.ResumeCallback

// The fatal flag keeps its default value.
internal fun notifyResumeFourthCode(listener: ResumeCallback) {
    listener.onError(RequestCodes.instance.fourthCode, "")
}
