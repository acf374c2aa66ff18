/*
 * Calls three app repositories from the AppSession graph against the server from StandIns.start():
 * login by SMS code, the weekly discover choices and a session list. The SMS code is taken from
 * what the server prints to standard output. The other results are compared with the server's own
 * state.
 */
package com.galnevex.dalravex.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.discover.repository.DiscoverRepository
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.data.sessionmanage.repository.SessionManageRepository
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** #5: the stand-in API server answers one app repository per area through the app's own HTTP client. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class StandInServerTest {

    @Test
    fun loginWithThePrintedCodeThenDiscoverAndASessionList() = runBlocking {
        val api = StandIns.start()
        val graph = AppSession.graph
        val login = graph.loginRepositoryProvider.get() as LoginRepository
        val printed = ByteArrayOutputStream()
        val console = System.out
        // Autoflush makes each println land in the buffer at once.
        System.setOut(PrintStream(printed, true))
        // finally restores the real console even if the request fails, so later output prints
        // normally.
        try { login.requestVerificationCode("13900139000").first().getOrThrow() } finally { System.setOut(console) }
        // The code is the six digits after "SMS code for <phone>:" in the captured output, and !!
        // fails if nothing matching was printed.
        val code = Regex("SMS code for \\S+: (\\d{6})").find(printed.toString())!!.groupValues[1]
        val user = login.loginByPhone("13900139000", code, "").first().getOrThrow().data!!

        val weekly = (graph.discoverRepositoryProvider.get() as DiscoverRepository).getWeeklyChoices()
        val names = synchronized(api.state) { api.state.characters.values.map { it.nickname } }
        assertTrue(weekly.isNotEmpty())
        assertTrue(weekly.filterIsInstance<DiscoverItem.ContentItem>().all { it.roleName in names })

        val characterId = synchronized(api.state) { api.state.characters.keys.first() }
        val session = synchronized(api.state) {
            // The session is created directly in server state, so the list request has exactly one
            // known entry to return.
            api.state.createSession(api.state.users.getValue(user.userId), characterId, 1, true).first
        }
        val sessions = (graph.sessionManageRepositoryProvider.get() as SessionManageRepository)
            .setSessionSort(characterId, null).first().getOrThrow().data!!
        assertEquals(listOf(session.sessionId), sessions.map { it.sessionId })
    }
}
