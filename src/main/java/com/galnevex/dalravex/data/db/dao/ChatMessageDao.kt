/*
 * Room access to the chat_messages table: single-row lookups by server msgId or local localMsgId,
 * "last message" queries per session, page-sized history windows around a reference message, and
 * targeted UPDATE and DELETE statements. A row can carry both ids, and the guarded lookups treat
 * an id of 0 as absent, so a caller passes 0 for whichever id it lacks. Every history query orders
 * by sendTime and then msgId, so rows sent at the same time keep a fixed order. The window queries
 * return lists oldest first, and the update and delete methods return the number of rows changed.
 */
package com.galnevex.dalravex.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.galnevex.dalravex.data.db.entity.ChatMessageEntity

/**
 * Single-row methods return null when nothing matches; when several rows match, only one of them
 * is returned.
 */
@Dao
interface ChatMessageDao {

    /// 通过 msgId 或 localMsgId 查询对应的消息
    @Query("""
                SELECT * FROM chat_messages 
                WHERE loginUid = :loginUid 
                    AND ((msgId = :msgId AND msgId > 0) OR (localMsgId = :localMsgId AND localMsgId > 0))
            """)
    /**
     * Either id can select the row, and each arm is disabled by passing 0. With msgId = 0 and
     * localMsgId = 17, only the row whose localMsgId is 17 for this loginUid matches.
     */
    suspend fun getMsgById(msgId: Long, localMsgId: Long, loginUid: Long): ChatMessageEntity?

    /**
     * This query has no "> 0" guard, unlike getMsgById. Passing 0 matches a row whose localMsgId
     * is 0. The lookup is scoped to loginUid and yields null when nothing matches.
     */
    @Query("SELECT * FROM chat_messages WHERE loginUid = :loginUid AND localMsgId = :localMsgId")
    suspend fun getMsgByLocalMsgId(localMsgId: Long, loginUid: Long): ChatMessageEntity?

    /**
     * This query has no "> 0" guard either. Passing 0 matches rows whose server msgId is still
     * unset, and only one row is returned. The lookup is scoped to loginUid.
     */
    @Query("SELECT * FROM chat_messages WHERE loginUid = :loginUid AND msgId = :msgId")
    suspend fun getMsgByMsgId(msgId: Long, loginUid: Long): ChatMessageEntity?

    /// 获取最新的消息-小于入参 beforeMsgId
    /// 排除 msgId 为负数的记录
    @Query("""
                SELECT * FROM chat_messages 
                WHERE sessionId = :sessionId AND msgId > 0 AND msgId < :beforeMsgId
                ORDER BY sendTime DESC, msgId DESC
                LIMIT 1
            """)
    /**
     * The bound is strict and the order is by sendTime, so the result is the latest-sent row whose
     * msgId lies in 1..beforeMsgId-1, not the row with the largest msgId. Rows with msgId 0 are
     * excluded too, not only negative ones.
     */
    suspend fun getLastMsgBySessionId(sessionId: String, beforeMsgId: Long): ChatMessageEntity?

    /// 获取最新的消息
    /// 排除 msgId 为负数的记录
    @Query("""
                SELECT * FROM chat_messages 
                WHERE sessionId = :sessionId AND msgId > 0
                ORDER BY sendTime DESC, msgId DESC
                LIMIT 1
            """)
    /**
     * This overload has no upper bound, so it returns the latest-sent row with a positive msgId in
     * the session.
     */
    suspend fun getLastMsgBySessionId(sessionId: String): ChatMessageEntity?

    /// 获取会话的最后一条聊天消息（msgType = 1）
    @Query("""
                SELECT * FROM chat_messages 
                WHERE sessionId = :sessionId AND msgType = 1 AND msgId > 0
                ORDER BY sendTime DESC, msgId DESC
                LIMIT 1
            """)
    /**
     * Rows of any other msgType, such as the type 3 rows read by systemPagingSource, are skipped
     * even when they are newer.
     */
    suspend fun getLastChatMsgBySessionId(sessionId: String): ChatMessageEntity?

    /// 插入或更新消息
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessageEntity): Long

    /// 更新消息
    @Update
    suspend fun updateMessage(message: ChatMessageEntity): Int

    /// 分页数据 PagingSource
    @Query("""
                SELECT * FROM chat_messages 
                WHERE sessionId = :sessionId
                ORDER BY sendTime DESC, msgId DESC
            """)
    /**
     * The source lists the whole session newest first, including rows without a positive msgId.
     * Room invalidates it when chat_messages changes, so the pager reloads after inserts and
     * updates.
     */
    fun pagingSource(sessionId: String): PagingSource<Int, ChatMessageEntity>

    /// 获取消息总数
    @Query("""
                SELECT COUNT(*) FROM chat_messages WHERE sessionId = :sessionId
            """)
    /**
     * The count covers every row in the session, whatever its msgId, msgType or localStatus.
     */
    suspend fun getMessageCount(sessionId: String): Int

    /// 获取最新的消息（按sendTime降序排列）
    /// - Parameters:
    ///   - sessionId: 会话ID
    ///   - pageSize: 分页大小
    ///   - continuation: Continuation
    /// - Returns: 最新的消息列表（按sendTime升序排列）
    @Query("""
                SELECT * FROM (
                    SELECT * FROM chat_messages
                    WHERE sessionId = :sessionId
                    ORDER BY sendTime DESC, msgId DESC
                    LIMIT :pageSize
                ) ORDER BY sendTime ASC, msgId ASC
            """)
    /**
     * The inner query takes the newest pageSize rows, and the outer query flips them to ascending
     * order. With sendTimes 1..10 and pageSize 3, the result is 8, 9, 10 in that order. A pageSize
     * of 0 returns nothing, and a negative one removes the SQLite limit.
     */
    suspend fun getLatestPagingMessages(sessionId: String, pageSize: Int): List<ChatMessageEntity>

    /// 获取指定消息之前的消息（用于向上滚动加载更多历史消息）
    /// - Parameters:
    ///   - sessionId: 会话ID
    ///   - msgId: 参考消息ID（服务器消息ID）
    ///   - localMsgId: 参考消息ID（本地消息ID）
    ///   - pageSize: 分页大小
    ///   - continuation: Continuation
    /// - Returns: 指定消息之前的消息列表（按sendTime升序排列）
    @Query("""
                SELECT * FROM (
                    SELECT * FROM chat_messages
                    WHERE sessionId = :sessionId AND (
                        (sendTime < (
                            SELECT sendTime FROM chat_messages 
                            WHERE sessionId = :sessionId AND (
                                (msgId = :msgId AND msgId > 0) OR 
                                (localMsgId = :localMsgId AND localMsgId > 0)
                            )
                        )) OR (
                            sendTime = (
                                SELECT sendTime FROM chat_messages 
                                WHERE sessionId = :sessionId AND (
                                    (msgId = :msgId AND msgId > 0) OR 
                                    (localMsgId = :localMsgId AND localMsgId > 0)
                                )
                            ) AND (
                                (msgId < :msgId AND :msgId > 0) OR 
                                (localMsgId < :localMsgId AND :localMsgId > 0)
                            )
                        )
                    )
                    ORDER BY sendTime DESC, msgId DESC
                    LIMIT :pageSize
                ) ORDER BY sendTime ASC, msgId ASC
            """)
    /**
     * The subquery finds the reference row's sendTime. The result holds rows sent strictly
     * earlier, plus rows at the same sendTime whose id is smaller. With a reference at sendTime
     * 100 and msgId 50, a row (100, 49) is included and (100, 51) is not. If no reference row
     * matches, the subquery yields NULL and the list is empty. The window then keeps the pageSize
     * rows nearest the reference and returns them ascending.
     */
    suspend fun getPagingMessagesBefore(sessionId: String, msgId: Long, localMsgId: Long, pageSize: Int): List<ChatMessageEntity>

    /// 获取指定消息及其之后的消息（用于向下滚动加载更多最新消息）
    /// - Parameters:
    ///   - sessionId: 会话ID
    ///   - msgId: 参考消息ID（服务器消息ID）
    ///   - localMsgId: 参考消息ID（本地消息ID）
    ///   - continuation: Continuation
    /// - Returns: 指定消息之后的消息列表（按sendTime升序排列）
    @Query("""
                SELECT * FROM (
                    SELECT * FROM chat_messages
                    WHERE sessionId = :sessionId AND (
                        (sendTime > (
                            SELECT sendTime FROM chat_messages 
                            WHERE sessionId = :sessionId AND (
                                (msgId = :msgId AND msgId > 0) OR 
                                (localMsgId = :localMsgId AND localMsgId > 0)
                            )
                        )) OR (
                            sendTime = (
                                SELECT sendTime FROM chat_messages 
                                WHERE sessionId = :sessionId AND (
                                    (msgId = :msgId AND msgId > 0) OR 
                                    (localMsgId = :localMsgId AND localMsgId > 0)
                                )
                            ) AND (
                                (msgId >= :msgId AND :msgId > 0) OR 
                                (localMsgId >= :localMsgId AND :localMsgId > 0)
                            )
                        )
                    )
                    ORDER BY sendTime DESC, msgId DESC
                ) ORDER BY sendTime ASC, msgId ASC
            """)
    /**
     * This mirrors getPagingMessagesBefore, but uses ">=" at equal sendTime, so the reference row
     * itself is included. It has no LIMIT: every later row in the session comes back, oldest
     * first.
     */
    suspend fun getMessagesAfter(sessionId: String, msgId: Long, localMsgId: Long): List<ChatMessageEntity>

    /// - 数据回调状态更新-对应服务端 msgId, localStatus
    @Query("""
                UPDATE chat_messages
                SET msgId = CASE WHEN :msgId > 0 THEN :msgId ELSE msgId END,
                    localStatus = :localStatus
                WHERE localMsgId = :localMsgId
            """)
    /**
     * The CASE keeps the stored msgId when the response carries 0 or less, while localStatus is
     * always written. The match is on localMsgId alone, across all loginUid values.
     */
    suspend fun updateLocalMsgByRspStatus(localMsgId: Long, msgId: Long, localStatus: Int): Int

    /// - 更新消息发送时间
    @Query("""
                UPDATE chat_messages
                SET sendTime = :sendTime
                WHERE loginUid = :loginUid AND localMsgId = :localMsgId
            """)
    /**
     * Only sendTime changes. Since every history query orders by sendTime, the row moves to its
     * new place in paged lists.
     */
    suspend fun updateMsgSendTimeByLocalMsgId(localMsgId: Long, sendTime: Long, loginUid: Long): Int

    /// - 更新消息状态和内容-通过服务端消息id
    @Query("""
                UPDATE chat_messages
                SET localStatus = :localStatus, content = :content
                WHERE msgId = :msgId
            """)
    /**
     * Both columns are written on every row with this msgId, with no sessionId or loginUid filter.
     */
    suspend fun updateMsgLocalStatusAndContentByMsgId(msgId: Long, localStatus: Int, content: String): Int

    /// - 请求列表超时时，取出最后一条未处理的数据(localStatus=0)，将其状态改为 2 并写入超时提示
    @Query("""
                UPDATE chat_messages
                SET localStatus = 2, content = "网络超时啦~"
                WHERE rowid = (
                    SELECT rowid FROM chat_messages
                    WHERE sessionId = :sessionId AND localStatus = 0
                    ORDER BY sendTime DESC, msgId DESC
                    LIMIT 1
                )
            """)
    /**
     * The rowid subquery limits the update to the single newest localStatus = 0 row of the
     * session. It returns 0 when no such row exists.
     */
    suspend fun updateLastLoadingMsgTimeout(sessionId: String): Int

    /// - 更新消息状态-通过本地消息id
    @Query("UPDATE chat_messages SET localStatus = :localStatus WHERE localMsgId = :localMsgId")
    suspend fun updateMsgLocalStatusByLocalMsgId(localMsgId: Long, localStatus: Int): Int

    /// - 更新消息点赞状态
    @Query("""
                UPDATE chat_messages
                SET upvote = :upvote, respond = :respond
                WHERE msgId = :msgId
            """)
    /**
     * Both flags are overwritten together, so a caller changing one must pass the current value of
     * the other.
     */
    suspend fun updateMsgFeedbackStatus(msgId: Long, upvote: Boolean, respond: Boolean): Int

    /// - 更新消息状态-通过服务端消息id
    @Query("UPDATE chat_messages SET localStatus = :localStatus WHERE msgId = :msgId")
    suspend fun updateMsgLocalStatusByMsgId(msgId: Long, localStatus: Int): Int

    /// - 更新消息是否显示 AI点赞组件
    @Query("""
                UPDATE chat_messages
                SET showAiUpvote = :showAiUpvote
                WHERE msgId = :msgId AND loginUid = :loginUid
            """)
    /**
     * Unlike updateMsgFeedbackStatus, this update is limited to the given loginUid.
     */
    suspend fun updateMsgShowAiUpvote(msgId: Long, showAiUpvote: Boolean, loginUid: Long): Int

    /// - 通过会话id,清空数据
    @Query("DELETE FROM chat_messages WHERE sessionId = :sessionId")
    suspend fun deleteAllMsgBySessionId(sessionId: String): Int

    /// - 通过角色id,清空数据
    @Query("DELETE FROM chat_messages WHERE characterId = :characterId AND loginUid = :loginUid")
    suspend fun deleteAllMsgByCharacterId(characterId: Long, loginUid: Long): Int

    /// - 通过本地消息id,删除消息
    @Query("DELETE FROM chat_messages WHERE loginUid = :loginUid AND localMsgId = :localMsgId")
    suspend fun deleteMsgByLocalMsgId(localMsgId: Long, loginUid: Long): Int

    // 系统消息-分页数据
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId AND msgType = 3 ORDER BY sendTime DESC, msgId DESC")
    fun systemPagingSource(sessionId: String): PagingSource<Int, ChatMessageEntity>
}
