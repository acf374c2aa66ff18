package com.galnevex.dalravex.ui.trade

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The transactions screen (from the shell screen's "我的明细"), gains and spendings in two tabs. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class TradeJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Searches the unmerged tree so that text in child nodes is found, and returns true when one
     * or more nodes match.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = AppSession.awaitUntil(text) { shown(text) }

    @Test
    fun transactionsListGainsAndSpendingsInTwoTabs() {
        val user = AppSession.logIn()
        val state = StandIns.api.state
        // the user has chatted: the stand-in charges shells as it does for a chat reply
        synchronized(state) { check(state.charge(state.users.getValue(user.userId), 5, "聊天")) }
        // Read under the same lock as the charge; with a reward of 100 the row must show "+100".
        val reward = synchronized(state) { state.conf("registrationReward").asLong }
        AppSession.launchMain("xting://open/shellPurchase").use {
            await("我的明细")
            compose.onNodeWithText("我的明细", useUnmergedTree = true).performClick()
            await("获得记录")
            await("注册奖励")
            await("+$reward")
            assertFalse(shown("聊天"))
            compose.onNodeWithText("消耗记录", useUnmergedTree = true).performClick()
            await("聊天")
            await("-5")
            assertFalse(shown("注册奖励"))
        }
    }
}
