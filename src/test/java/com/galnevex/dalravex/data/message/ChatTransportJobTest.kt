/*
 * Runs the chat transport from a real app start, over the pub/sub socket, to the StandIns servers.
 * Each test goes online, logs in with its own phone number, launches MainActivity and watches
 * PubSubManager statuses. The tests cover a session list arriving over the socket with a streamed
 * reply stored in Room, a request the server never answers, and a dropped socket followed by a
 * reconnect and a working chat. The SDK is logged out after each test.
 */
package com.galnevex.dalravex.data.message

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ids.ConnectionStatus
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.message.repository.MessageRepositoryImpl
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteDataSource
import com.galnevex.dalravex.data.message.repository.SessionListener
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.ximalaya.pubsubsdk.PubSubFacade
import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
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
            // The session is created straight in the server state for the user with character
            // 20001 before launch, so the list fetched after launch must contain it.
            StandIns.api.state.createSession(StandIns.api.state.users.getValue(user.userId), 20001, 0, false).first.sessionId
        }
        AppSession.launchMain().use {
            val repo = AppSession.graph.messageRepositoryProvider.get() as MessageRepositoryImpl
            repo.registerSessionObserver(object : SessionListener {
                // The listener runs off the test thread, and sessionsSeen is volatile so that the
                // wait below sees each new list.
                override fun onSessionsUpdated(sessions: List<ChatSession>) { sessionsSeen = sessions.toList() }
            })
            AppSession.awaitUntil("session list over the socket") { sessionsSeen.any { it.sessionId == sessionId } }
            assertEquals(20001L, sessionsSeen.first { it.sessionId == sessionId }.characterId)
            chat(repo, sessionId, "今晚的灯好看吗")
        }
    }

    /** The stand-in never answers the session list: the request ends with the IM core's send timeout (10014). */
    @Test
    fun requestTheServerNeverAnswersEndsWithTimeout() {
        AppSession.online()
        AppSession.logIn("13800000021")
        AppSession.launchMain().use {
            awaitStatus { connected() }
            // Requests named ChatSessionListReq get no reply from here on, and finally removes the
            // name again so that later requests are answered.
            StandIns.pubSub.unanswered += "ChatSessionListReq"
            try {
                val remote = AppSession.graph.messageRemoteDataSourceProvider.get() as MessageRemoteDataSource
                val result = AppSession.offMain("unanswered session list") { remote.loadSessions() }
                assertEquals(10014, (result as DalraVexResult.Failure).code)
            } finally {
                StandIns.pubSub.unanswered -= "ChatSessionListReq"
            }
        }
    }

    /** The stand-in drops the socket: the app is told DISCONNECTED, connects again, and a chat gets its reply. */
    @Test
    fun droppedSocketReconnectsAndChatWorksAgain() {
        AppSession.online()
        val user = AppSession.logIn("13800000022")
        val sessionId = synchronized(StandIns.api.state) {
            StandIns.api.state.createSession(StandIns.api.state.users.getValue(user.userId), 20001, 0, false).first.sessionId
        }
        AppSession.launchMain().use {
            awaitStatus { connected() }
            StandIns.pubSub.drop(user.userId)
            // Both a Disconnected report and a live connection must be seen, which shows the drop
            // was noticed and recovered from.
            awaitStatus { ConnectionStatus.Disconnected in it && connected() }
            chat(AppSession.graph.messageRepositoryProvider.get() as MessageRepositoryImpl, sessionId, "断线之后还在吗")
        }
    }

    /** The pub/sub SDK is one per process: the next test's app logs in again. */
    @After
    fun logOutPubSub() = (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()

    /** Sends [text] in the session and waits for the streamed reply, stored in Room. */
    private fun chat(repo: MessageRepositoryImpl, sessionId: String, text: String) {
        var finished = false
        var error: String? = null
        AppSession.offMain("send") {
            repo.enterSession(sessionId, null)
            // Only the last two callbacks are used: one marks completion and the other records an
            // error message.
            repo.sendMessageNew(sessionId, text, {}, {}, { finished = true }, { error = it })
        }
        AppSession.awaitUntil("streamed reply") { finished || error != null }
        assertEquals(null, error)
        // Waits until the newest message with direct 1 in the session contains the sent text.
        AppSession.awaitUntil("reply stored in Room") { aiReply(repo, sessionId)?.content?.contains(text) == true }
        // second of the returned pair is the page of messages, and the user's own text must be
        // stored there too.
        val stored = runBlocking { local.getPagingMessages(sessionId, null, null, 20).second }
        assertTrue(stored.any { it.content == text })
    }

    /** The SDK's own status (the app's listeners hear the statuses through coroutines of their own, not always in order). */
    private fun connected() = PubSubFacade.getInstance().getConnStatus() == PubSubConnStatus.CONNECTED

    /** The statuses the app's PubSubManager reported, the current one first. */
    private val statuses by lazy {
        // The listener is added on first use, so statuses before the first awaitStatus call are
        // not recorded. CopyOnWriteArrayList allows appends from listener threads while the wait
        // reads the list.
        CopyOnWriteArrayList<ConnectionStatus>().also { list ->
            (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).addStatusListener(object : PubSubManager.StatusListener {
                override fun onStatusChanged(status: ConnectionStatus) { list += status }
            })
        }
    }

    private fun awaitStatus(done: (List<ConnectionStatus>) -> Boolean) = AppSession.awaitUntil("pub/sub status") { done(statuses) }

    @Volatile private var sessionsSeen: List<ChatSession> = emptyList()

    /**
     * A getter, so each use fetches the data source from the current graph.
     */
    private val local get() = AppSession.graph.messageLocalDataSourceProvider.get() as MessageLocalDataSource

    private fun aiReply(repo: MessageRepositoryImpl, sessionId: String): ChatMessage? = runBlocking {
        // Takes the last message with direct 1 in a page of 20, or null when none has arrived yet.
        local.getPagingMessages(sessionId, null, null, 20).second.lastOrNull { it.direct == 1 }
    }
}
