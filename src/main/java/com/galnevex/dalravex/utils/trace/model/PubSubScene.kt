/*
 * The codes are fixed values, independent of the constants' order or ordinal.
 */
package com.galnevex.dalravex.utils.trace.model

/** 消息订阅错误埋点的场景：登录、发送频道消息、订阅 */
enum class PubSubScene(val code: Int) {
    LOGIN(1),
    SEND_CHANNEL_MSG(2),
    SUBSCRIBE(3),
}
