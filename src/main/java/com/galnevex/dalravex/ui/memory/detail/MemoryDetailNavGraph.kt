/*
 * Registers the memory detail destination, reading sessionId as a string and memoryId as a Long
 * from the route; if either is absent or memoryId isn't numeric, the destination shows nothing.
 */
package com.galnevex.dalravex.ui.memory.detail

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.memoryDetailNavGraph(navController: NavController) {
    composable("memoryDetail?sessionId={sessionId}&memoryId={memoryId}") {
        it.arguments?.getString("sessionId")?.let { sessionId ->
            it.arguments?.getString("memoryId")?.toLongOrNull()?.let { memoryId ->
                MemoryDetailScreen(navController, sessionId, memoryId)
            }
        }
    }
}
