/*
 * Draws a two-tab discover screen where the selected tab is held in view-model state and kept in
 * step with a horizontal pager in both directions. DiscoverScreen passes model to MviScreen, which
 * hands the content lambda the current state and a sendIntent callback, and sends one-off effects
 * to a toast, route navigation or deep-link routing. Tab taps, pager swipes, refreshes, item
 * clicks and banner clicks all become DiscoverIntent values. The recommend page reads a paging
 * flow, while the weekly page reads its list, loading flag and error flag straight from state.
 * CustomTabItem draws each header tab as an icon that swaps on selection.
 */
package com.galnevex.dalravex.ui.main.discover

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import app.deeplink.DeepLinkRouter
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.RawIds
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.components.media.VideoBackgroundPlayer
import com.galnevex.dalravex.ui.main.discover.components.RecommendPage
import com.galnevex.dalravex.ui.main.discover.components.WeeklyPage

/**
 * DiscoverScreen — 发现页面 (MVI)
 *
 * 架构:
 *   DiscoverIntent (用户意图)
 *     → DiscoverViewModel
 *       → DiscoverState
 *         → DiscoverScreen (Compose UI)
 *
 * - Tab 切换: 热门 / 周榜
 * - 搜索按钮
 */
@Composable
fun DiscoverScreen(
    navController: NavHostController,
    model: DiscoverViewModel = hiltViewModel(),
) {
    // The context is read here during composition because the effect callback below needs it to
    // show a Toast.
    val context = LocalContext.current
    // Tab 配置
    val tabCount = 2
    val pagerState = rememberPagerState(
        initialPage = 0,
        pageCount = { tabCount }
    )

    // LocalInspectionMode is true in previews, so system bar icon colouring is applied only on a
    // real device.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(dark = true)
    }

    // Each effect maps to exactly one action: ShowToast shows a short toast, the two Navigate
    // effects push a Route, and NavigateByUri goes through DeepLinkRouter.
    com.galnevex.dalravex.architecture.compose.MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is DiscoverEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                is DiscoverEffect.NavigateToRoleInfoCard -> navigateTo(navController, Route.RoleInfoCard(effect.characterId, effect.characterUrl, true, null))
                is DiscoverEffect.NavigateToSearch -> navigateTo(navController, Route.Search)
                is DiscoverEffect.NavigateByUri -> DeepLinkRouter.navigateByUri(navController, effect.uri)
            }
        },
    ) { state, sendIntent ->
        // Paging 3 实例化
        val recommendPagingItems = state.recommendPagingData.collectAsLazyPagingItems()

        // 监听 State -> 驱动 Pager 滚动
        LaunchedEffect(state.selectedTabIndex) {
            // This guard stops a loop. After a swipe the pager is already on the new page when
            // state catches up, so no second animation starts.
            if (pagerState.currentPage != state.selectedTabIndex) {
                pagerState.animateScrollToPage(state.selectedTabIndex)
            }
        }

        // 监听 Pager -> 触发意图更新 State (处理用户左右滑动)
        LaunchedEffect(pagerState.currentPage) {
            // On a swipe from page 0 to 1, currentPage becomes 1 while selectedTabIndex is still
            // 0, so SelectTab(1) is sent. Once state reports 1, both effects find the values equal
            // and do nothing.
            if (state.selectedTabIndex != pagerState.currentPage) {
                sendIntent(DiscoverIntent.SelectTab(pagerState.currentPage))
            }
        }

        // Box children draw in order, so the painted background drawable lies under the full-size
        // video, and the Column is drawn on top of both.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .paint(painterResource(id = AppResources.bg_discover_screen), contentScale = ContentScale.FillBounds),
            contentAlignment = Alignment.TopStart
        ) {
            // The video fills the whole screen behind the header and pager.
            VideoBackgroundPlayer(resId = RawIds.anim_page_bg, modifier = Modifier.fillMaxSize())

        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 顶部 Header + Tab
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(start = 16.dp, top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(), end = 0.dp, bottom = 8.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The two tabs split 150dp equally through weight, giving each about 75dp to hold
                // its 67dp-wide icon.
                Row(modifier = Modifier.width(150.dp).fillMaxHeight(), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                    // Tab selection is read only from state, so a tap shows as selected once the
                    // view model handles SelectTab.
                    CustomTabItem("热门", AppResources.ic_title_recommend_selected, AppResources.ic_title_recommend_unselected, isSelected = state.selectedTabIndex == 0, onClick = { sendIntent(DiscoverIntent.SelectTab(0)) }, modifier = Modifier.weight(1f))
                    CustomTabItem("周榜", AppResources.ic_title_weekly_selected, AppResources.ic_title_weekly_unselected, isSelected = state.selectedTabIndex == 1, onClick = { sendIntent(DiscoverIntent.SelectTab(1)) }, modifier = Modifier.weight(1f))
                }
                // The weighted Spacer takes all leftover width, pushing the search icon to the
                // row's end.
                Spacer(modifier = Modifier.weight(1f))
                // Padding comes after size, so the 16dp end and 11dp bottom insets sit inside the
                // 40x35dp box and shrink the drawn icon. The click area, set first, still covers
                // the whole box.
                Image(painter = painterResource(id = AppResources.ic_discover_search), contentDescription = "搜索", modifier = Modifier
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { sendIntent(DiscoverIntent.OpenSearch) }
                    .size(width = 40.dp, height = 35.dp).padding(end = 16.dp, bottom = 11.dp))
            }

            // The pager fills whatever height is left below the 100dp header row.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                when (page) {
                    // Page 0 uses the paging items collected above, and pull-to-refresh sends
                    // Refresh rather than reloading the items directly.
                    0 -> RecommendPage(
                        pagingItems = recommendPagingItems,
                        modifier = Modifier,
                        onRefresh = { sendIntent(DiscoverIntent.Refresh) },
                        onItemClick = { item -> sendIntent(DiscoverIntent.ItemClick(item)) },
                        onBannerClick = { url -> sendIntent(DiscoverIntent.CarouselClick(url)) }
                    )
                    // Page 1 is driven by plain state fields, and its refresh sends LoadWeekly so
                    // the view model updates weeklyItems, isWeeklyLoading and weeklyLoadError.
                    1 -> WeeklyPage(
                        items = state.weeklyItems,
                        isRefreshing = state.isWeeklyLoading,
                        onRefresh = { sendIntent(DiscoverIntent.LoadWeekly) },
                        onItemClick = { item -> sendIntent(DiscoverIntent.ItemClick(item)) },
                        modifier = Modifier,
                        hasError = state.weeklyLoadError,
                    )
                }
            }
            }
        }
    }
}

// 自定义 Tab
@Composable
private fun CustomTabItem(text: String, selectedIconRes: Int, unselectedIconRes: Int, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // With indication set to null no ripple is shown, so selection is shown only by the icon swap.
    // The text is used only as the content description.
    Box(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ) { onClick() },
        contentAlignment = Alignment.BottomStart
    ) {
        Image(
            painter = painterResource(id = if (isSelected) selectedIconRes else unselectedIconRes),
            contentDescription = text,
            modifier = Modifier.size(width = 67.dp, height = 53.dp),
            contentScale = ContentScale.Fit
        )
    }
}
