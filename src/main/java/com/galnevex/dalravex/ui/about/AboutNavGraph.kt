/*
 * Registers the About screen under the "about" route, and its back action pops the nav
 * controller's back stack.
 */
package com.galnevex.dalravex.ui.about

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.aboutNavGraph(
    navController: NavHostController
) {
    composable(route = "about") {
        AboutScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
