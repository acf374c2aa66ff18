/*
 * Edits the message list of a MessageSessionState by finding entries through localMsgId or msgId
 * and publishing each change as a new list. Every edit reads getMessages(), finds an index with
 * getTargetIndexByReverseTraversal, builds a mutable copy, changes that copy and passes it to
 * updateListState. The index search looks only at the newest few entries. Most functions first
 * call isInvalidSession, so they do nothing when the session id differs or the list is empty.
 * addOrUpdateMessage checks only the id. Wrappers such as updateSendStatus and updateMessageStatus
 * only supply a copy transform to updateMsgByLocalMsgId or updateMsgByMsgId.
 */
package com.galnevex.dalravex.data.message.util

import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import com.galnevex.dalravex.pubsub.model.bean.ReplyStatus

/**
 * 消息列表操作工具：封装基于 localMsgId/msgId 的增删改与查找逻辑。
 */

/** 移除指定 localMsgId 的消息；未找到则不变更 */
internal fun MessageRepository.MessageSessionState.removeMsgByLocalMsgId(sessionId: String, localMsgId: Long) {
    if (isInvalidSession(sessionId)) return
    val list = getMessages()
    // Uses the default limit, so only the last 10 entries are searched and an older message counts
    // as not found. Because of the localMsgId > 0 guard, a zero or negative id never matches.
    val index = getTargetIndexByReverseTraversal(list) { it.localMsgId > 0 && it.localMsgId == localMsgId }
    if (index < 0) return
    updateListState(list.toMutableList().apply { removeAt(index) })
}

/** 通过 localMsgId 转换命中消息；未找到则不变更 */
internal fun MessageRepository.MessageSessionState.updateMsgByLocalMsgId(
    sessionId: String,
    localMsgId: Long,
    scanRange: Int = 10,
    transform: (ChatMessage) -> ChatMessage
) {
    if (isInvalidSession(sessionId)) return
    val list = getMessages()
    // scanRange bounds the search. With 30 messages and scanRange 10, indices 29 down to 20 are
    // checked.
    val index = getTargetIndexByReverseTraversal(list, scanRange) { it.localMsgId > 0 && it.localMsgId == localMsgId }
    if (index < 0) return
    val updated = list.toMutableList().apply {
        set(index, transform(list[index]))
    }
    updateListState(updated)
}

/** 将指定 localMsgId 的消息移动到列表末尾；未找到则不变更 */
internal fun MessageRepository.MessageSessionState.moveMessageToLatest(sessionId: String, localMsgId: Long) {
    if (isInvalidSession(sessionId)) return
    val list = getMessages()
    val index = getTargetIndexByReverseTraversal(list) { it.localMsgId > 0 && it.localMsgId == localMsgId }
    if (index < 0) return
    // removeAt returns the removed element and add appends it. The size stays the same and the
    // message ends at the last index.
    val updated = list.toMutableList().apply { add(removeAt(index)) }
    updateListState(updated)
}

/** 更新本地消息状态（按 localMsgId） */
internal fun MessageRepository.MessageSessionState.updateSendStatus(
    sessionId: String,
    localMsgId: Long,
    status: ReplyStatus
) {
    updateMsgByLocalMsgId(sessionId, localMsgId) { m -> m.copy(localStatus = status.localStatus) }
}

/** 更新流式内容：首段直接替换，后续段追加到已有内容后 */
internal fun MessageRepository.MessageSessionState.updateMessageContent(
    sessionId: String,
    msgId: Long,
    firstSeg: Boolean,
    content: String,
    status: MessageStatus,
    localStatus: MessageLocalStatus
) {
    // When firstSeg is true the segment replaces the content. Otherwise it is appended in call
    // order, so "Hel" followed by "lo" gives "Hello".
    updateMsgByMsgId(sessionId, msgId) { m ->
        m.copy(
            content = if (firstSeg) content else m.content + content,
            status = status,
            localStatus = localStatus
        )
    }
    // Runs even when no message matched or the session check failed.
    tryScrollToBottom()
}

/** 将最后一条等待中的消息标记为超时 */
internal fun MessageRepository.MessageSessionState.markLastMsgTimeout(sessionId: String) {
    if (isInvalidSession(sessionId)) return
    // Only the final entry is examined, so an earlier PENDING message stays unchanged.
    val lastMsg = getMessages().lastOrNull() ?: return
    if (lastMsg.localStatus == MessageLocalStatus.PENDING) {
        val newMsgList = getMessages().toMutableList()
        newMsgList[newMsgList.lastIndex] =
            lastMsg.copy(
                content = "网络超时啦~",
                localStatus = MessageLocalStatus.DELIVERED
            )
        updateListState(newMsgList)
    }
}

/** 根据回执更新本地消息的 msgId 与状态 */
internal fun MessageRepository.MessageSessionState.updateLocalMsgByRspStatus(
    sessionId: String,
    localMsgId: Long,
    rspMsgId: Long,
    status: MessageLocalStatus
) {
    if (isInvalidSession(sessionId)) return
    val list = getMessages()
    val index = getTargetIndexByReverseTraversal(list) { it.localMsgId > 0 && it.localMsgId == localMsgId }
    if (index < 0) return
    val original = list[index]
    val updated = original.copy(
        msgId = if (rspMsgId > 0) rspMsgId else original.msgId,
        localStatus = status
    )
    val newList = list.toMutableList().apply { set(index, updated) }
    updateListState(newList)
}

/** 插入或替换：在最近 N 条内命中同一消息则替换，否则追加到末尾 */
internal fun MessageRepository.MessageSessionState.addOrUpdateMessage(sessionId: String, msg: ChatMessage) {
    // Only the session id is compared here, with no empty-list check, so the first message of an
    // empty session is appended.
    if (getSessionId() != sessionId) return
    val list = getMessages()
    // 仅在当前 MessageList 的最近 5 条内找差异范围；未命中则插入末尾
    val diffScan = 5
    // Only the 5 newest entries are compared. A matching message older than that is not replaced,
    // and msg is appended as another entry.
    val existingIndex = getTargetIndexByReverseTraversal(list, diffScan) { oldMsg -> isSameMsg(msg, oldMsg) }

    val newList = list.toMutableList()
    if (existingIndex < 0) {
        newList.add(msg)
    } else {
        // Replacement keeps the message at its current position.
        newList[existingIndex] = msg
    }
    updateListState(newList)
    tryScrollToBottom()
}

/** 按 msgId 转换命中消息；未找到则不变更 */
internal fun MessageRepository.MessageSessionState.updateMsgByMsgId(
    sessionId: String,
    msgId: Long,
    scanRange: Int = 10,
    transform: (ChatMessage) -> ChatMessage
) {
    if (isInvalidSession(sessionId)) return
    val list = getMessages()
    // The msgId > 0 guard keeps messages that have no server id yet from matching.
    val index = getTargetIndexByReverseTraversal(list, scanRange) { it.msgId > 0 && it.msgId == msgId }
    if (index < 0) return
    val updated = list.toMutableList().apply { set(index, transform(list[index])) }
    updateListState(updated)
}

/**
 * 更新消息 flags（按 msgId），未找到则不变更。
 */
internal fun MessageRepository.MessageSessionState.updateMsgFlagsById(
    sessionId: String,
    msgId: Long,
    upvote: Boolean,
    respond: Boolean
) {
    updateMsgByMsgId(sessionId, msgId) { m ->
        m.copy(
            upvote = upvote,
            respond = respond
        )
    }
}

/** 受控更新消息状态与内容（按 msgId） */
internal fun MessageRepository.MessageSessionState.updateMsgLocalStatusAndContentByMsgId(
    sessionId: String,
    msgId: Long,
    msgStatus: MessageLocalStatus,
    content: String
) {
    updateMsgByMsgId(sessionId, msgId) { m ->
        m.copy(
            content = content,
            localStatus = msgStatus
        )
    }
}

/** 按 msgId 更新局部状态（只修改 localStatus） */
internal fun MessageRepository.MessageSessionState.updateMessageStatus(
    sessionId: String,
    msgId: Long,
    status: ReplyStatus
) {
    updateMsgByMsgId(sessionId, msgId) { m -> m.copy(localStatus = status.localStatus) }
}

// --- 内部帮助方法 ---

/** 有效性校验：sessionId 不一致或 messageList 为空均返回 true（无效） */
internal fun MessageRepository.MessageSessionState.isInvalidSession(sessionId: String): Boolean {
    if (getSessionId() != sessionId) return true
    // An empty list is handled like a session mismatch, so every operation that calls this returns
    // without change when there are no messages.
    if (getMessages().isEmpty()) return true
    return false
}

/** msgId 或 localMsgId（大于 0 时）相同即视为同一条消息 */
internal fun isSameMsg(msg: ChatMessage, oldMsg: ChatMessage): Boolean {
    // Only the incoming msg's ids are checked for being positive, and a match on either id is
    // enough. A msg whose msgId and localMsgId are both 0 or below never matches.
    val matchByMsgId = (msg.msgId > 0) && (oldMsg.msgId == msg.msgId)
    val matchByLocalMsgId = (msg.localMsgId > 0) && (oldMsg.localMsgId == msg.localMsgId)
    return matchByMsgId || matchByLocalMsgId
}

/** 从尾部开始扫描，起始为最后一条，返回命中索引；未命中返回 -1 */
internal fun getTargetIndexByReverseTraversal(
    list: List<ChatMessage>,
    scanBackLimit: Int = 10,
    predicate: (ChatMessage) -> Boolean
): Int {
    if (list.isEmpty()) return -1
    // A limit of 0 or below still checks the last entry. The loop ends after index 0 or when the
    // budget runs out. With 3 entries and a limit of 10, all 3 are checked.
    var remaining = scanBackLimit.coerceAtLeast(1)
    var idx = list.lastIndex
    while (idx > -1 && remaining != 0) {
        if (predicate(list[idx])) return idx
        remaining--
        idx--
    }
    return -1
}
