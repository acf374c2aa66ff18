package com.galnevex.dalravex.data.message

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.message.repository.MessageRepositoryImpl
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.data.message.repository.SessionListener
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Issue 6: the chat transport from the app's start, over the socket to the stand-in pub/sub server. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class ChatTransportJobTest {
    @Test
    fun sessionListArrivesAndStreamedReplyIsStoredInRoom() {
        AppSession.online()
        val user = AppSession.logIn("13800000001")
        // A conversation the user already has on the server (state of the stand-in).
        val sessionId = synchronized(StandIns.api.state) {
            StandIns.api.state.createSession(StandIns.api.state.users.getValue(user.userId), 20001, 0, false).first.sessionId
        }
        AppSession.launchMain().use {
            val repo = AppSession.graph.messageRepositoryProvider.get() as MessageRepositoryImpl
            repo.registerSessionObserver(object : SessionListener {
                override fun onSessionsUpdated(sessions: List<ChatSession>) { sessionsSeen = sessions.toList() }
            })
            AppSession.awaitUntil("session list over the socket") { sessionsSeen.any { it.sessionId == sessionId } }
            assertEquals(20001L, sessionsSeen.first { it.sessionId == sessionId }.characterId)

            var finished = false
            var error: String? = null
            AppSession.offMain("send") {
                repo.enterSession(sessionId, null)
                repo.sendMessageNew(sessionId, "今晚的灯好看吗", {}, {}, { finished = true }, { error = it })
            }
            AppSession.awaitUntil("streamed reply") { finished || error != null }
            assertEquals(null, error)
            AppSession.awaitUntil("reply stored in Room") { aiReply(repo, sessionId)?.content?.contains("今晚的灯好看吗") == true }
            val stored = runBlocking { local.getPagingMessages(sessionId, null, null, 20).second }
            assertTrue(stored.any { it.content == "今晚的灯好看吗" })
        }
    }

    @Volatile private var sessionsSeen: List<ChatSession> = emptyList()

    private val local get() = AppSession.graph.messageLocalDataSourceProvider.get() as MessageLocalDataSource

    private fun aiReply(repo: MessageRepositoryImpl, sessionId: String): ChatMessage? = runBlocking {
        local.getPagingMessages(sessionId, null, null, 20).second.lastOrNull { it.direct == 1 }
    }
}
