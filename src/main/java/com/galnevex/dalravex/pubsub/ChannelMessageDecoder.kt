/*
 * Turns a raw PubSub channel message into one of four typed beans, chosen by messageName and
 * decoded from the UTF-8 content with the shared json instance. The bean reaches onDecoded typed
 * as Any, so the caller must check its type.
 */
package com.galnevex.dalravex.pubsub

import android.util.Log
import app.ids.json
import com.galnevex.dalravex.pubsub.model.bean.AiUpvoteMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.LikabilityMessage
import com.galnevex.dalravex.pubsub.model.bean.MemoryMessage
import com.galnevex.dalravex.utils.log.LogModule
import com.ximalaya.pubsubsdk.model.ChannelMessage

/**
 * 会话频道推送消息解码：按 messageName 解析 JSON 内容，未知消息或解析失败时不回调
 */
object ChannelMessageDecoder {
    fun decode(message: ChannelMessage, onDecoded: (Any) -> Unit) {
        // An unknown messageName returns here before any decoding, so onDecoded is skipped and
        // nothing is logged.
        val serializer = when (message.messageName) {
            ChatMessage.MESSAGE_NAME -> ChatMessage.serializer()
            MemoryMessage.MESSAGE_NAME -> MemoryMessage.serializer()
            LikabilityMessage.MESSAGE_NAME -> LikabilityMessage.serializer()
            AiUpvoteMessage.MESSAGE_NAME -> AiUpvoteMessage.serializer()
            else -> return
        }
        // A decode error is logged with its stack trace and then returns, so a malformed payload
        // never reaches the callback.
        val decoded = try {
            json.decodeFromString(serializer, String(message.content, Charsets.UTF_8))
        } catch (e: Exception) {
            LogModule.PubSub.error("decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}", true)
            return
        }
        // Reached only after a successful decode, so the callback runs at most once per message.
        onDecoded(decoded)
    }
}
