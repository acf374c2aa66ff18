/*
 * Builds pub/sub subscription keys that all share one topic, with the session id or uid embedded
 * in the channel name. For example, SessionChannel("42") becomes chat_session_42 and
 * SystemChannel(7) becomes session_list_7; toSubModel passes the topic first.
 */
package app.ids

import com.ximalaya.pubsubsdk.model.SubModel

sealed class ChannelKey(
    val channelName: String,  // 频道名称
    val topic: String          // Topic
) {
    /** 转换为 SubModel */
    fun toSubModel(): SubModel = SubModel(topic, channelName)

    /** 聊天会话频道（特定会话的消息） */
    data class SessionChannel(
        val sessionId: String        // 会话ID
    ) : ChannelKey(
        channelName = "chat_session_$sessionId",
        topic = "soul_haven_im_topic"
    )

    /** 会话列表频道（系统级消息） */
    data class SystemChannel(
        val uid: Long,               // 用户UID
    ) : ChannelKey(
        channelName = "session_list_$uid",
        topic = "soul_haven_im_topic"
    )
}
