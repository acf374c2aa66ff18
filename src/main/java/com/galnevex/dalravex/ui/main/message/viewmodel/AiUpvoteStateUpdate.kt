/*
 * Marks the message named by the upvote message as read in the repository, then logs success; any
 * exception is logged as an error rather than rethrown.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import com.galnevex.dalravex.pubsub.model.bean.AiUpvoteMessage
import com.galnevex.dalravex.utils.log.LogModule

internal suspend fun ChatViewModel.updateAiUpvoteState(message: AiUpvoteMessage) {
    try {
        // 更新对应消息的 AI 点赞状态
        messageRepository.setMessageRead(message.msgId, true)
        LogModule.MessageCenter.info("AI点赞状态更新成功: msgId=${message.msgId}")
    } catch (e: Exception) {
        LogModule.MessageCenter.error("AI点赞状态更新失败: msgId=${message.msgId}, error=${e.message}", true)
    }
}
