/*
 * Registers the memory management destination on a NavGraphBuilder under a route with a sessionId
 * query argument, and shows MemoryManageScreen for that session with the shared NavController.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

// ─────────────────────────────────────────────
// Navigation Entry Point
// ─────────────────────────────────────────────

/**
 * 在宿主 NavHost 中注册此子图：
 *
 * ```kotlin
 * memoryManageNavGraph(navController)
 * ```
 */
fun NavGraphBuilder.memoryManageNavGraph(navController: NavController) {
    composable(
        route = "memoryManage?sessionId={sessionId}"
    ) { backStackEntry ->
        val sessionId = backStackEntry.arguments?.getString("sessionId") ?: return@composable
        MemoryManageScreen(
            navController = navController,
            sessionId = sessionId,
        )
    }
}
