/*
 * Room DAO over chat_sessions, where each session is looked up by sessionId or by the pair of
 * character and loginUid. The list reads are Flows that Room re-runs whenever chat_sessions
 * changes. Writes either replace whole entities or set single columns such as the unread count and
 * the last synced msgId. Both list queries rank a session by latestMessageSendTime and fall back
 * to createTime while that value is not above 0.
 */
package com.galnevex.dalravex.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.galnevex.dalravex.data.db.entity.ChatSessionEntity

import kotlinx.coroutines.flow.Flow

// 会话相关操作
@Dao
interface ChatSessionDao {
    /**
     * Yields null when no session has this id.
     */
    @Query("SELECT * FROM chat_sessions WHERE sessionId = :sessionId")
    suspend fun getSessionById(sessionId: String): ChatSessionEntity?

    /**
     * Scoped to both character and user. When several rows match, only one is returned.
     */
    @Query("SELECT * FROM chat_sessions WHERE characterId = :characterId AND loginUid = :loginUid")
    suspend fun getSessionByCharacterId(characterId: Long, loginUid: Long): ChatSessionEntity?

    /**
     * Sessions with sessionType 0 sort ahead of all others. The rest run newest first by latest
     * message time. A session with no message yet (latestMessageSendTime 0) ranks by its
     * createTime. The Flow emits again whenever the table changes.
     */
    @Query("""
                SELECT * FROM chat_sessions 
                WHERE loginUid = :loginUid
                ORDER BY 
                    CASE WHEN sessionType = 0 THEN 0 ELSE 1 END,
                    CASE 
                        WHEN latestMessageSendTime > 0 THEN latestMessageSendTime 
                        ELSE createTime 
                    END DESC
            """)
    /**
     * Example: A (type 0, latest 100), B (type 1, latest 300) and C (type 1, latest 0, createTime
     * 400) come out as A, C, B. A is first because of its type, and C ranks by its createTime of
     * 400. Rows with equal keys have no fixed order.
     */
    fun getAllSessionsOrderByUpdateTime(loginUid: Long): Flow<List<ChatSessionEntity>>

    /**
     * Leaves out sessionType 0 and keeps one row, so the Flow emits null while the user has no
     * other session.
     */
    @Query("""
                SELECT * FROM chat_sessions 
                WHERE loginUid = :loginUid AND sessionType != 0
                ORDER BY 
                    CASE 
                        WHEN latestMessageSendTime > 0 THEN latestMessageSendTime 
                        ELSE createTime 
                    END DESC
                LIMIT 1
            """)
    /**
     * With the sessions from the example above, this emits C. A negative latestMessageSendTime
     * also falls back to createTime, because the test is > 0.
     */
    fun getLatestSession(loginUid: Long): Flow<ChatSessionEntity?>

    /**
     * REPLACE rewrites every column of a session with the same key, so any field left unset on the
     * entity overwrites the stored value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: ChatSessionEntity): Long

    /**
     * Matches by primary key. The Integer is 0 when no session matched.
     */
    @Update
    suspend fun updateSession(session: ChatSessionEntity): Int

    /**
     * Resets the count for this one session, whatever its loginUid.
     */
    @Query("UPDATE chat_sessions SET unreadCount = 0 WHERE sessionId = :sessionId")
    suspend fun markSessionAsRead(sessionId: String): Int

    /**
     * Resets the unread count on every session of this user.
     */
    @Query("UPDATE chat_sessions SET unreadCount = 0 WHERE loginUid = :loginUid AND loginUid = :loginUid")
    suspend fun markAllSessionAsRead(loginUid: Long): Int

    /// - 通过会话id,清空数据
    @Query("DELETE FROM chat_sessions WHERE sessionId = :sessionId")
    suspend fun deleteSessionById(sessionId: String): Int

    /// - 通过角色id,清空数据
    @Query("DELETE FROM chat_sessions WHERE characterId = :characterId AND loginUid = :loginUid")
    suspend fun deleteAllSessionsByCharacterId(characterId: Long, loginUid: Long): Int

    /// - 通过会话id,更新最后同步的消息id
    @Query("UPDATE chat_sessions SET lastSyncedMsgId = :lastSyncedMsgId WHERE sessionId = :sessionId")
    suspend fun updateSessionLastSyncedMsgId(sessionId: String, lastSyncedMsgId: Long): Int
}
