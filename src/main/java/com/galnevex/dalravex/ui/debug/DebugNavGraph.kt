/*
 * Registers the "debug" destination, wiring DebugScreen's back action to navigateUp and its
 * video-detail action to the VideoPlayer route.
 */
package com.galnevex.dalravex.ui.debug

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.deeplink.Route
import app.deeplink.navigateTo

/**
 * 调试模块导航图
 */
fun NavGraphBuilder.debugNavGraph(
    navController: NavHostController
) {

    // Other screens reach this destination only by this literal route string.
    composable("debug") {
        DebugScreen(
            onBackClick = {
                navController.navigateUp()
            },
            onClickedVideoDetail = {
                navigateTo(navController, Route.VideoPlayer)
            }
        )
    }
}
