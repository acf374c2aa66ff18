/*
 * Declares the Room-backed store for chat messages and the session list, read and written by
 * suspend calls. Fallible reads come back as Result. Messages are addressed either by localMsgId
 * or by the server msgId, and updateLocalMsgByRspStatus is the one call that takes both at once.
 * systemPagingSource hands a Room PagingSource of entity rows to the Paging library rather than
 * returning a list.
 */
package com.galnevex.dalravex.data.message.source.local

import androidx.paging.PagingSource
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.ReplyStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus

/**
 * 消息本地数据源（Room）
 */
interface MessageLocalDataSource {
    suspend fun saveMessage(message: ChatMessage)

    suspend fun saveMessage(message: ChatMessageEntity)

    suspend fun insertMessage(chatMsg: ChatMessage)

    suspend fun getMessage(localMsgId: Long): Result<ChatMessage?>

    suspend fun getLatestMessage(sessionId: String): Result<ChatMessage?>

    /**
     * Both anchor ids are nullable, so a page can start from either id or from neither. The answer
     * is a plain Pair of a Boolean and the page, not a Result like the single reads above.
     */
    suspend fun getPagingMessages(sessionId: String, msgId: Long?, localMsgId: Long?, pageSize: Int): Pair<Boolean, List<ChatMessage>>

    suspend fun updateMessageSendTime(sessionId: String, localChatMsgId: Long, sendTime: Long)

    /**
     * Takes a ReplyStatus, which carries its own MessageLocalStatus, while
     * updateLocalMsgByRspStatus below takes the local status as a raw Int.
     */
    suspend fun updateSendStatus(sessionId: String, localMsgId: Long, replyStatus: ReplyStatus)

    suspend fun updateLocalMsgByRspStatus(sessionId: String, localMsgId: Long, msgId: Long, localStatus: Int)

    suspend fun updateMessageStatus(sessionId: String, msgId: Long, replyStatus: ReplyStatus)

    suspend fun updateMessageContent(sessionId: String, msgId: Long, replace: Boolean, content: String, status: MessageStatus, localStatus: MessageLocalStatus)

    suspend fun markSendingMessagesFailed(sessionId: String)

    /**
     * Keyed by msgId and loginUid with no sessionId, unlike the other message updates.
     */
    suspend fun updateMsgShowAiUpvote(msgId: Long, showAiUpvote: Boolean, loginUid: Long)

    suspend fun saveSessions(chatSessions: List<ChatSession>)

    suspend fun getSessions(): Result<List<ChatSession>>

    suspend fun getLatestChatSession(): Result<ChatSession>

    suspend fun markSessionAsRead(sessionId: String)

    suspend fun deleteSession(sessionId: String): Result<Boolean>

    suspend fun deleteSessionsByCharacter(characterId: Long): Result<Boolean>

    suspend fun getLastSyncedMsgId(sessionId: String): Result<Long>

    suspend fun markSynced(sessionId: String): Result<Boolean>

    fun systemPagingSource(sessionId: String): PagingSource<Int, ChatMessageEntity>
}
