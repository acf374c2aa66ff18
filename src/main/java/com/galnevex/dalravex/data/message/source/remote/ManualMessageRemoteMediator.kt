/*
 * Pages one session's chat messages from the remote source into the local database and stops once
 * a page holds the locally recorded sync point. loadRemoteMsg keeps a cursor, lastMsgId, across
 * calls. Refresh resets it to 0, and each non-empty page sets it to the first message's msgId,
 * which the next append sends as its load key. Saving, sync marking, the listener callback and the
 * session refresh all run inside one database transaction.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import androidx.room.withTransaction
import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.pubsub.model.bean.toEntity
import com.galnevex.dalravex.pubsub.model.bean.toLocalStatus
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.serialization.Serializable

/**
 * 手动管理数据库数据的消息 RemoteMediator
 *
 * 流程：
 * 1. 确定 loadKey（refresh → 0；append → 上次拉取的 lastMsgId）
 * 2. 从服务端拉取消息
 * 3. 遇到本地同步点时终止拉取
 * 4. 在事务中保存消息，终止拉取时标记已同步
 * 5. refresh 时通知最新消息状态并触发 syncRemote
 */
class ManualMessageRemoteMediator(
    private val appDatabase: AppDatabase,
    private val messageLocalDataSource: MessageLocalDataSource,
    private val messageRemoteDataSource: MessageRemoteDataSource,
    private val sessionId: String,
    private val anchorId: Long,
    private val listener: ((Long, Long, Boolean) -> Unit)?
) {

    /**
     * Append cursor. It stays 0 until a non-empty page has been loaded, so an append before any
     * refresh asks for the same key as a refresh.
     */
    private var lastMsgId: Long = 0L

    /**
     * reachedEnd tells the caller to stop paging. msgSize counts the messages saved by this call.
     */
    @Serializable
    @KeepAnnotation
    data class RemoteMsgResult(val reachedEnd: Boolean, val msgSize: Int)

    suspend fun loadRemoteMsg(refresh: Boolean, pageSize: Int): DalraVexResult<RemoteMsgResult> {
        LogModule.MessageRemoteMediator.info("[0] loadRemoteMsg(refresh: $refresh)")
        return try {
            if (refresh) {
                lastMsgId = 0L
            }
            val loadKey = if (refresh) 0L else lastMsgId
            LogModule.MessageRemoteMediator.info("[1] loadRemoteMsg(refresh: $refresh, loadKey: $loadKey)")
            val resultChatMsg = messageRemoteDataSource.fetchMessages(sessionId, loadKey, pageSize)
            if (resultChatMsg is DalraVexResult.Failure) {
                return DalraVexResult.failure(resultChatMsg.code, resultChatMsg.toThrowable()?.message)
            }
            // A Success with null data throws here, and the catch below turns that into
            // Failure(-1).
            val chatMsg = (resultChatMsg as DalraVexResult.Success<List<ChatMessage>>).data!!
            // An empty page ends paging and leaves lastMsgId unchanged.
            if (chatMsg.isEmpty()) return DalraVexResult.Success(RemoteMsgResult(true, 0), "已无新消息")
            lastMsgId = chatMsg.firstOrNull()?.msgId ?: 0L
            // A short page, for example 15 messages for a pageSize of 20, means the server has
            // nothing further.
            var reachedEnd = chatMsg.size < pageSize
            var entityMsg = listOf<ChatMessageEntity>()
            appDatabase.withTransaction {
                // Defaults to 0, which means no sync point exists, so the match below can never
                // succeed.
                val lastSyncedMsgId = messageLocalDataSource.getLastSyncedMsgId(sessionId).getOrNull() ?: 0L
                LogModule.MessageRemoteMediator.info("[2] loadRemoteMsg(refresh: $refresh, loadKey: $loadKey) -> lastSyncedMsgId: $lastSyncedMsgId")
                // Every message in the page is saved, even those past the sync point. A match only
                // sets reachedEnd.
                entityMsg = chatMsg.map { chatMessage ->
                    if (lastSyncedMsgId > 0L && lastSyncedMsgId == chatMessage.msgId) {
                        LogModule.MessageRemoteMediator.info("[3] loadRemoteMsg(refresh: $refresh, loadKey: $loadKey) -> 同步到同步点: $lastSyncedMsgId")
                        reachedEnd = true
                    }
                    chatMessage.copy(localStatus = chatMessage.toLocalStatus(true)).toEntity(anchorId)
                }
                entityMsg.forEach { chatMessage -> messageLocalDataSource.saveMessage(chatMessage) }
                LogModule.MessageRemoteMediator.info("[4] loadRemoteMsg(refresh: $refresh, loadKey: $loadKey) -> 更新消息同步点: $reachedEnd")
                // The session is marked synced only when paging ends, through a short page or the
                // sync point.
                if (reachedEnd) messageLocalDataSource.markSynced(sessionId)
                if (refresh) {
                    // Refresh only: the listener gets the latest stored message's requestId, msgId
                    // and streaming flag, but only if that message is pending or read.
                    messageLocalDataSource.getLatestMessage(sessionId).getOrNull()?.let { msg ->
                        if (msg.localStatus.isPendingOrRead) {
                            listener?.invoke(msg.requestId, msg.msgId, msg.isStreaming == 1)
                        }
                    }
                    messageRemoteDataSource.refreshSessionInfo(sessionId)
                }
            }
            LogModule.MessageRemoteMediator.info("[5] loadRemoteMsg(refresh: $refresh, loadKey: $loadKey) -> 是否终止拉取: $reachedEnd")
            DalraVexResult.Success(RemoteMsgResult(reachedEnd, entityMsg.size), "")
        } catch (e: Throwable) {
            LogModule.MessageRemoteMediator.error("[6] loadRemoteMsg(refresh: $refresh)错误 -> ${Log.getStackTraceString(e)}")
            // Any thrown error, including from the transaction, becomes code -1 carrying the stack
            // trace text.
            DalraVexResult.Failure(-1, Log.getStackTraceString(e))
        }
    }
}
