/*
 * Stores and reads chat messages and chat sessions through the chatMessageDao and chatSessionDao
 * of AppDatabase, tying most queries to the login uid taken from UserLocalDataSource. Most methods
 * log through LogModule.MessageDb and catch their own failures. They either swallow a failure or
 * return it as a Result, so callers of the Unit-returning writers never see errors. Message and
 * session writes first look a row up, then insert a new entity or update one built from the stored
 * row. Per-session sync points are moved by markSynced and revertSessionLastSyncedMsg, and session
 * deletion runs inside dbTransaction.
 */
package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.architecture.source.local.BaseDatabaseDataSource
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import userdata.UserLocalDataSource
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import com.galnevex.dalravex.pubsub.model.bean.ReplyStatus
import com.galnevex.dalravex.pubsub.model.bean.mergeInto
import com.galnevex.dalravex.pubsub.model.bean.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.toChatSession
import com.galnevex.dalravex.pubsub.model.bean.toEntity
import com.galnevex.dalravex.pubsub.model.bean.toUpdatedEntity
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The database serves both this class's own DAO calls and the BaseDatabaseDataSource parent, which
 * supplies dbTransaction. userLocalDataSource is read only through currentUserId.
 */
class MessageLocalDataSourceImpl(
    internal val database: AppDatabase,
    private val userLocalDataSource: UserLocalDataSource
) : BaseDatabaseDataSource(database), MessageLocalDataSource {

    /**
     * Read from userIdFlow.value on every access rather than cached. A method that touches it more
     * than once, such as insertMessage, which reads it twice, uses whatever value the flow holds
     * at each read.
     */
    internal val currentUserId: Long get() = userLocalDataSource.userIdFlow.value

    /**
     * Deletes only a row that belongs to the current login uid. A failure is logged and swallowed
     * and nothing is returned, so the caller cannot tell a deleted row, a missing row and an error
     * apart.
     */
    suspend fun deleteChatMsgByLocalMsgId(localChatMsgId: Long) {
        runCatching {
            LogModule.MessageDb.debug("删除消息(localChatMsgId: $localChatMsgId)")
            database.chatMessageDao.deleteMsgByLocalMsgId(localMsgId = localChatMsgId, loginUid = currentUserId)
        }.onFailure {
            LogModule.MessageDb.error("删除消息($localChatMsgId) 错误: ${Log.getStackTraceString(it)}", true)
        }
    }

    /**
     * Queries by sessionId alone, with no login uid. A success holding null means the query found
     * no row; a thrown error becomes a failed Result after logging.
     */
    suspend fun getLastChatMsg(sessionId: String): Result<ChatMessage?> {
        val dbInfo = "获取本地最后一条聊天消息(sessionId: $sessionId)"
        return runCatching {
            LogModule.MessageDb.debug(dbInfo)

            val entity = database.chatMessageDao.getLastChatMsgBySessionId(sessionId)

            LogModule.MessageDb.debug("$dbInfo: $entity")

            entity?.toChatMessage()
        }.onFailure {
            LogModule.MessageDb.error("${dbInfo}错误: ${Log.getStackTraceString(it)}", true)
        }
    }

    /**
     * Same shape as getLastChatMsg but backed by getLastMsgBySessionId, the same query markSynced
     * uses to pick a sync point.
     */
    override suspend fun getLatestMessage(sessionId: String): Result<ChatMessage?> {
        val dbInfo = "获取本地最后一条消息(sessionId: $sessionId)"
        return runCatching {
            LogModule.MessageDb.debug(dbInfo)

            val entity = database.chatMessageDao.getLastMsgBySessionId(sessionId)

            LogModule.MessageDb.debug("$dbInfo: $entity")

            entity?.toChatMessage()
        }.onFailure {
            LogModule.MessageDb.error("${dbInfo}错误: ${Log.getStackTraceString(it)}", true)
        }
    }

    /**
     * 插入或更新聊天消息
     *
     * 如果数据库中已存在相同的消息（通过msgId、localMsgId和当前登录用户匹配），则更新该消息；
     * 如果不存在，则插入新消息。
     *
     * @param chatMsg 要插入或更新的聊天消息
     */
    override suspend fun insertMessage(chatMsg: ChatMessage) {
        val log = "插入/更新消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId})"
        // The lookup and the write are two separate DAO calls. Any throwable, including one from
        // the entity conversions, is logged and swallowed, so callers such as insertMessages never
        // learn of it.
        try {
            LogModule.MessageDb.info("$log -> $chatMsg", true)
            val messageDao = database.chatMessageDao

            // 查询是否已存在相同消息
            val existingMessage = messageDao.getMsgById(msgId = chatMsg.msgId, localMsgId = chatMsg.localMsgId, loginUid = currentUserId)

            // A miss on the msgId, localMsgId and uid lookup inserts a new entity built with the
            // current uid.
            if (existingMessage == null) {
                // 插入新消息
                val messageEntity = chatMsg.toEntity(currentUserId)
                messageDao.insertMessage(messageEntity)
                LogModule.MessageDb.info("插入消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId})", true)
            } else {
                // 更新消息
                val updatedEntity = chatMsg.toUpdatedEntity(existingMessage, currentUserId)
                // The result of updateMessage is only logged; an update that matches no row is not
                // retried as an insert.
                val updateResult = messageDao.updateMessage(updatedEntity)
                LogModule.MessageDb.info("更新消息(msgId: ${chatMsg.msgId}, localMsgId: ${chatMsg.localMsgId}) -> $updateResult", true)
            }

        } catch (e: Throwable) {
            LogModule.MessageDb.error("$log" + "错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 插入或更新聊天会话
     *
     * 如果数据库中已存在相同的会话（通过characterId和当前登录用户匹配），则更新该会话；
     * 如果不存在，则插入新会话。
     *
     */
    suspend fun insertOrUpdateSession(session: ChatSession) {
        // Sessions are matched by characterId plus login uid, not by sessionId. The insert path
        // passes the uid to toEntity, while toUpdatedEntity receives only the stored row. Errors
        // are logged and swallowed, so saveSessions carries on with the next session.
        try {
            LogModule.MessageDb.debug("插入/更新会话(characterId: ${session.characterId})")

            // 查询是否已存在相同会话
            val existingSession = database.chatSessionDao
                .getSessionByCharacterId(session.characterId, currentUserId)

            if (existingSession == null) {
                LogModule.MessageDb.debug("插入会话(characterId: ${session.characterId})")
                val sessionDao = database.chatSessionDao
                val sessionEntity = session.toEntity(currentUserId)
                sessionDao.insertSession(sessionEntity)
            } else {
                LogModule.MessageDb.debug("更新会话(characterId: ${session.characterId})")
                val sessionDao = database.chatSessionDao
                val updatedEntity = session.toUpdatedEntity(existingSession)
                sessionDao.updateSession(updatedEntity)
            }
        } catch (e: Throwable) {
            LogModule.MessageDb.error("插入/更新会话(characterId: ${session.characterId})" + "错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * Looks up by local message id and the current uid. A success holding null means this user has
     * no such row.
     */
    override suspend fun getMessage(localMsgId: Long): Result<ChatMessage?> {
        val dbInfo = "获取本地消息(localMsgId: $localMsgId)"
        return runCatching {
            LogModule.MessageDb.debug(dbInfo)

            val entity = database.chatMessageDao.getMsgByLocalMsgId(localMsgId = localMsgId, loginUid = currentUserId)

            LogModule.MessageDb.debug("$dbInfo: $entity")

            entity?.toChatMessage()
        }.onFailure {
            LogModule.MessageDb.error("${dbInfo}错误: ${Log.getStackTraceString(it)}", true)
        }
    }

    /**
     * Same as getMessage but keyed by the server msgId; saveMessage uses the same DAO query to
     * find a message's related row.
     */
    suspend fun getMsgByMsgId(msgId: Long): Result<ChatMessage?> {
        val dbInfo = "获取本地消息(msgId: $msgId)"
        return runCatching {
            LogModule.MessageDb.debug(dbInfo)

            val entity = database.chatMessageDao.getMsgByMsgId(msgId = msgId, loginUid = currentUserId)

            LogModule.MessageDb.debug("$dbInfo: $entity")

            entity?.toChatMessage()
        }.onFailure {
            LogModule.MessageDb.error("${dbInfo}错误: ${Log.getStackTraceString(it)}", true)
        }
    }

    /**
     * Returns (hasMore, messages) in the order the DAO yields them. With both anchors null it asks
     * for the newest page; otherwise it asks for rows before the anchor, passing a null anchor as
     * 0L. Any failure returns (false, empty), which looks the same as an empty session.
     */
    override suspend fun getPagingMessages(
        sessionId: String,
        msgId: Long?,
        localMsgId: Long?,
        pageSize: Int,
    ): Pair<Boolean, List<ChatMessage>> {
        val dbInfo = "本地获取会话分页消息(sessionId: $sessionId, msgId: $msgId, localMsgId: $localMsgId, pageSize: $pageSize)"
        var hasMore = false
        runCatching {
            LogModule.MessageDb.debug(dbInfo)

            val chatMessageDao = database.chatMessageDao
            // 通过多获取一个数据，来判断后续是否还有更多数据
            val entities = if(msgId == null && localMsgId == null) {
                chatMessageDao.getLatestPagingMessages(sessionId, pageSize + 1)
            } else {
                // The elvis supplies 0L so the DAO always receives two values; which of them it
                // matches on is decided by the query.
                chatMessageDao.getPagingMessagesBefore(sessionId, msgId ?: 0L, localMsgId ?: 0L, pageSize + 1)
            }
            // For example, pageSize 20 asks for 21 rows; getting 21 sets hasMore. The rows come in
            // ascending order, so the extra one is the oldest and is dropped from the front.
            hasMore = entities.size > pageSize
            // With pageSize 0 the DAO is asked for one row and takeLast(0) keeps nothing, so
            // hasMore is true whenever that row exists.
            val messages = entities.takeLast(pageSize).map { it.toChatMessage() }
            LogModule.MessageDb.debug("$dbInfo -> 获取到 ${messages.size} 条消息，hasMore: $hasMore")
            // Because runCatching is inline, this return leaves getPagingMessages directly; only
            // the failure path reaches the fallback below.
            return Pair(hasMore, messages)
        }.onFailure {
            LogModule.MessageDb.error("${dbInfo}错误: ${Log.getStackTraceString(it)}", true)
        }
        return Pair(false, emptyList())
    }

    /**
     * 批量标记当前登录用户的所有会话为已读
     */
    suspend fun markAllSessionAsRead() {
        // Scoped by the current uid, unlike markSessionAsRead, which matches on sessionId alone.
        try {
            LogModule.MessageDb.debug("标记所有会话已读")
            val sessionDao = database.chatSessionDao
            sessionDao.markAllSessionAsRead(currentUserId)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("标记所有会话已读" + "错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 标记单个会话为已读
     */
    override suspend fun markSessionAsRead(sessionId: String) {
        try {
            LogModule.MessageDb.debug("标记会话已读(sessionId: $sessionId)")
            database.chatSessionDao.markSessionAsRead(sessionId)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("标记会话已读(sessionId: $sessionId)" + "错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * Each id runs its own statement, not one transaction. A failure part way leaves the earlier
     * sessions marked. An empty list does nothing.
     */
    suspend fun markSessionsAsRead(sessionIds: List<String>) {
        // markSessionAsRead catches its own errors, so a failing id is logged and the loop still
        // marks the later ones.
        sessionIds.forEach { markSessionAsRead(it) }
    }

    /**
     * There are three results. It succeeds with the stored sync point, or with 0L when the session
     * row exists but has no sync point. It fails when no row has that sessionId or the query
     * throws. The lookup uses sessionId only.
     */
    override suspend fun getLastSyncedMsgId(
        sessionId: String
    ): Result<Long> {
        return try {
            LogModule.MessageDb.debug("获取会话消息同步点(sessionId: $sessionId)")
            val session = database.chatSessionDao.getSessionById(sessionId)
            if (session != null) {
                Result.success(session.lastSyncedMsgId ?: 0L)
            } else {
                LogModule.MessageDb.error("获取会话消息同步点(sessionId: $sessionId)错误: 未找到会话", writeToFile = true)
                Result.failure(Throwable("未找到会话"))
            }
        } catch (e: Throwable) {
            LogModule.MessageDb.error(
                "获取会话消息同步点(sessionId: $sessionId)错误: ${Log.getStackTraceString(e)}",
                writeToFile = true
            )
            Result.failure(e)
        }
    }

    /**
     * 插入或更新 AI 消息。
     *
     * 没有关联 id 时按普通消息处理；
     * 关联消息的发送时间不早于当前消息时，把当前消息的发送时间调整到关联消息之后。
     */
    override suspend fun saveMessage(
        message: ChatMessage
    ) {
        val logPrefix = "插入/更新 AI 消息(msgId: ${message.msgId}, localMsgId: ${message.localMsgId})"
        // A null or 0 relationId sends the message to insertMessage, whose update path uses
        // toUpdatedEntity rather than mergeInto.
        if ((message.relationId ?: 0L) == 0L) {
            LogModule.MessageDb.info("${logPrefix} 无关联 id -> ${message}", writeToFile = true)
            insertMessage(message)
            return
        }

        try {
            LogModule.MessageDb.info("${logPrefix} -> ${message.print()}", writeToFile = true)
            val existingMessage = database.chatMessageDao.getMsgById(
                msgId = message.msgId,
                localMsgId = message.localMsgId,
                loginUid = currentUserId
            )
            // relationId is non-null and non-zero here, so the elvis only satisfies the type. The
            // related row is found by its server msgId for the current uid.
            val originalEntity = database.chatMessageDao.getMsgByMsgId(msgId = message.relationId ?: 0L, loginUid = currentUserId)
            // Keeps this message after the one it relates to. If the related row has sendTime
            // 1000, a message at 1000 or at 999 is saved at 1001, while one at 1001 keeps its
            // time. If the related row is missing, the time is left unchanged.
            val fallbackTime = if (originalEntity != null && message.sendTime <= originalEntity.sendTime) {
                originalEntity.sendTime + 1L
            } else {
                null
            }
            val messageToPersist = if (fallbackTime != null) {
                LogModule.MessageDb.info(
                    "${logPrefix} -> 兜底更新时间戳: $fallbackTime",
                    writeToFile = true
                )
                message.copy(sendTime = fallbackTime)
            } else {
                message
            }
            // existingMessage was looked up with the original ids, and the sendTime copy does not
            // change them, so this branch still matches the message's own row.
            if (existingMessage == null) {
                LogModule.MessageDb.info(
                    "插入 AI 消息(msgId: ${messageToPersist.msgId}, localMsgId: ${messageToPersist.localMsgId})",
                    true
                )
                database.chatMessageDao.insertMessage(
                    messageToPersist.toEntity(currentUserId)
                )
            } else {
                // mergeInto combines the incoming message with the stored row for the current uid;
                // the row count is only logged.
                val rowsAffected = database.chatMessageDao.updateMessage(
                    messageToPersist.mergeInto(
                        existingMessage,
                        currentUserId
                    )
                )
                LogModule.MessageDb.info(
                    "更新 AI 消息(msgId: ${messageToPersist.msgId}, localMsgId: ${messageToPersist.localMsgId}) -> $rowsAffected",
                    true
                )
            }
        } catch (t: Throwable) {
            LogModule.MessageDb.error("${logPrefix} 错误: ${Log.getStackTraceString(t)}", true)
        }
    }

    /**
     * Runs saveMessage one message at a time with no transaction. Each call catches its own error,
     * so a failing message is skipped and the rest are still saved.
     */
    suspend fun saveMessages(chatMsgs: List<ChatMessage>) {
        chatMsgs.forEach { saveMessage(it) }
    }

    /**
     * 插入或更新消息。
     *
     * 没有 msgId 的消息不入库；已存在时沿用库中记录的 id 进行更新。
     */
    override suspend fun saveMessage(
        message: ChatMessageEntity
    ) {
        // An entity with a null msgId is dropped without a log line. Otherwise the entity is
        // written as given; no login uid is applied here, unlike the ChatMessage overload.
        val msgId = message.msgId ?: return
        val localMsgId = message.localMsgId
        val logPrefix = "插入/更新消息(msgId: $msgId, localMsgId: $localMsgId)"

        try {
            LogModule.MessageDb.debug("${logPrefix} -> $message")
            val chatMessageDao = database.chatMessageDao
            // The lookup still filters by the current uid and matches a null localMsgId as 0L,
            // while an inserted entity keeps its own localMsgId unchanged.
            val messageDb = chatMessageDao.getMsgById(
                msgId = msgId,
                localMsgId = localMsgId ?: 0L,
                loginUid = currentUserId
            )

            if (messageDb == null) {
                chatMessageDao.insertMessage(message)
                LogModule.MessageDb.debug("插入消息(msgId: $msgId, localMsgId: $localMsgId)")
            } else {
                // Only the primary key comes from the stored row. Every other column is taken from
                // the incoming entity, so nothing else from the stored row survives the update.
                val rowsAffected = chatMessageDao.updateMessage(
                    message.copy(id = messageDb.id)
                )
                LogModule.MessageDb.debug("更新消息(msgId: $msgId, localMsgId: $localMsgId) -> $rowsAffected")
            }
        } catch (t: Throwable) {
            LogModule.MessageDb.error(
                "${logPrefix}错误: ${Log.getStackTraceString(t)}",
                writeToFile = true
            )
        }
    }

    /**
     * Calls insertMessage for each message in order. Errors are swallowed per message, so no
     * failure is reported for the batch.
     */
    suspend fun insertMessages(chatMsgs: List<ChatMessage>) {
        chatMsgs.forEach { insertMessage(it) }
    }

    /**
     * 回退会话消息同步点
     *
     * @param sessionId 会话 ID
     * @param beforeMsgId 期望回退的最后一条已同步消息 ID
     */
    suspend fun revertSessionLastSyncedMsg(sessionId: String, beforeMsgId: Long): Result<Boolean> {
        // There are three outcomes. It returns success(true) when the session row was updated. It
        // returns success(false) when no earlier message with a msgId was found or no session row
        // matched. It returns failure when an error is thrown. Neither the message lookup nor the
        // session update filters by login uid.
        return try {
            val logPrefix = "回退会话消息同步点(sessionId: $sessionId, beforeMsgId: $beforeMsgId)"
            LogModule.MessageDb.debug(logPrefix)

            // 查询 beforeMsgId 之前该会话的最后一条消息
            val lastMsg = database.chatMessageDao.getLastMsgBySessionId(
                sessionId = sessionId,
                beforeMsgId = beforeMsgId
            )
            // The entity's msgId is nullable, so a found row without a server id is treated the
            // same as no row.
            val updatedMsgId = lastMsg?.let { it.msgId }
            if (lastMsg == null || updatedMsgId == null) {
                LogModule.MessageDb.error("回退会话消息同步点($sessionId)错误: 未找到消息", true)
                return Result.success(false)
            }

            // 回退同步点若未更新任何会话记录，视为未应用回退
            val affectedRows = database.chatSessionDao.updateSessionLastSyncedMsgId(
                sessionId = sessionId,
                lastSyncedMsgId = updatedMsgId,
            )
            if (affectedRows == 0) {
                LogModule.MessageDb.error("回退会话消息同步点($sessionId)结果: 未更新", true)
                Result.success(false)
            } else {
                Result.success(true)
            }
        } catch (e: Throwable) {
            LogModule.MessageDb.error("回退会话消息同步点($sessionId)错误: ${Log.getStackTraceString(e)}", true)
            Result.failure(e)
        }
    }

    /**
     * 更新 AI 流式回复消息
     *
     * @param msgId 消息 ID
     * @param replace 是否替换消息内容, 是则覆盖, 否则追加新内容在原消息内容后
     * @param status 消息状态, 持久状态
     * @param content 消息内容
     * @param localStatus 本地消息状态
     */
    override suspend fun updateMessageContent(
        sessionId: String,
        msgId: Long,
        replace: Boolean,
        content: String,
        status: MessageStatus,
        localStatus: MessageLocalStatus
    ) {
        val logPrefix = "更新 AI 流式回复消息(msgId: $msgId, replace: $replace, status: $status)"
        try {
            // 根据 msgId 取出目标消息
            val msg = database.chatMessageDao.getMsgById(
                localMsgId = 0,
                msgId = msgId,
                loginUid = currentUserId,
            )
            // The lookup passes 0 as localMsgId and filters by the current uid. On a miss the
            // error is logged and the chunk is dropped.
            if (msg == null) {
                LogModule.MessageDb.error("$logPrefix 错误: 未找到消息", true)
                return
            }

            // 拼接或覆盖消息内容
            val newContent = when {
                // With stored content "Hel" and content "lo", appending gives "Hello" and
                // replacing gives "lo".
                replace -> content
                else -> "${msg.content}${content}"
            }

            // 当前为已读但消息内容为空时, 重置为待更新中
            val newLocalStatus = when {
                // For example, replacing with an empty string while the caller passes a read
                // status leaves a blank message, so the row is stored as PENDING instead. A
                // non-blank result or an unread status keeps the given code.
                localStatus.isRead && newContent.isBlank() -> MessageLocalStatus.PENDING.code
                else -> localStatus.code
            }

            // 更新消息表记录数值
            val updatedRecord = database.chatMessageDao.updateMessage(
                msg.copy(
                    content = newContent,
                    localStatus = newLocalStatus,
                    status = status.code
                )
            )

            LogModule.MessageDb.info("$logPrefix (localStatus: $newLocalStatus, content: $newContent) -> $updatedRecord", true)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("$logPrefix 错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 根据本地消息表主键, 更新消息发送时间
     *
     * @param localChatMsgId 本地消息表主键
     * @param sendTime 发送时间
     */
    override suspend fun updateMessageSendTime(sessionId: String, localChatMsgId: Long, sendTime: Long) {
        // Keyed by local message id plus the current uid. The returned value is only logged, and
        // errors are swallowed.
        val logPrefix = "更新消息发送时间(localChatMsgId: $localChatMsgId, sendTime: $sendTime)"
        try {
            LogModule.MessageDb.debug(logPrefix)
            val record = database.chatMessageDao.updateMsgSendTimeByLocalMsgId(
                localMsgId = localChatMsgId,
                sendTime = sendTime,
                loginUid = currentUserId,
            )
            LogModule.MessageDb.debug("$logPrefix -> $record")
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新指定会话最后一条加载中聊天信息为超时
     *
     * @param sessionId 会话 ID
     */
    override suspend fun markSendingMessagesFailed(sessionId: String) {
        // The DAO chooses which row to change and what status to set. This method only reports
        // errors, through the log.
        val logPrefix = "更新最后一条加载中聊天信息为超时(sessionId: $sessionId)"
        try {

            // 将该会话最后一条加载中的消息状态更新为超时
            database.chatMessageDao.updateLastLoadingMsgTimeout(
                sessionId = sessionId
            )
            LogModule.MessageDb.debug("$logPrefix -> ${Unit}")
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 处理收到聊天信息响应后，更新本地聊天消息的消息 ID 与状态
     *
     * @param sessionId 会话 ID
     * @param localMsgId 本地消息 ID
     * @param msgId 服务器消息 ID
     * @param localStatus 本地消息状态
     */
    override suspend fun updateLocalMsgByRspStatus(
        sessionId: String,
        localMsgId: Long,
        msgId: Long,
        localStatus: Int
    ) {
        // Writes the server msgId and the local status onto the row found by localMsgId; the DAO
        // call receives no login uid.
        val logPrefix =
            "Rsp 更新本地消息(sessionId: $sessionId, localMsgId: $localMsgId, msgId: $msgId, localStatus: ${MessageLocalStatus.resolve(localStatus)})"
        try {

            // 用服务器消息 ID 与状态更新该条本地消息
            val affectedRows = database.chatMessageDao.updateLocalMsgByRspStatus(
                localMsgId = localMsgId,
                msgId = msgId,
                localStatus = localStatus,
            )
            // 记录更新结果
            LogModule.MessageDb.debug("$logPrefix -> $affectedRows")
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新消息反馈状态
     */
    suspend fun updateMsgFeedbackStatus(
        msgId: Long,
        upvote: Boolean,
        respond: Boolean
    ) {
        // Keyed by msgId with no login uid. Errors are logged and swallowed, so the caller gets no
        // signal.
        val debugInfo = "更新消息本地反馈状态(msgId: $msgId, upvote: $upvote, respond: $respond)"
        try {
            LogModule.MessageDb.info(debugInfo, false)
            val chatMessageDao = this.database.chatMessageDao
            chatMessageDao.updateMsgFeedbackStatus(msgId, upvote, respond)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${debugInfo}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新消息本地状态及内容（根据msgId）
     */
    suspend fun updateMsgLocalStatusAndContentByMsgId(
        sessionId: String,
        msgId: Long,
        localStatus: Int,
        content: String,
    ) {
        // Keyed by msgId alone. The row count is logged and nothing is returned to the caller.
        val debugInfo =
            "更新消息本地状态及内容(sessionId: $sessionId, msgId: $msgId, localStatus: ${MessageLocalStatus.resolve(localStatus)}, content: $content)"
        try {
            val chatMessageDao = this.database.chatMessageDao
            val rows =
                chatMessageDao.updateMsgLocalStatusAndContentByMsgId(msgId, localStatus, content)
            LogModule.MessageDb.info("$debugInfo -> $rows", false)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${debugInfo}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新消息本地状态（根据localMsgId）
     */
    override suspend fun updateSendStatus(
        sessionId: String,
        localMsgId: Long,
        replyStatus: ReplyStatus,
    ) {
        // Only the localStatus part of replyStatus is stored, as its int code, on the row with
        // this local message id.
        val localStatus = replyStatus.localStatus.code
        val debugInfo =
            "更新消息本地状态(sessionId: $sessionId, localMsgId: $localMsgId, localStatus: ${MessageLocalStatus.resolve(localStatus)})"
        try {
            val chatMessageDao = this.database.chatMessageDao
            val rows = chatMessageDao.updateMsgLocalStatusByLocalMsgId(localMsgId, localStatus)
            LogModule.MessageDb.info("$debugInfo -> $rows", false)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${debugInfo}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新消息本地状态（根据msgId）
     */
    override suspend fun updateMessageStatus(
        sessionId: String,
        msgId: Long,
        replyStatus: ReplyStatus,
    ) {
        // Same as updateSendStatus but matched by server msgId.
        val localStatus = replyStatus.localStatus.code
        val debugInfo =
            "更新消息本地状态(sessionId: $sessionId, msgId: $msgId, localStatus: ${MessageLocalStatus.resolve(localStatus)})"
        try {
            val chatMessageDao = this.database.chatMessageDao
            val rows = chatMessageDao.updateMsgLocalStatusByMsgId(msgId, localStatus)
            LogModule.MessageDb.info("$debugInfo -> $rows", false)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${debugInfo}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新消息AI点赞显示状态
     */
    override suspend fun updateMsgShowAiUpvote(
        msgId: Long,
        showAiUpvote: Boolean,
        loginUid: Long
    ) {
        // Uses the loginUid argument rather than currentUserId, so the caller chooses which user's
        // row is changed.
        val debugInfo = "更新消息AI点赞显示状态(msgId: $msgId, showAiUpvote: $showAiUpvote, loginUid: $loginUid)"
        try {
            LogModule.MessageDb.info(debugInfo, false)
            val chatMessageDao = this.database.chatMessageDao
            chatMessageDao.updateMsgShowAiUpvote(msgId, showAiUpvote, loginUid)
        } catch (e: Throwable) {
            LogModule.MessageDb.error("${debugInfo}错误: ${Log.getStackTraceString(e)}", true)
        }
    }

    /**
     * 更新会话消息同步点
     */
    override suspend fun markSynced(sessionId: String): Result<Boolean> =
        try {
            // Moves the sync point to the msgId of the row returned by getLastMsgBySessionId, the
            // one-argument form of the query that revertSessionLastSyncedMsg calls with a bound.
            // Outcomes match the revert. It returns true when a session row changed and false when
            // there is no message id or no session row. It returns failure on a thrown error.
            LogModule.MessageDb.info("更新会话消息同步点(sessionId: $sessionId)", false)
            val chatMessageDao = this.database.chatMessageDao
            val lastMsgEntity = chatMessageDao.getLastMsgBySessionId(sessionId)
            val lastMsgId = lastMsgEntity?.msgId
            if (lastMsgEntity == null || lastMsgId == null) {
                LogModule.MessageDb.error("更新会话消息同步点(sessionId: $sessionId)错误: 未找到消息", true)
                Result.success(false)
            } else {
                val chatSessionDao = this.database.chatSessionDao
                val rows = chatSessionDao.updateSessionLastSyncedMsgId(sessionId, lastMsgId)
                if (rows != 0) {
                    Result.success(true)
                } else {
                    LogModule.MessageDb.error("更新会话消息同步点(sessionId: $sessionId)结果: 未更新", true)
                    Result.success(false)
                }
            }
        } catch (e: Throwable) {
            LogModule.MessageDb.error("更新会话消息同步点(sessionId: $sessionId)错误: ${Log.getStackTraceString(e)}", true)
            Result.failure(e)
        }

    /**
     * 根据角色ID删除所有相关会话及其消息
     *
     * @param characterId 角色ID
     * @return 是否删除成功
     */
    suspend fun removeAllSessionsByCharacter(characterId: Long): Boolean {
        // There is no try here, so a DAO error propagates and dbTransaction in
        // deleteSessionsByCharacter sees it. Sessions are deleted first, then messages, both for
        // the current uid. true is returned whenever both calls return.
        LogModule.MessageDb.info("删除角色的所有会话(characterId: $characterId, loginUid: $currentUserId)", true)
        database.chatSessionDao
            .deleteAllSessionsByCharacterId(characterId, currentUserId)
        database.chatMessageDao
            .deleteAllMsgByCharacterId(characterId, currentUserId)
        return true
    }

    /**
     * Deletes the current user's sessions and messages for the character inside dbTransaction. The
     * outcome comes back as a Result.
     */
    override suspend fun deleteSessionsByCharacter(characterId: Long): Result<Boolean> =
        dbTransaction { removeAllSessionsByCharacter(characterId) }

    /**
     * 删除单个会话及其关联的消息
     *
     * 删除指定会话ID的会话记录，并删除该会话下的所有消息。
     *
     * @param sessionId 会话ID
     * @return 是否删除成功
     */
    suspend fun removeSession(
        sessionId: String,
    ): Boolean {
        LogModule.MessageDb.info("删除会话(sessionId: $sessionId)", true)

        // Both deletes match on sessionId only, without a uid. Errors propagate to the
        // dbTransaction in deleteSession.
        database.chatSessionDao.deleteSessionById(sessionId)
        database.chatMessageDao.deleteAllMsgBySessionId(sessionId)

        return true
    }

    /**
     * Runs removeSession inside dbTransaction, which returns the outcome as a Result.
     */
    override suspend fun deleteSession(sessionId: String): Result<Boolean> =
        dbTransaction { removeSession(sessionId) }

    /**
     * Hands back the DAO's paging source directly, with no logging or error handling here.
     */
    override fun systemPagingSource(sessionId: String) =
        database.chatMessageDao.systemPagingSource(sessionId)

    /**
     * Each session is saved by its own call, which catches and logs its own error, so later
     * sessions are still saved.
     */
    override suspend fun saveSessions(chatSessions: List<ChatSession>) {
        chatSessions.forEach { insertOrUpdateSession(it) }
    }

    // 获取指定消息之后的所有消息（根据 msgId 或者 localMsgId 其中之一标识指定的一个消息）
    suspend fun getMessagesAfter(
        sessionId: String,
        msgId: Long?,
        localMsgId: Long?
    ): Pair<Boolean, List<ChatMessage>> {
        // With both ids null it returns (false, empty) without a query. hasMore compares
        // getMessageCount for the whole session with the number of rows returned. A count of 50
        // with 12 returned gives true; 12 with 12 gives false. Errors are logged at debug level
        // and also give (false, empty).
        val logTag = "获取指定消息之后的所有消息(sessionId: $sessionId, msgId: $msgId, localMsgId: $localMsgId)"
        return try {
            LogModule.MessageDb.info(logTag)
            if (msgId == null && localMsgId == null) {
                LogModule.MessageDb.debug("${logTag}错误: 无效消息 id")
                return Pair(false, emptyList())
            } else {
                val messages = database.chatMessageDao.getMessagesAfter(sessionId, msgId ?: 0L, localMsgId ?: 0L)
                val chatMessages = messages.map { entity -> entity.toChatMessage() }
                val messageCount = database.chatMessageDao.getMessageCount(sessionId)
                val hasMore = messageCount > chatMessages.size
                LogModule.MessageDb.info("$logTag -> 获取到 ${chatMessages.size} 条消息, hasMore = $hasMore")
                Pair(hasMore, chatMessages)
            }
        } catch (e: Throwable) {
            LogModule.MessageDb.debug("${logTag}错误: ${Log.getStackTraceString(e)}")
            Pair(false, emptyList())
        }
    }

    // 查询最新的会话
    override suspend fun getLatestChatSession(): Result<ChatSession> {
        // Runs on Dispatchers.IO and takes only the first value of the flow returned by
        // getLatestSession. A null first value becomes a failed Result, as does any thrown error.
        return withContext(Dispatchers.IO) {
            try {
                LogModule.MessageDb.info("获取最新的会话")
                // Reads the uid once into a local that shadows the property for the rest of the
                // block.
                val currentUserId = currentUserId
                val firstSession = database.chatSessionDao.getLatestSession(currentUserId).first()?.toChatSession()
                LogModule.MessageDb.info("获取最新的会话: ${firstSession?.sessionId}")
                firstSession?.let { Result.success(it) } ?: Result.failure(Throwable("本地无会话记录"))
            } catch (e: Throwable) {
                val stackTrace = Log.getStackTraceString(e)
                LogModule.MessageDb.error("获取最新的会话错误: $stackTrace", true)
                Result.failure(e)
            }
        }
    }

    // 查询历史会话列表，按更新时间排序
    override suspend fun getSessions(): Result<List<ChatSession>> {
        // Takes only the first emission of the session flow, in the DAO's update-time order. An
        // empty list is a success, not a failure.
        return withContext(Dispatchers.IO) {
            try {
                LogModule.MessageDb.info("获取历史会话列表")
                val currentUserId = currentUserId
                val allSessions =
                    database.chatSessionDao.getAllSessionsOrderByUpdateTime(currentUserId).first()
                Result.success(allSessions.map { it.toChatSession() })
            } catch (e: Throwable) {
                val stackTrace = Log.getStackTraceString(e)
                LogModule.MessageDb.error("获取历史会话列表错误: $stackTrace", true)
                Result.failure(e)
            }
        }
    }
}
