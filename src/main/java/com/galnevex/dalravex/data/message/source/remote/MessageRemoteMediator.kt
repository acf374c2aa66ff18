/*
 * Pulls one session's chat messages from the remote source page by page and stores them in the
 * local Room database for the pager to read. A REFRESH starts from key 0. An APPEND continues from
 * the msgId of the previous page's last message, which is kept in lastMsgId. A PREPEND never
 * fetches. Each page is saved in one transaction, which may also mark the session as synced and,
 * on refresh, report the latest message's status and refresh the session info. Data-source errors
 * and thrown exceptions are returned as MediatorResult.Error.
 */
package com.galnevex.dalravex.data.message.source.remote

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.toEntity
import com.galnevex.dalravex.pubsub.model.bean.toLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

@OptIn(ExperimentalPagingApi::class)
class MessageRemoteMediator(
    private val appDatabase: AppDatabase,
    private val messageLocalDataSource: MessageLocalDataSource,
    private val messageRemoteDataSource: MessageRemoteDataSource,
    private val sessionId: String,
    private val userId: Long,
    private val statusListener: ((requestId: Long, serverMsgId: Long, isStreaming: Boolean) -> Unit)? = null
) : RemoteMediator<Int, ChatMessageEntity>() {

    /**
     * This is the APPEND cursor, shared across load calls on this instance. REFRESH resets it to
     * 0, and each non-empty page sets it to that page's last msgId.
     */
    private var lastMsgId = 0L
    
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, ChatMessageEntity>
    ): MediatorResult {
        return try {
            LogModule.MessageRemoteMediator.info("[0] load(loadKey: $loadType, state: $state)")
            val loadKey = when (loadType) {
                LoadType.REFRESH -> {
                    lastMsgId = 0L
                    0L
                }
                LoadType.PREPEND -> {
                    // Nothing is ever loaded ahead of the first page, so the prepend direction
                    // ends at once.
                    return MediatorResult.Success(endOfPaginationReached = true)
                }
                LoadType.APPEND -> {
                    lastMsgId
                }
            }
            LogModule.MessageRemoteMediator.info("[1] load(loadType: $loadType, loadKey: $loadKey)")
            val result = messageRemoteDataSource.fetchMessages(sessionId, loadKey, state.config.pageSize)
            val error = result.toThrowable()
            if (error != null) {
                return MediatorResult.Error(error)
            }
            // The cast relies on a null error meaning the result is a Success; the data is
            // asserted non-null.
            val messages = (result as DalraVexResult.Success<List<ChatMessage>>).data!!
            if (messages.isEmpty()) {
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            // For example, a page whose last message has msgId 480 makes the next APPEND request
            // from key 480.
            lastMsgId = messages.lastOrNull()?.msgId ?: 0L
            // A page shorter than the page size means there is nothing more to fetch
            var needStopRefresh = messages.size < state.config.pageSize
            // The saves, the sync mark and the latest-message read commit together, so the pager's
            // database sees the whole page or none of it.
            appDatabase.withTransaction {
                val lastSyncedMsgId = messageLocalDataSource.getLastSyncedMsgId(sessionId).getOrNull() ?: 0L
                LogModule.MessageRemoteMediator.info("[2] load(loadType: $loadType, loadKey: $loadKey) -> lastSyncedMsgId: $lastSyncedMsgId")
                val entities = messages.map { message ->
                    if (lastSyncedMsgId > 0 && lastSyncedMsgId == message.msgId) {
                        LogModule.MessageRemoteMediator.info("[3] load(loadType: $loadType, loadKey: $loadKey) -> 同步到同步点: $lastSyncedMsgId")
                        needStopRefresh = true
                    }
                    // Every fetched message gets its local status from toLocalStatus(true) before
                    // being converted with the current userId.
                    val updatedMessage = message.copy(
                        localStatus = message.toLocalStatus(
                            true
                        )
                    )
                    updatedMessage.toEntity(userId)
                }
                entities.forEach { entity ->
                    messageLocalDataSource.saveMessage(entity)
                }
                LogModule.MessageRemoteMediator.info("[4] load(loadType: $loadType, loadKey: $loadKey) -> 更新消息同步点: $needStopRefresh")
                // This runs for a short page or when the sync point is reached. For example, a
                // page size of 20 with 12 messages returned marks the session synced.
                if (needStopRefresh) {
                    messageLocalDataSource.markSynced(sessionId)
                }
                when (loadType) {
                    LoadType.REFRESH -> {
                        val latest = messageLocalDataSource.getLatestMessage(sessionId).getOrNull()
                        latest?.let {
                            // The listener fires only when the newest stored message is pending or
                            // read; isStreaming is stored as an Int, where 1 means true.
                            if (latest.localStatus.isPendingOrRead) {
                                statusListener?.invoke(
                                    latest.requestId,
                                    latest.msgId,
                                    latest.isStreaming == 1
                                )
                            }
                        }
                        messageRemoteDataSource.refreshSessionInfo(sessionId)
                    }
                    else -> Unit
                }
            }
            LogModule.MessageRemoteMediator.info("[5] load(loadType: $loadType, loadKey: $loadKey) -> 是否终止拉取: $needStopRefresh")
            // Returning true stops further APPEND calls until the next REFRESH.
            return MediatorResult.Success(
                endOfPaginationReached = needStopRefresh
            )
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}
