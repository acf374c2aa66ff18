/*
 * Shared helpers for tests that drive the whole app under Robolectric through its own DI graph,
 * against the StandIns servers. Waiting is the core of it: awaitUntil alternates steps of the
 * paused main looper with real sleeps, because DataStore and HTTP work finishes on other threads.
 * offMain builds on that to run suspend code on Dispatchers.IO while the looper it posts to keeps
 * running. Tests call logIn before launchMain, so the activity starts with a logged-in user. The
 * extensions add an on-screen bounds check before a real touch on a Compose node.
 */
package com.galnevex.dalravex.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galnevex.dalravex.DaggerAppComponent
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.utils.ClickAction
import userdata.UserLocalDataSource
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Job tests start from the app as it starts itself: the DalraVexApplication of @Config, its DI graph, the
 * stand-in servers. This logs a user in through the app's own LoginRepository (SMS code from the stand-in).
 */
object AppSession {
    val app: DalraVexApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * Cast to the generated Dagger implementation so provider fields such as
     * loginRepositoryProvider can be reached directly.
     */
    val graph: DaggerAppComponent.AppComponentImpl get() = app.generatedComponent() as DaggerAppComponent.AppComponentImpl

    /** Runs the main looper for [millis] of clock time in small steps (posted work and delays run). */
    fun idle(millis: Long = 1_000) = repeat((millis / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Work runs off the main thread too (DataStore, HTTP): idle and wait in real time until [done] holds. */
    fun awaitUntil(what: String = "condition", timeoutMs: Long = 30_000, done: () -> Boolean) {
        // The deadline is in wall-clock time, not Robolectric's clock, since work off the main
        // thread runs in real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round runs two 50 ms looper steps (100 / 50), then checks the condition.
            idle(100)
            if (done()) return
            // Real sleep gives background threads time to make progress between rounds.
            Thread.sleep(20)
        }
        // error throws IllegalStateException with the label, so a failing test names what it was
        // waiting for.
        error("timed out waiting for $what")
    }

    /** Runs [block] off the main thread while the main looper keeps running (the app posts work to it). */
    fun <T> offMain(what: String, block: suspend () -> T): T {
        // The block runs on an IO thread so this thread stays free to pump the main looper while
        // the block waits on work posted there.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        awaitUntil(what, 30_000) { result.isCompleted }
        // The deferred has already completed, so runBlocking returns at once and rethrows any
        // exception the block threw.
        return runBlocking { result.await() }
    }

    /** Privacy agreed and a user logged in with phone [phone]; returns the user the server answered. */
    fun logIn(phone: String = "13800138000"): UserInfo = offMain("login") {
        // Starts the servers if not yet running; repeated calls return the same ApiServer.
        StandIns.start()
        app.dataStoreManager.putBoolean("privacy_agreed", true)
        val login = graph.loginRepositoryProvider.get() as LoginRepository
        // The code request must report success, or check fails the test with its message.
        check(login.requestVerificationCode(phone).first().getOrThrow().isSuccess()) { "no SMS code sent" }
        // The server's state is shared with its own threads, so it is read under its lock; codes
        // are keyed by the phone in the form the app sends it, and getValue throws when none was
        // stored.
        val code = synchronized(StandIns.api.state) { StandIns.api.state.smsCodes.getValue(sentPhone(phone)).first }
        // The smsId argument is empty; data!! fails the test if the response carries no user.
        val user = login.loginByPhone(phone, code, "").first().getOrThrow().data!!
        val local = graph.userLocalDataSourceProvider.get() as UserLocalDataSource
        // Login must also have reached the app's UserLocalDataSource, not just returned a user.
        check(local.loggedInFlow.value) { "not logged in" }
        user
    }

    /** The phone as the app sends it (String.encrypt()) and the stand-in keys its codes by. */
    fun sentPhone(phone: String): String = java.util.Base64.getEncoder().encodeToString(phone.toByteArray())

    /** The device has a network with internet access (Robolectric's default network has no capabilities). */
    fun online() {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        // Gives the current active network the INTERNET capability, so connectivity checks in the
        // app see it as online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Launches MainActivity as a launcher would, or with a deep link `xting://open/<path>`. */
    fun launchMain(deepLink: String? = null): ActivityScenario<MainActivity> {
        // The app's click debounce keeps the last click's uptime in a static, while Robolectric starts each
        // test's clock anew: a later test in the same JVM would have its taps dropped until its clock caught up.
        ClickAction::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -ClickAction.CLICK_INTERVAL_MS)
        val intent = Intent(app, MainActivity::class.java)
        // With a deep link the intent becomes ACTION_VIEW on that URI; without one it is a plain
        // explicit start of MainActivity.
        if (deepLink != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink))
        // idle() runs one second of looper time (20 steps of 50 ms) so the first screen is
        // composed before the scenario is returned.
        return ActivityScenario.launch<MainActivity>(intent).also { idle() }
    }
}

/** [AppSession.awaitUntil] with the compose tree brought up to date before each check. */
fun ComposeTestRule.awaitUi(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) =
    AppSession.awaitUntil(what, timeoutMs) { waitForIdle(); done() }

/**
 * A real tap (or [long] press) at the node's place on screen, as a finger would give it: fails while the node lies outside its
 * window (a semantics click action would reach it there too).
 */
fun SemanticsNodeInteraction.tapOnScreen(long: Boolean = false): SemanticsNodeInteraction {
    val node = fetchSemanticsNode()
    // The bounds are checked first, because performTouchInput would inject the gesture at
    // coordinates that may lie off the window.
    check(node.isOnScreen()) { "node at ${node.positionInRoot} (${node.size}) lies outside the window" }
    return performTouchInput { if (long) longClick() else click() }
}

/** The node lies whole within its window (its root), unclipped: a pager's page beside the shown one does not. */
fun SemanticsNode.isOnScreen(): Boolean {
    var root = this
    // Climbs to the root semantics node, whose size is the window's.
    while (root.parent != null) root = root.parent!!
    val at = positionInRoot
    // All four edges must lie inside: a node at x = 1080 and 1080 wide, in a root 1080 wide, ends
    // at 2160 > 1080, so it is not on screen.
    return at.x >= 0 && at.y >= 0 && at.x + size.width <= root.size.width && at.y + size.height <= root.size.height
}
