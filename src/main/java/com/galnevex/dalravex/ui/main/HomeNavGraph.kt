/*
 * Registers the home destination, whose route carries an optional tab index, and keeps a
 * caller-owned pager in step with it before drawing HomeScreen. Tabs can change in two ways.
 * HomeTabSwitch events scroll the pager directly from a remembered coroutine scope. The route
 * index drives two effects that share lastNavigatedTargetIndex and hasPerformedInitialScroll, so
 * each new index scrolls once.
 */
package com.galnevex.dalravex.ui.main

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.RouteEventHandler
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.launch

fun NavGraphBuilder.homeNavGraph(
    navController: NavHostController,
    pagerState: PagerState,
    homeScreenVisible: Boolean
) {
    composable(route = "home?index={index}") { backStackEntry ->
        val targetTabIndex = backStackEntry.arguments?.getString("index")?.toIntOrNull()
        LogModule.Route.debug("HomeScreen composable: targetTabIndex($targetTabIndex) currentPage(${pagerState.currentPage})")

        val scope = rememberCoroutineScope()
        RouteEventHandler { event ->
            when (event) {
                is AppEvent.HomeTabEvent.HomeTabSwitch -> {
                    scope.launch {
                        // Skips the animation when the pager already shows the target, for example
                        // target 1 while on page 1.
                        if (event.targetTabIndex != pagerState.currentPage) {
                            pagerState.animateScrollToPage(event.targetTabIndex)
                        }
                    }
                }
            }
        }

        // Seeded with the first route index so that the second effect ignores it on first
        // composition and the first effect does that scroll.
        var lastNavigatedTargetIndex by remember { mutableStateOf(targetTabIndex) }
        var hasPerformedInitialScroll by remember { mutableStateOf(false) }

        // Scrolls once to the tab requested by the route
        LaunchedEffect(pagerState.currentPage) {
            // Keyed on currentPage, so this check runs again after every page change until the
            // flag is set.
            if (!hasPerformedInitialScroll && targetTabIndex != null) {
                LogModule.Route.debug("HomeScreen LaunchedEffect: Performing initial scroll for targetTabIndex($targetTabIndex)")
                // The page changes halfway through the scroll and restarts this effect: a page reached
                // halfway is scrolled the rest of the way.
                if (targetTabIndex != pagerState.currentPage || pagerState.currentPageOffsetFraction != 0f) {
                    pagerState.animateScrollToPage(targetTabIndex)
                }
                hasPerformedInitialScroll = true
            }
        }

        // A new target index from the route allows another scroll
        LaunchedEffect(targetTabIndex) {
            // For example, if the route index goes from 0 to 2, then 2 differs from the last index
            // 0, so the flags reset and the pager scrolls to 2.
            if (targetTabIndex != null && targetTabIndex != lastNavigatedTargetIndex) {
                LogModule.Route.debug("HomeScreen LaunchedEffect: Detected new targetTabIndex($targetTabIndex)")
                hasPerformedInitialScroll = false
                lastNavigatedTargetIndex = targetTabIndex
                if (targetTabIndex != pagerState.currentPage) {
                    pagerState.animateScrollToPage(targetTabIndex)
                }
                hasPerformedInitialScroll = true
            }
        }

        HomeScreen(pagerState, homeScreenVisible, navController)
    }
}
