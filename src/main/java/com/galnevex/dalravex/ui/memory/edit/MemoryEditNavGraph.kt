/*
 * Registers the memory edit destination and passes the sessionId route argument to
 * MemoryEditScreen; without that argument the destination draws nothing.
 */
package com.galnevex.dalravex.ui.memory.edit

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.memoryEditNavGraph(navController: NavController) {
    composable("memoryEdit?sessionId={sessionId}") {
        it.arguments?.getString("sessionId")?.let { sessionId ->
            MemoryEditScreen(navController, sessionId)
        }
    }
}
