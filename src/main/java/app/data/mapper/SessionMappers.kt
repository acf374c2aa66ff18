package app.data.mapper

import com.galnevex.dalravex.data.model.SessionInfoVO
import com.galnevex.dalravex.data.model.SessionManageModel

/**
 * With no latest message, role is empty and updatedAt is 0. roleAvatar and roleName are always
 * empty. Status 1 means inactive.
 */
fun SessionInfoVO.toSessionManageModel() = SessionManageModel(
    id = sessionId,
    title = comment,
    role = latestMessage?.content ?: "",
    updatedAt = latestMessage?.sendTime ?: 0L,
    messageCount = messageCount,
    status = if (!isActive) 1 else 0,
    roleId = characterId,
    roleAvatar = "",
    roleName = "",
    isPinned = isPinned
)
