/*
 * Registers the youth mode screen and a password screen on the navigation graph. A missing mode
 * argument falls back to enable. Back pops one entry, while a successful password pops back to the
 * setting destination and keeps it on the stack.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Youth Mode Navigation Graph
 */
fun NavGraphBuilder.youthModeNavGraph(
    navController: NavHostController
) {
    // Main Youth Mode screen
    composable("youthMode") {
        YouthModeScreen(
            onBack = { navController.popBackStack() },
            navController = navController
        )
    }

    // Password input screen - unified handling for enable/disable modes
    composable("youthModePassword?mode={mode}") { backStackEntry ->
        val mode = backStackEntry.arguments?.getString("mode") ?: "enable"
        // Only the exact value disable tells the password screen that youth mode is currently on.
        val isDisabling = mode == "disable"
        
        YouthModePasswordScreen(
            onBack = { navController.popBackStack() },
            onSuccess = {
                navController.popBackStack("setting", inclusive = false)
            },
            youthModeEnabled = isDisabling
        )
    }

}
