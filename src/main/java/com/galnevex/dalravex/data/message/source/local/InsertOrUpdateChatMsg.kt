package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageConverter
import com.galnevex.dalravex.utils.log.LogModule
import mapper.ChatMessageMapper

/**
 * 插入或更新聊天消息
 *
 * 如果数据库中已存在相同的消息（通过msgId、localMsgId和当前登录用户匹配），则更新该消息；
 * 如果不存在，则插入新消息。
 *
 * @param chatMsg 要插入或更新的聊天消息
 */
internal suspend fun insertOrUpdateChatMsg(
    chatMsg: ChatMessage,
    dataSource: MessageLocalDataSourceImpl,
) {
    val log = "插入/更新消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId})"
    // Every failure in the lookup, insert or update is logged and swallowed, so callers cannot
    // tell whether the message was stored.
    try {
        LogModule.MessageDbModule.info("$log -> $chatMsg", true)
        val messageDao = dataSource.messageDatabase.chatMessageDao()

        // 查询是否已存在相同消息
        val existingMessage = messageDao.getMsgById(chatMsg.msgId, chatMsg.localMsgId, dataSource.currentUserId())

        // When no row matches, a new one is inserted, tagged with the current user id.
        if (existingMessage == null) {
            // 插入新消息
            val messageEntity = ChatMessageConverter.toEntity(chatMsg, dataSource.currentUserId())
            messageDao.insertMessage(messageEntity)
            LogModule.MessageDbModule.info("插入消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId})", true)
        } else {
            // 更新消息
            val updatedEntity = ChatMessageMapper.toUpdatedEntity(
                existingEntity = existingMessage,
                chatMessage = chatMsg,
                currentLoginUid = dataSource.currentUserId()
            )
            // The update result is only logged. The function returns nothing either way.
            val updateResult = messageDao.updateMessage(updatedEntity)
            LogModule.MessageDbModule.info("更新消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId}) -> $updateResult", true)
        }

    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$log" + "错误: ${Log.getStackTraceString(e)}", true)
    }
}
