/*
 * Opens two MainActivity routes and inspects the media3 PlayerView instances in the activity's
 * view tree. playerViews does a depth-first search down from the window's decor view. The video
 * route must hold at least one player, each loaded with the same URL at volume 1. The discover
 * route's players must all be at volume 0.
 */
package com.galnevex.dalravex.ui.components.media

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The video route plays its videos in media3 players; page background videos play muted. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class VideoPlayerJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A PlayerView is returned on its own without searching inside it, a ViewGroup yields its
     * children's results in child order, and any other view yields an empty list.
     */
    private fun playerViews(view: View): List<PlayerView> =
        (view as? PlayerView)?.let { listOf(it) } ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { playerViews(g.getChildAt(it)) } }.orEmpty()

    private fun playerViews(activity: Activity) = playerViews(activity.window.decorView)

    @Test
    fun videoRouteOpensWithPlayers() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/videoPlayer").use { scenario ->
            AppSession.awaitUntil("video page") { compose.onAllNodesWithText("视频播放", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            // single fails unless exactly one node carries this title.
            compose.onAllNodesWithText("标准MP4视频", useUnmergedTree = true).fetchSemanticsNodes().single()
            scenario.onActivity { activity ->
                val players = playerViews(activity).map { it.player!! }
                assertTrue("players: ${players.size}", players.isNotEmpty())
                players.forEach {
                    assertEquals("http://vjs.zencdn.net/v/oceans.mp4", it.currentMediaItem!!.localConfiguration!!.uri.toString())
                    assertEquals(1f, it.volume)
                }
            }
        }
    }

    @Test
    fun pageBackgroundVideoPlaysMuted() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/discover").use { scenario ->
            AppSession.awaitUntil("background video") { var n = 0; scenario.onActivity { n = playerViews(it).size }; n > 0 }
            scenario.onActivity { activity -> playerViews(activity).forEach { assertEquals(0f, it.player!!.volume) } }
        }
    }
}
