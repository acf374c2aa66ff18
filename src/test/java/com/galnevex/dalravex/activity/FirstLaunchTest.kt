/*
 * Checks the privacy dialog on a fresh start by launching LoginActivity twice through
 * ActivityScenario. On the first launch the test taps the disagree view and expects the activity
 * to finish. On the second it taps agree, then polls the app's DataStore until "privacy_agreed"
 * reads true. The dialog only appears after an off-main DataStore read, so awaitDialog alternates
 * advancing the Robolectric main looper with real sleeps. The first launch's dialog is kept so
 * that the second wait does not return it again.
 */
package com.galnevex.dalravex.activity

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.R
import com.galnevex.dalravex.start.StandIns
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The first launch shows the privacy dialog from the app's start; quitting leaves, agreeing is remembered. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class FirstLaunchTest {
    /**
     * StandIns.start runs once for the whole class, before the first test.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun servers() { StandIns.start() }
    }

    /**
     * Advances the paused main looper ten times by 100 ms, one simulated second in all, so that
     * posted and delayed main-thread work runs.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** The app reads its DataStore off the main thread: wait in real time for the next dialog to show. */
    private fun awaitDialog(previous: android.app.Dialog?): android.app.Dialog {
        // Gives up to 100 rounds of one simulated second plus 50 ms of real sleep, about five real
        // seconds, before failing with "no dialog".
        repeat(100) {
            idle()
            // The identity check (!==) skips the dialog passed in as previous, even if
            // getLatestDialog still returns it and it reports itself as showing.
            ShadowDialog.getLatestDialog()?.takeIf { it !== previous && it.isShowing }?.let { return it }
            Thread.sleep(50)
        }
        error("no dialog")
    }

    @Test
    fun privacyDialogQuitFinishesAndAgreeIsStored() {
        ActivityScenario.launch(LoginActivity::class.java).use { scenario ->
            val dialog = awaitDialog(null)
            var activity: LoginActivity? = null
            scenario.onActivity { activity = it }
            assertEquals("不同意并退出", dialog.findViewById<TextView>(R.id.tv_disagree)!!.text.toString())
            dialog.findViewById<TextView>(R.id.tv_disagree)!!.performClick()
            idle()
            // Either state passes, because the activity may or may not have gone through
            // destruction by the time the looper has idled.
            assertTrue(activity!!.isFinishing || activity!!.isDestroyed)
        }
        // Read after the first scenario has closed, so the second launch waits for a dialog other
        // than this one.
        val first = ShadowDialog.getLatestDialog()
        ActivityScenario.launch(LoginActivity::class.java).use {
            awaitDialog(first).findViewById<Button>(R.id.btn_agree)!!.performClick()
            idle()
            val app = ApplicationProvider.getApplicationContext<DalraVexApplication>()
            // Up to 100 polls, each idling the looper and reading the flow's first value within
            // 100 ms; a timeout yields null, which counts as not agreed, and any stops at the
            // first true.
            val agreed = (1..100).any {
                idle()
                runBlocking { withTimeoutOrNull(100) { app.dataStoreManager.getBoolean("privacy_agreed").first() } } == true
            }
            assertTrue(agreed)
        }
    }
}
