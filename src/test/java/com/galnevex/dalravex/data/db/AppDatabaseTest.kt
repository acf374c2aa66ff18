/*
 * Runs the chat message and character DAOs of the Room AppDatabase against a new in-memory
 * database for each test. open creates the database and close closes it, so no rows carry over
 * between tests. The message builder fixes login user 7 and session "s1", and tests vary rows with
 * copy. The tests check both the counts the DAO's update and delete calls return and the rows read
 * back.
 */
package com.galnevex.dalravex.data.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    /**
     * content is "m" followed by localMsgId, so rows can be told apart by their text; localMsgId 2
     * gives "m2".
     */
    private fun message(localMsgId: Long, sendTime: Long) = ChatMessageEntity(
        loginUid = 7, localMsgId = localMsgId, userId = 7, characterId = 3, sessionId = "s1", content = "m$localMsgId",
        sendTime = sendTime, isRead = false, upvote = false, respond = false, msgType = 1, msgSubtype = 0, direct = 0,
        senderType = 2, localStatus = 0
    )

    @Test
    fun aSentMessageTakesTheServerIdAndPagesComeOldestFirst() = runBlocking {
        val dao = db.chatMessageDao
        dao.insertMessage(message(localMsgId = 1, sendTime = 1000))
        dao.insertMessage(message(localMsgId = 2, sendTime = 2000))

        // The return value is the number of updated rows; the row with local id 2 takes server id
        // 50 and status 1, which is then looked up by that server id.
        assertEquals(1, dao.updateLocalMsgByRspStatus(localMsgId = 2, msgId = 50, localStatus = 1))
        val sent = dao.getMsgByMsgId(msgId = 50, loginUid = 7)!!
        assertEquals(2L, sent.localMsgId)
        assertEquals(1, sent.localStatus)
        // With a limit of 10 over two rows, both come back ordered by sendTime from oldest: 1000
        // before 2000.
        assertEquals(listOf("m1", "m2"), dao.getLatestPagingMessages("s1", 10).map { it.content })
        // The same local id under login user 8 finds nothing, because lookups are scoped by
        // loginUid.
        assertNull(dao.getMsgByLocalMsgId(localMsgId = 2, loginUid = 8))
    }

    @Test
    fun aReplyTimeoutMarksOnlyTheSessionsLastLoadingMessage() = runBlocking {
        val dao = db.chatMessageDao
        // Neither loading message has a server id yet.
        dao.insertMessage(message(localMsgId = 1, sendTime = 1000).copy(msgId = 0))
        dao.insertMessage(message(localMsgId = 2, sendTime = 2000).copy(msgId = 0, sessionId = "s2"))

        // Both rows are loading rows without a server id, but only the one in session "s1" is
        // counted and changed.
        assertEquals(1, dao.updateLastLoadingMsgTimeout("s1"))
        // A timed-out row has its content replaced by the timeout text and its localStatus set to
        // 2, while the "s2" row keeps "m2" and status 0.
        assertEquals("网络超时啦~" to 2, dao.getMsgByLocalMsgId(1, 7)!!.let { it.content to it.localStatus })
        assertEquals("m2" to 0, dao.getMsgByLocalMsgId(2, 7)!!.let { it.content to it.localStatus })
    }

    @Test
    fun insertingACharacterTwiceKeepsTheLatestRow() = runBlocking {
        val dao = db.characterDao
        dao.insert(CharacterEntity(characterId = 3, nickname = "A", avatarUrl = "a", bgUrl = "b"))
        // Same characterId as the row above, so this insert replaces that row rather than adding a
        // second one.
        dao.insert(CharacterEntity(characterId = 3, nickname = "B", avatarUrl = "a", bgUrl = "b", status = 1))

        // Positional arguments in the order characterId, nickname, avatarUrl, bgUrl, status,
        // matching the named ones used above.
        assertEquals(listOf(CharacterEntity(3, "B", "a", "b", 1)), dao.getAllCharacters())
        assertEquals(1, dao.delete(dao.getCharacterById(3)!!))
        assertNull(dao.getCharacterById(3))
    }
}
