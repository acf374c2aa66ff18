/*
 * Tests DiscoverViewModel without any UI, giving it fakes for its repository and its youth-mode
 * use case. An intent goes in through postAction, the main looper is idled so that the work it
 * posted runs, and then the test either reads state.value or collects the first effect.
 * FakeRepository gives an empty paging flow and a fixed weekly list, and FakeYouthMode answers
 * every read from one flag.
 */
package com.galnevex.dalravex.ui.main.discover

import android.os.Looper
import androidx.paging.PagingData
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.discover.repository.DiscoverRepository
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DiscoverViewModelTest {

    /**
     * The test expects this string id "42" to come back as 42L in the role card effect, with the
     * second field passed along unchanged as the image.
     */
    private val weekly = DiscoverItem.ContentItem("42", "https://img.example/42.png", "角色", "简介", listOf("tag"), "作者", 7)

    /**
     * load gives an empty PagingData, so only the weekly list feeds the state under test.
     */
    private class FakeRepository(private val weekly: List<DiscoverItem>) : DiscoverRepository {
        override fun load(): Flow<PagingData<DiscoverItem>> = flowOf(PagingData.empty())
        override suspend fun getWeeklyChoices(): List<DiscoverItem> = weekly
        override fun refresh() {}
    }

    /**
     * Every read returns the constructor flag and every write does nothing, so the mode cannot
     * change during a test.
     */
    private class FakeYouthMode(private val enabled: Boolean) : SettingUseCase {
        override fun observeSettings(): Flow<Boolean> = flowOf(enabled)
        override fun observeCacheSize(): Flow<String> = flowOf(if (enabled) "已开启" else "未开启")
        override suspend fun loadSettings(): Boolean = enabled
        override suspend fun setTheme(password: String) {}
        override suspend fun setLanguage(password: String): Boolean = false
        override suspend fun setNotificationEnabled(enabled: Boolean) {}
        override suspend fun clearCache(): String = if (enabled) "已开启" else "未开启"
    }

    /**
     * Posting first and then idling the main looper lets the view model reach its effect before
     * collection starts. withTimeout fails after 1 000 ms instead of hanging when no effect comes.
     */
    private fun DiscoverViewModel.nextEffect(intent: DiscoverIntent): DiscoverEffect {
        postAction(intent)
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { withTimeout(1_000) { effects.first() } }
    }

    @Test
    fun bannerLinkIsBlockedInYouthModeAndOpenedOtherwise() {
        val link = "xting://open/search"
        // With the flag on, the same click gives a toast and never the navigation effect; with it
        // off, the link is passed through unchanged.
        val blocked = DiscoverViewModel(FakeRepository(emptyList()), FakeYouthMode(true))
        assertEquals(DiscoverEffect.ShowToast("青少年模式下不可点击轮播图"), blocked.nextEffect(DiscoverIntent.CarouselClick(link)))

        val open = DiscoverViewModel(FakeRepository(emptyList()), FakeYouthMode(false))
        assertEquals(DiscoverEffect.NavigateByUri(link), open.nextEffect(DiscoverIntent.CarouselClick(link)))
    }

    @Test
    fun weeklyTabLoadsRankingAndItemOpensRoleCard() {
        val model = DiscoverViewModel(FakeRepository(listOf(weekly)), FakeYouthMode(false))
        // Tab index 1 is the weekly tab. After the idle, weeklyItems holds the repository's list
        // and the loading flag is false again.
        model.postAction(DiscoverIntent.SelectTab(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<DiscoverItem>(weekly), model.state.value.weeklyItems)
        assertEquals(false, model.state.value.isWeeklyLoading)

        assertEquals(
            DiscoverEffect.NavigateToRoleInfoCard(42L, "https://img.example/42.png"),
            model.nextEffect(DiscoverIntent.ItemClick(weekly))
        )
    }
}
