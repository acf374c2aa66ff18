package com.galnevex.dalravex.ui.main.discover

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import com.galnevex.dalravex.start.AppSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Discover tab shows the stand-in's hot feed and weekly ranking, opens a character; youth mode blocks banners. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class DiscoverJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun hotFeedRankingCharacterAndBannerInYouthMode() {
        AppSession.logIn()
        AppSession.launchMain().use { scenario ->
            compose.onNodeWithText("发现", useUnmergedTree = true).performClick()
            // Hot feed: seed characters, most chatted first, as "name | intro" cards.
            AppSession.awaitUntil("hot feed") { has { compose.onNodeWithText("阿橘 | 会说话的书店猫", useUnmergedTree = true).assertExists() } }
            compose.onNodeWithText("林雾 | 灯塔守夜人，温柔又有点倔强", useUnmergedTree = true).assertExists()
            // a tag chip is 16 dp high and as wide as its word: the word is not squeezed into a 16 dp square (there it shows "…")
            val layouts = mutableListOf<TextLayoutResult>()
            compose.onAllNodesWithText("治愈", useUnmergedTree = true).onFirst().performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            assertTrue(layouts.single().layoutInput.constraints.maxWidth > 16 * AppSession.app.resources.displayMetrics.density)

            compose.onNodeWithContentDescription("周榜").performClick()
            AppSession.awaitUntil("weekly ranking") { has { compose.onNodeWithContentDescription("TOP 1", useUnmergedTree = true).assertExists() } }
            compose.onNodeWithText("阿橘", useUnmergedTree = true).assertExists()
            compose.onNodeWithContentDescription("热门").performClick()
            AppSession.idle()

            // A character opens its card route.
            compose.onNodeWithText("林雾 | 灯塔守夜人，温柔又有点倔强", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("role card route") { route(scenario)?.startsWith("roleInfoCard") == true }
            scenario.onActivity { assertEquals("20001", it.navController.currentBackStackEntry?.arguments?.getString("characterId")) }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            AppSession.idle()

            // In youth mode a banner tap shows the toast and stays on the home route.
            runBlocking { (AppSession.graph.youthModeUseCaseProvider.get() as SettingUseCase).setNotificationEnabled(true) }
            compose.onAllNodes(hasClickAction() and noLabel, useUnmergedTree = false).onFirst().performClick()
            AppSession.awaitUntil("youth mode toast") { ShadowToast.getTextOfLatestToast() == "青少年模式下不可点击轮播图" }
            assertEquals("home?index={index}", route(scenario))
        }
    }

    /** The banner page: clickable, with neither text nor description (cards, tabs and icons carry one). */
    private val noLabel = SemanticsMatcher("no text or description") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    private fun route(scenario: ActivityScenario<MainActivity>): String? {
        var route: String? = null
        scenario.onActivity { route = it.getCurrentPage() }
        return route
    }

    private fun has(check: () -> Unit) = runCatching(check).isSuccess
}
