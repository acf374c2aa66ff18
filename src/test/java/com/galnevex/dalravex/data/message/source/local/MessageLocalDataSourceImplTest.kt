/*
 * Checks that MessageLocalDataSourceImpl, backed by an in-memory Room AppDatabase, builds one
 * stored reply out of streamed chunks. A message with empty content is saved first, then
 * updateMessageContent is applied to the same session and message id, and the row is read back
 * with getMsgByMsgId after each step. The calls run strictly in order against one row, so each
 * assertion sees the result of every update before it.
 */
package com.galnevex.dalravex.data.message.source.local

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import userdata.UserLocalDataSource

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MessageLocalDataSourceImplTest {

    /**
     * Fake UserLocalDataSource reporting a logged-in user 42; its suspend methods only write the
     * matching flows, so nothing leaves the test.
     */
    private val user = object : UserLocalDataSource {
        override val loggedInFlow = MutableStateFlow(true)
        override val userIdFlow = MutableStateFlow(42L)
        override val userInfoFlow = MutableStateFlow<UserInfo?>(null)
        override val tokenFlow = MutableStateFlow("")
        override val loginTimestampFlow = MutableStateFlow(0L)
        override suspend fun updateToken(token: String, timestamp: Long) { tokenFlow.value = token }
        override suspend fun saveUserInfo(userInfo: UserInfo) { userInfoFlow.value = userInfo }
        override suspend fun clearLoginState() { loggedInFlow.value = false }
        override suspend fun saveUserLogin(userInfo: UserInfo, token: String) { userInfoFlow.value = userInfo; tokenFlow.value = token }
    }

    @Test
    fun streamedAiReplyChunksAreStoredInRoom() = runBlocking {
        // allowMainThreadQueries lets the DAO run on the runBlocking test thread; the database
        // lives only in memory, so each run starts empty.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val source = MessageLocalDataSourceImpl(db, user)
        // 服务端推送的 AI 回复占位消息（内容为空，等待流式片段）
        source.saveMessage(
            ChatMessage(msgId = 7, userId = 1, sessionId = "s1", content = "", sendTime = 1, msgType = 1,
                status = MessageStatus.PROCESSING, localStatus = MessageLocalStatus.PENDING)
        )

        // Two chunks for message 7 in session s1; the assertions below expect the stored content
        // to read Hel and lo joined, with the status and local status of the last call.
        source.updateMessageContent("s1", 7, true, "Hel", MessageStatus.PROCESSING, MessageLocalStatus.PENDING)
        source.updateMessageContent("s1", 7, false, "lo", MessageStatus.SUCCESS, MessageLocalStatus.READ)
        // getMsgByMsgId returns a Result of a nullable message: getOrThrow fails the test on a
        // read error and !! fails it on a missing row.
        val reply = source.getMsgByMsgId(7).getOrThrow()!!
        assertEquals("Hello", reply.content)
        assertEquals(MessageStatus.SUCCESS, reply.status)
        assertEquals(MessageLocalStatus.READ, reply.localStatus)

        // 完成态但内容为空白时，回到待更新
        source.updateMessageContent("s1", 7, true, " ", MessageStatus.SUCCESS, MessageLocalStatus.READ)
        // READ was passed in, yet the row read back fresh from Room must hold PENDING.
        assertEquals(MessageLocalStatus.PENDING, source.getMsgByMsgId(7).getOrThrow()!!.localStatus)
        db.close()
    }
}
