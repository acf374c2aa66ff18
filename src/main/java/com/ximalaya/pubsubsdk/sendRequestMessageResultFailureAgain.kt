/*
 * Maps a RequestResult onto onFail: a Failure passes its own errCode and errMessage, and every
 * other result sends 0 with empty text.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.http.RequestResult
import pubsubcallback.ChannelRequestCallback

fun sendRequestMessageResultFailureAgain(listener: ChannelRequestCallback, result: RequestResult) {
    listener.onFail(if (result is RequestResult.Failure) result.errCode else 0, if (result is RequestResult.Failure) result.errMessage else "")
}
