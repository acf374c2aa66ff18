package com.ximalaya.pubsubsdk.http

import keep.KeepAnnotation

@KeepAnnotation
sealed class RequestResult<out T> {
    data class Success<out T>(val value: T) : RequestResult<T>()
    /**
     * Typed as RequestResult<Nothing>, so one Failure fits any RequestResult<T> through the
     * covariant out T.
     */
    data class Failure(val errCode: Int, val errMsg: String) : RequestResult<Nothing>()
}
