package com.ximalaya.pubsubsdk.model

import androidx.annotation.Keep as KeepAnnotation

/**
 * A signal pushed to one business (bizId); msg is its payload, usually JSON.
 */
@KeepAnnotation
data class SignalMsg(val seqNo: Long, val bizId: Int, val type: Int, val msg: String?)
