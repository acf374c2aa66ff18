/*
 * Logs in, opens MainActivity, navigates its nav controller to Route.Debug, and checks that the
 * switch labels are shown. The environment and panel flags are read from DebugManager before the
 * first and fourth toggleable nodes are tapped. The test then waits until both flags differ from
 * those values, so it passes whichever value each flag starts from.
 */
package com.galnevex.dalravex.ui.debug

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.start.AppSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The debug screen shows the environment and flags and switches them (stored by DebugManager). */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class DebugJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun debugScreenSwitchesEnvironmentAndPanelFlag() {
        AppSession.logIn()
        // Taken from the app graph's provider so the stored flags can be read directly rather than
        // from the screen.
        val debug = AppSession.graph.debugManagerProvider.get() as DebugManager
        AppSession.launchMain().use { scenario ->
            // The release build adds no settings entry for it: opened the way the settings screen opens it.
            scenario.onActivity { navigateTo(it.navController, Route.Debug) }
            AppSession.awaitUntil("debug screen") { compose.onAllNodesWithText("使用测试环境", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            listOf("手动触发崩溃", "强制使用本地流式传输配置", "开启全局 Debug 面板").forEach { compose.onNodeWithText(it, useUnmergedTree = true).assertExists() }
            val env = debug.isDebugEnvironment()
            val panel = debug.isShowGlobalDebugPanel()
            // Indices 0 and 3 count toggleable nodes in composition order and stand for the
            // environment switch and the panel switch; moving or adding a switch above them
            // changes which flags get toggled.
            compose.onAllNodes(isToggleable())[0].performClick()
            compose.onAllNodes(isToggleable())[3].performClick()
            AppSession.awaitUntil("flags stored") { debug.isDebugEnvironment() != env && debug.isShowGlobalDebugPanel() != panel }
        }
    }
}
