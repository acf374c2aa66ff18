package com.ximalaya.pubsubsdk.model

import androidx.annotation.Keep as KeepAnnotation

/**
 * 消息对外签名数据类
 */
@KeepAnnotation
data class ChannelMessage(
    var topic: String?,
    var channel: String?,
    var messageName: String?,
    var content: ByteArray
)
