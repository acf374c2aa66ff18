/*
 * Builds the app's root screen as one Box: a NavHost that registers every feature route and starts
 * on the home route, with the navigation bar and a debug overlay layered above it. The current
 * back stack entry decides whether the home bar is shown. The same pager state goes to the home
 * graph and to the bar, so tapping a tab scrolls the pager and swiping the pager moves the bar's
 * selection. The view model's state is used only for the overlay's visibility.
 */
package com.galnevex.dalravex.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import app.nav.NavTabs
import com.galnevex.dalravex.ui.about.aboutNavGraph
import com.galnevex.dalravex.ui.altarex.llmModelNavGraph
import com.galnevex.dalravex.ui.components.media.videoPlayerNavGraph
import com.galnevex.dalravex.ui.debug.debugNavGraph
import com.galnevex.dalravex.ui.identity.identitySettingNavGraph
import com.galnevex.dalravex.ui.main.contract.MainViewModel
import com.galnevex.dalravex.ui.main.message.chatNavGraph
import com.galnevex.dalravex.ui.main.mine.mineStandaloneNavGraph
import com.galnevex.dalravex.ui.memory.detail.memoryDetailNavGraph
import com.galnevex.dalravex.ui.memory.edit.memoryEditNavGraph
import com.galnevex.dalravex.ui.memory.manage.memoryManageNavGraph
import com.galnevex.dalravex.ui.navbar.components.AdaptiveNavBar
import com.galnevex.dalravex.ui.notice.systemNoticeNavGraph
import com.galnevex.dalravex.ui.profile.profileEditNavGraph
import com.galnevex.dalravex.ui.roleinfo.registerRoleInfoCardRoute
import com.galnevex.dalravex.ui.search.addSearchGraph
import com.galnevex.dalravex.ui.sessionmanage.sessionManageNavGraph
import com.galnevex.dalravex.ui.setting.settingNavGraph
import com.galnevex.dalravex.ui.setting.youth.youthModeNavGraph
import com.galnevex.dalravex.ui.shell.shellPurchaseNavGraph
import com.galnevex.dalravex.ui.trade.tradeNavGraph
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch

/**
 * 主界面：应用的 NavHost（首页 + 各功能页面路由）、首页的导航栏和全局调试浮层
 */
@Composable
fun MainScreen(
    windowSizeClass: WindowSizeClass,
    navController: NavHostController,
    model: MainViewModel = hiltViewModel()
) {
    val state by model.state.collectAsStateWithLifecycle()
    val tabs = NavTabs.tabs
    // 首页的 Tab 页（消息 / 发现 / 我的），页数与导航栏的 Tab 数相同
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // The HazeState is remembered across recompositions and handed to the bar.
    val hazeState = remember { HazeState() }
    val scope = rememberCoroutineScope()
    // Reading the back stack entry as state recomposes this screen after every navigation, which
    // recomputes homeScreenVisible.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // 当前在首页（"home?index={index}"）时显示导航栏
    val homeScreenVisible = backStackEntry?.destination?.route?.startsWith("home") == true

    // Box children draw in order, so the bar and the overlay paint over the NavHost.
    Box(modifier = Modifier.fillMaxSize()) {
        NavHost(
            navController = navController,
            startDestination = "home?index={index}",
            modifier = Modifier.fillMaxSize()
        ) {
            // The home graph gets the same pagerState that the bar reads, plus the visibility
            // flag.
            homeNavGraph(navController, pagerState, homeScreenVisible)
            chatNavGraph(navController)
            mineStandaloneNavGraph(navController)
            registerRoleInfoCardRoute(navController)
            addSearchGraph(navController)
            sessionManageNavGraph(navController)
            systemNoticeNavGraph(navController)
            memoryManageNavGraph(navController)
            memoryDetailNavGraph(navController)
            memoryEditNavGraph(navController)
            identitySettingNavGraph(navController)
            llmModelNavGraph(navController)
            profileEditNavGraph(navController)
            settingNavGraph(navController)
            youthModeNavGraph(navController)
            aboutNavGraph(navController)
            debugNavGraph(navController)
            shellPurchaseNavGraph(navController)
            tradeNavGraph(navController)
            videoPlayerNavGraph(navController)
        }

        // On any non-home route the bar leaves composition instead of being hidden. Routes are
        // matched by prefix, so any route pattern starting with "home" also shows it. A tapped
        // route that is not in tabs gives index -1 and does nothing, and a page index past the end
        // of tabs gives a null currentRoute.
        if (homeScreenVisible) {
            // The bar gets the tab route of the pager page ("message" / "discover" / "mine"), and a
            // tab tap scrolls the pager to that tab.
            AdaptiveNavBar(
                windowSizeClass = windowSizeClass,
                currentRoute = tabs.getOrNull(pagerState.currentPage)?.route,
                onNavigate = { route ->
                    val index = tabs.indexOfFirst { it.route == route }
                    if (index >= 0) scope.launch { pagerState.animateScrollToPage(index) }
                },
                items = tabs,
                hazeState = hazeState,
                modifier = Modifier.align(Alignment.BottomStart)
            )
        }

        // 全局调试浮层
        AnimatedVisibility(
            visible = state.showGlobalDebugPanel,
            content = MainScreenLambdas.overlayContent
        )
    }
}
