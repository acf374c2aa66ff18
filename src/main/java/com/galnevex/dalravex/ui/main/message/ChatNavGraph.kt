/*
 * Registers the chat destination, reading the session id, character id and new-session flag from
 * the route's query arguments and passing them to ChatScreen, whose back action pops the stack.
 */
package com.galnevex.dalravex.ui.main.message

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galnevex.dalravex.ui.main.message.screens.ChatScreen

/**
 * 聊天页面导航入口
 */
fun NavGraphBuilder.chatNavGraph(navController: NavHostController) {
    composable(
        route = "chat?sessionId={sessionId}&characterId={characterId}&newSession={newSession}"
    ) { backStackEntry ->
        val sessionId = backStackEntry.arguments?.getString("sessionId")
        // Without a sessionId the destination composes nothing.
        if (sessionId != null) {
            // A missing or non-numeric characterId falls back to 0L, so "abc" gives 0.
            val characterId = backStackEntry.arguments?.getString("characterId")?.toLongOrNull() ?: 0L
            // Only "true", in any letter case, gives true, and every other value gives false.
            val isNewSession = backStackEntry.arguments?.getString("newSession")?.toBoolean() ?: false
            ChatScreen(
                true,
                sessionId = sessionId,
                isFromHistoryList = isNewSession,
                onBackClick = { navController.popBackStack() },
                conversationId = characterId,
                navController = navController
            )
        }
    }
}
