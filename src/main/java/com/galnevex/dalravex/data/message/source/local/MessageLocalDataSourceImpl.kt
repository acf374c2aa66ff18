package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.architecture.source.local.BaseDatabaseDataSource
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import mapper.ChatMessageMapper
import mapper.ChatSessionMapper
import messagesource.MessageLocalDataSource
import usersource.UserLocalDataSource

class MessageLocalDataSourceImpl(
    db: AppDatabase,
    private val userLocalDataSource: UserLocalDataSource
) : BaseDatabaseDataSource(db), MessageLocalDataSource {

    /**
     * Read again on every access, so each query is scoped to whichever user id the flow holds at
     * the moment of the call, not at construction.
     */
    private val currentUserId: Long get() = userLocalDataSource.userIdFlow.value

    // region IO 实现
    private fun removeAllSessionsByCharacterIo(characterId: Long) {
        // Taken once so this delete uses a single user id even if the flow changes during the
        // call.
        val currentUserId = currentUserId
        database.chatMessageDao.deleteAllMessagesByCharacterInCurrentUser(currentUserId, characterId)
    }

    private fun deleteChatMsgByLocalMsgIdIo(localMsgId: Long) {
        database.chatMessageDao.deleteMessage(localMsgId)
    }

    private fun updateLocalMsgByRspStatusIo(
        sessionId: String,
        localMsgId: Long,
        msgId: Long,
        status: Int
    ) {
        with(database.chatMessageDao) {
            // The server msgId and status are written onto the row found by localMsgId, with the
            // update time set to now.
            updateMessageStateByLocalMsgId(
                sessionId,
                localMsgId,
                status,
                msgId,
                System.currentTimeMillis()
            )
        }
    }

    private fun getLastChatMsgIo(sessionId: String): ChatMessage? {
        // 查询会话的最新消息
        val lastMessageEntity =
            database.chatMessageDao.getLastMessageBySessionId(sessionId).firstOrNull()
        // A session with no messages gives null.
        return lastMessageEntity?.let { ChatMessageMapper.toChatMessage(it) }
    }

    private fun markSessionAsReadIo(sessionId: String) {
        database.chatSessionDao.markAsRead(sessionId)
    }

    private fun removeSessionIo(sessionId: String) {
        // 删除当前用户的指定会话消息
        val currentUserId = currentUserId
        database.chatSessionDao.deleteSession(currentUserId, sessionId)
    }

    /**
     * AI messages are stored the same way as ordinary chat messages.
     */
    private suspend fun insertOrUpdateAiChatMsgIo(chatMsg: ChatMessage) {
        insertOrUpdateChatMsgIo(chatMsg)
    }

    /**
     * The entity is stamped with the user id current at call time. Messages saved across a user
     * switch belong to different users.
     */
    private fun insertOrUpdateChatMsgIo(chatMsg: ChatMessage) {
        val chatMsgEntity =
            ChatMessageMapper.toEntity(currentUserId, chatMsg)
        database.chatMessageDao.insertMessage(chatMsgEntity)
    }

    private fun updateAiStreamChatMsgIo(
        localMsgId: Long,
        isComplete: Boolean,
        localStatus: Int,
        content: String?,
        msgSource: Int
    ) {
        with(database.chatMessageDao) {
            // The update time is always set to now, so each streamed chunk refreshes it.
            updateMessageStateAndLocalStatusByLocalMsgId(
                messageId = localMsgId,
                isComplete = isComplete,
                localStatus = localStatus,
                content = content,
                updateTime = System.currentTimeMillis(),
                msgSource = msgSource
            )
        }
    }

    private fun updateMsgLocalStatusAndContentByMsgIdIo(
        sessionId: String,
        localMsgId: Long,
        status: Int,
        content: String?
    ) {
        with(database.chatMessageDao) {
            updateLocalMsgStatusAndContentByLocalMsgId(
                sessionId,
                localMsgId,
                status,
                content,
                System.currentTimeMillis()
            )
        }
    }

    private fun getLastMsgIo(sessionId: String): ChatMessage? {
        // 查询会话的最新消息
        val lastMessageEntity =
            database.chatMessageDao.getLastMessageBySessionId(sessionId).firstOrNull()
        return lastMessageEntity?.let { ChatMessageMapper.toChatMessage(it) }
    }

    private fun insertOrUpdateChatMsgEntityIo(chatMsgEntity: ChatMessageEntity) {
        database.chatMessageDao.insertMessage(chatMsgEntity)
    }

    private fun insertOrUpdateSessionIo(chatSession: ChatSession) {
        database.chatSessionDao.insertOrUpdate(ChatSessionMapper.toEntity(currentUserId, chatSession))
    }

    private fun updateLastLoadingMsgTimeoutIo(sessionId: String) {
        with(database.chatMessageDao) {
            // Null when the session has no messages. In that case nothing is marked as timed out.
            val latestMsgId = this.getLatestMessageId(sessionId)
            latestMsgId?.let {
                // 将最新消息的加载中状态更新为超时状态
                updateLoadingMessageToTimeout(sessionId, it, System.currentTimeMillis())
            }
        }
    }

    private fun updateChatMsgSendTimeByLocalMsgIdIo(
        localMsgId: Long,
        sendTime: Long,
    ) {
        database.chatMessageDao.updateSendTimestamp(localMsgId, sendTime)
    }

    private fun updateMsgLocalStatusByLocalMsgIdIo(
        sessionId: String,
        localMsgId: Long,
        status: Int
    ) {
        database.chatMessageDao.updateLocalMsgStatus(
            sessionId,
            localMsgId,
            status,
            System.currentTimeMillis()
        )
    }

    private fun updateMsgLocalStatusByMsgIdIo(
        sessionId: String,
        msgId: Long,
        status: Int
    ) {
        database.chatMessageDao.updateLocalStatus(sessionId, msgId, status)
    }

    private fun updateMsgFeedbackStatusIo(
        localMsgId: Long,
        downvoted: Boolean,
        upvoted: Boolean,
    ) {
        with(database.chatMessageDao) {
            // Two separate updates, and both flags are written on every call. Pass the current
            // value of whichever flag is not meant to change.
            updateDownvotedByLocalMsgId(localMsgId, downvoted)
            updateUpvotedByLocalMsgId(localMsgId, upvoted)
        }
    }

    private fun updateMsgShowAiUpvoteIo(
        localMsgId: Long,
        showAiUpvote: Boolean,
        upvoteUpdateTime: Long,
    ) {
        with(database.chatMessageDao) {
            // As above, the flag and its time are two separate writes. Both are always
            // overwritten.
            updateShowAiUpvoteByLocalMsgId(localMsgId, showAiUpvote)
            updateUpvoteUpdateTimeByLocalMsgId(localMsgId, upvoteUpdateTime)
        }
    }

    private fun updateSessionLastSyncedMsgIo(sessionId: String) {
        with(database.chatMessageDao) {
            // An empty session leaves the synced id unchanged.
            val latestMsgId = this.getLatestMessageId(sessionId)
            latestMsgId?.let { database.chatSessionDao.updateSyncedMsgId(sessionId, it) }
        }
    }


    /**
     * Writes oldMsgId back as the synced id, undoing updateSessionLastSyncedMsg.
     */
    private fun revertSessionLastSyncedMsgIo(sessionId: String, oldMsgId: Long) {
        database.chatSessionDao.updateSyncedMsgId(sessionId, oldMsgId)
    }


    /**
     * Null when the DAO finds no synced id for the session.
     */
    private fun getSessionLastSyncedMsgIdIo(sessionId: String): String? =
        database.chatSessionDao.getLastSyncedMsgId(sessionId)


    private fun getMsgByMsgIdIo(msgId: Long): ChatMessage? {
        val messageEntity = database.chatMessageDao.getMessageByMsgId(msgId)
        return messageEntity?.let { ChatMessageMapper.toChatMessage(it) }
    }


    private fun getMsgByLocalMsgIdIo(localMsgId: Long): ChatMessage? {
        val chatMsgEntity = database.chatMessageDao.getMessageByLocalMsgId(localMsgId)
        return chatMsgEntity?.let { ChatMessageMapper.toChatMessage(it) }
    }

    /**
     * Both anchor ids may be null. The DAO decides how they and pageSize shape the page.
     */
    private fun getPagingMessagesIo(
        sessionId: String,
        localMsgId: Long?,
        msgId: Long?,
        pageSize: Int
    ): List<ChatMessage> =
        database.chatMessageDao.getPagingMessages(sessionId, localMsgId, msgId, pageSize)
            .map { ChatMessageMapper.toChatMessage(it) }
    // endregion

    override suspend fun updateAiStreamChatMsg(
        sessionId: String,
        localMsgId: Long,
        isComplete: Boolean,
        content: String,
        localStatus: Int,
        msgSource: Int
    ) = withContext(Dispatchers.IO) {
        updateAiStreamChatMsgIo(
            localMsgId = localMsgId,
            isComplete = isComplete,
            localStatus = localStatus,
            content = content,
            msgSource = msgSource,
        )
    }

    override suspend fun deleteChatMsgByLocalMsgId(sessionId: String, localMsgId: Long) =
        withContext(Dispatchers.IO) { deleteChatMsgByLocalMsgIdIo(localMsgId) }

    /**
     * runCatching turns a database exception into Result.failure. A missing row is success(null).
     */
    override suspend fun getMsgByLocalMsgId(localMsgId: Long): Result<ChatMessage?> =
        withContext(Dispatchers.IO) { runCatching { getMsgByLocalMsgIdIo(localMsgId) } }

    override suspend fun getMsgByMsgId(msgId: Long): Result<ChatMessage?> =
        withContext(Dispatchers.IO) { runCatching { getMsgByMsgIdIo(msgId) } }

    override suspend fun updateChatMsgSendTimeByLocalMsgId(
        sessionId: String,
        localMsgId: Long,
        sendTime: Long
    ) = withContext(Dispatchers.IO) {
        updateChatMsgSendTimeByLocalMsgIdIo(localMsgId, sendTime)
    }

    override suspend fun updateMsgLocalStatusByLocalMsgId(
        sessionId: String,
        localMsgId: Long,
        status: Int
    ) = withContext(Dispatchers.IO) {
        updateMsgLocalStatusByLocalMsgIdIo(sessionId, localMsgId, status)
    }

    override suspend fun markSessionAsRead(sessionId: String) =
        withContext(Dispatchers.IO) { markSessionAsReadIo(sessionId) }

    /**
     * Each id switches to Dispatchers.IO and runs its own statement, not one transaction. A
     * failure part way leaves the earlier sessions marked. An empty list does nothing.
     */
    suspend fun markSessionsAsRead(sessionIds: List<String>) {
        sessionIds.forEach { markSessionAsRead(it) }
    }

    /**
     * dbTransaction returns the outcome as a Result, so an exception from the delete is not thrown
     * to the caller.
     */
    override suspend fun removeSession(sessionId: String): Result<Unit> =
        dbTransaction { removeSessionIo(sessionId) }

    /**
     * Returns the DAO's paging source directly. No query runs here, so there is no dispatcher
     * switch.
     */
    override fun systemPagingSource(sessionId: String) =
        database.chatMessageDao.systemPagingSource(sessionId)

    override suspend fun getLastChatMsg(sessionId: String): Result<ChatMessage?> =
        withContext(
            Dispatchers.IO
        ) { runCatching { getLastChatMsgIo(sessionId) } }

    /**
     * Deletes the current user's messages for the character inside dbTransaction. The outcome
     * comes back as a Result.
     */
    override suspend fun removeAllSessionsByCharacter(characterId: Long): Result<Unit> =
        dbTransaction {
            removeAllSessionsByCharacterIo(characterId)
        }

    override suspend fun insertOrUpdateAiChatMsg(chatMsg: ChatMessage) =
        withContext(Dispatchers.IO) { insertOrUpdateAiChatMsgIo(chatMsg) }

    override suspend fun updateMsgLocalStatusAndContentByMsgId(
        sessionId: String,
        localMsgId: Long,
        status: Int,
        content: String?
    ) = withContext(
        Dispatchers.IO
    ) {
        updateMsgLocalStatusAndContentByMsgIdIo(sessionId, localMsgId, status, content)
    }

    suspend fun getLastMsg(sessionId: String): Result<ChatMessage?> =
        withContext(Dispatchers.IO) { runCatching { getLastMsgIo(sessionId) } }

    /**
     * Each message is saved separately. An exception stops the loop, and messages already saved
     * stay saved.
     */
    suspend fun insertOrUpdateAiChatMsg(chatMsgs: List<ChatMessage>) {
        chatMsgs.forEach { insertOrUpdateAiChatMsg(it) }
    }

    suspend fun insertOrUpdateChatMsg(chatMsgs: List<ChatMessage>) {
        chatMsgs.forEach { insertOrUpdateChatMsg(it) }
    }

    override suspend fun insertOrUpdateChatMsg(chatMsg: ChatMessage) =
        withContext(Dispatchers.IO) { insertOrUpdateChatMsgIo(chatMsg) }

    override suspend fun insertOrUpdateChatMsg(chatMsgEntity: ChatMessageEntity) =
        withContext(Dispatchers.IO) { insertOrUpdateChatMsgEntityIo(chatMsgEntity) }

    suspend fun insertOrUpdateSession(chatSession: ChatSession) =
        withContext(
            Dispatchers.IO
        ) { insertOrUpdateSessionIo(chatSession) }

    /**
     * Sessions are saved one by one, so a failure leaves the earlier ones stored.
     */
    override suspend fun insertOrUpdateSession(chatSessions: List<ChatSession>) {
        chatSessions.forEach { insertOrUpdateSession(it) }
    }

    override suspend fun updateLastLoadingMsgTimeout(sessionId: String) =
        withContext(Dispatchers.IO) { updateLastLoadingMsgTimeoutIo(sessionId) }

    override suspend fun updateLocalMsgByRspStatus(
        sessionId: String,
        localMsgId: Long,
        msgId: Long,
        status: Int
    ) = withContext(
        Dispatchers.IO
    ) { updateLocalMsgByRspStatusIo(sessionId, localMsgId, msgId, status) }

    override suspend fun updateMsgLocalStatusByMsgId(
        sessionId: String,
        msgId: Long,
        status: Int
    ) = withContext(Dispatchers.IO) { updateMsgLocalStatusByMsgIdIo(sessionId, msgId, status) }

    override suspend fun updateMsgFeedbackStatus(
        localMsgId: Long,
        downvoted: Boolean,
        upvoted: Boolean,
    ) = withContext(Dispatchers.IO) { updateMsgFeedbackStatusIo(localMsgId, downvoted, upvoted) }

    override suspend fun updateMsgShowAiUpvote(
        localMsgId: Long,
        showAiUpvote: Boolean,
        upvoteUpdateTime: Long,
    ) = withContext(Dispatchers.IO) {
        updateMsgShowAiUpvoteIo(
            localMsgId,
            showAiUpvote,
            upvoteUpdateTime,
        )
    }

    override suspend fun getPagingMessages(
        sessionId: String,
        localMsgId: Long?,
        msgId: Long?,
        pageSize: Int
    ) = withContext(Dispatchers.IO) {
        getPagingMessagesIo(
            sessionId,
            localMsgId,
            msgId,
            pageSize
        )
    }

    // 获取指定消息之后的所有消息（根据 msgId 或者 localMsgId 其中之一标识指定的一个消息）
    override suspend fun getMessagesAfter(
        sessionId: String,
        msgId: Long?,
        localMsgId: Long?
    ): Pair<Boolean, List<ChatMessage>> {
        val logTag = "获取指定消息之后的所有消息(sessionId: $sessionId, msgId: $msgId, localMsgId: $localMsgId)"
        return try {
            LogModule.MessageDbModule.info(logTag)
            // With no id at all, the result is (false, empty) and the database is not queried.
            if (msgId == null && localMsgId == null) {
                LogModule.MessageDbModule.debug("${logTag}错误: 无效消息 id")
                return Pair(false, emptyList())
            } else {
                // An id that is not given is passed as 0L rather than null. Only the other id
                // identifies the anchor message.
                val messages = database.chatMessageDao.getMessagesAfter(sessionId, msgId ?: 0L, localMsgId ?: 0L)
                val chatMessages = messages.map { entity -> ChatMessageMapper.toChatMessage(entity) }
                // Counts every message in the session, not just those after the anchor.
                val messageCount = database.chatMessageDao.getMessageCount(sessionId)
                // The total is compared with the number returned. For example, 50 messages in the
                // session and 20 returned gives hasMore = true. The two counts are equal only when
                // every message in the session was returned.
                val hasMore = messageCount > chatMessages.size
                LogModule.MessageDbModule.info("$logTag -> 获取到 ${chatMessages.size} 条消息, hasMore = $hasMore")
                Pair(hasMore, chatMessages)
            }
        } catch (e: Throwable) {
            LogModule.MessageDbModule.debug("${logTag}错误: ${Log.getStackTraceString(e)}")
            Pair(false, emptyList())
        }
    }

    // 查询最新的会话
    override suspend fun getLatestSession(): Result<ChatSession> {
        return withContext(Dispatchers.IO) {
            try {
                LogModule.MessageDbModule.info("获取最新的会话")
                val currentUserId = currentUserId
                // first() takes the Flow's current emission and stops collecting, so this is a
                // one-off read. A null row becomes a null session.
                val firstSession = database.chatSessionDao.getLatestSession(currentUserId).first()?.let { ChatSessionMapper.toChatSession(it) }
                LogModule.MessageDbModule.info("获取最新的会话: ${firstSession?.sessionId}")
                // An empty table is reported as a failure, not success(null), so callers can tell
                // "no session" apart from a found session.
                firstSession?.let { Result.success(it) } ?: Result.failure(Throwable("本地无会话记录"))
            } catch (e: Throwable) {
                val stackTrace = Log.getStackTraceString(e)
                LogModule.MessageDbModule.error("获取最新的会话错误: $stackTrace", true)
                Result.failure(e)
            }
        }
    }

    // 查询历史会话列表，按更新时间排序
    override suspend fun queryHistorySessions(): Result<List<ChatSession>> {
        return withContext(Dispatchers.IO) {
            try {
                LogModule.MessageDbModule.info("获取历史会话列表")
                val currentUserId = currentUserId
                val allSessions =
                    database.chatSessionDao.getAllSessionsOrderByUpdateTime(currentUserId).first()
                Result.success(allSessions.map { ChatSessionMapper.toChatSession(it) })
            } catch (e: Throwable) {
                val stackTrace = Log.getStackTraceString(e)
                LogModule.MessageDbModule.error("获取历史会话列表错误: $stackTrace", true)
                Result.failure(e)
            }
        }
    }

    override suspend fun updateSessionLastSyncedMsg(sessionId: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { updateSessionLastSyncedMsgIo(sessionId) } }

    override suspend fun revertSessionLastSyncedMsg(
        sessionId: String,
        oldMsgId: Long
    ): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { revertSessionLastSyncedMsgIo(sessionId, oldMsgId) } }

    override suspend fun getSessionLastSyncedMsgId(sessionId: String): Result<String?> =
        withContext(Dispatchers.IO) { runCatching { getSessionLastSyncedMsgIdIo(sessionId) } }
}
