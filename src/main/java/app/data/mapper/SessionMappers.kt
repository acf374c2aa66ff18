/*
 * Builds a SessionManageModel from a session VO; with no latest message the preview is empty text
 * and the send time is 0.
 */
package app.data.mapper

import com.galnevex.dalravex.data.model.SessionInfoVO
import com.galnevex.dalravex.data.model.SessionManageModel

/**
 * Status is inverted from isActive, 1 for inactive and 0 for active; character avatar and name are
 * left empty.
 */
fun SessionInfoVO.toSessionManageModel() = SessionManageModel(
    sessionId = sessionId,
    remarkName = comment,
    contentPreview = latestMessage?.content ?: "",
    sendTime = latestMessage?.sendTime ?: 0L,
    dialogueCount = messageCount,
    status = if (!isActive) 1 else 0,
    characterId = characterId,
    characterAvatar = "",
    characterName = "",
    isPinned = isPinned
)
