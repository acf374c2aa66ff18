package com.ximalaya.pubsubsdk.model

import androidx.annotation.Keep as KeepAnnotation

/**
 * A subscription: topic and channel. Equal pairs are the same subscription.
 */
@KeepAnnotation
data class SubModel(val topic: String, val channel: String)
