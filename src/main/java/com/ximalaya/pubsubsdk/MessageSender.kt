/*
 * A one-method interface for sending a ChannelMessage as a request, with the result delivered to
 * the given callback. The default timeout applies only to Kotlin callers, because Java callers
 * must pass all three arguments.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import pubsubcallback.ChannelRequestCallback

interface MessageSender {

    /**
     * 发送请求类型的消息
     *
     * @param msg 消息
     * @param callback 回调
     * @param requestTimeOut 超时时间，省略时为 0（按最短的 5000 ms 计）
     */
    fun sendRequestMessage(
        msg: ChannelMessage,
        callback: ChannelRequestCallback,
        requestTimeOut: Int = 0
    )
}
