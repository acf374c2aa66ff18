/*
 * Registers the system notice destination: it reads sessionId from the route's query string and
 * shows SystemNoticeScreen only when that value is present, with back popping the stack.
 */
package com.galnevex.dalravex.ui.notice

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.systemNoticeNavGraph(navController: NavHostController) {
    composable(
        route = "systemNotice?sessionId={sessionId}",
        arguments = emptyList()
    ) { backStackEntry ->
        val arguments = backStackEntry.arguments
        // No typed arguments are declared, so the value is read as a plain string, and a missing
        // sessionId leaves the destination empty.
        val sessionId = arguments?.getString("sessionId")
        if (sessionId != null) {
            val onBackClick = remember<() -> Unit>(navController) {
                { navController.popBackStack() }
            }
            SystemNoticeScreen(
                sessionId = sessionId,
                onBackClick = onBackClick,
                controller = navController
            )
        }
    }
}
