/*
 * Registers the "shellPurchase" route, showing ShellPurchaseScreen with the host's controller so
 * the screen can navigate onward.
 */
package com.galnevex.dalravex.ui.shell

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.shellPurchaseNavGraph(navController: NavHostController) {
    composable("shellPurchase") {
        ShellPurchaseScreen(navController = navController)
    }
}
