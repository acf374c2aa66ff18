/*
 * Registers the "videoPlayer" route, showing VideoPlayerScreen, whose back action calls navigateUp
 * on the given controller.
 */
package com.galnevex.dalravex.ui.components.media

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.videoPlayerNavGraph(navController: NavHostController) {
    composable("videoPlayer") {
        VideoPlayerScreen(
            onBackClick = { navController.navigateUp() }
        )
    }
}
