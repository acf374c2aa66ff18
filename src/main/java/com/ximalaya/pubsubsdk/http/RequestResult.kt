package com.ximalaya.pubsubsdk.http

import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
sealed class RequestResult {
    /**
     * value: true for a plain send, the decoded Wire message, the reply record or the login
     * response, as the request asked.
     */
    data class Success(val value: Any?) : RequestResult()
    data class Failure(val errCode: Int, val errMessage: String) : RequestResult()
}
