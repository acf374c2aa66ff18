/*
 * Registers the LLM model screen route. It reads a required sessionId and an optional
 * hasActiveChat flag from the query string and passes both to AltaRexModelScreen.
 */
package com.galnevex.dalravex.ui.altarex

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * 添加LLM模型管理相关导航路由
 */
fun NavGraphBuilder.llmModelNavGraph(navController: NavHostController) {
    // LLM模型管理页面
    composable(
        route ="llmModel?sessionId={sessionId}&hasActiveChat={hasActiveChat}",
        arguments = listOf(
            navArgument("sessionId") { type = NavType.StringType },
            navArgument("hasActiveChat") { type = NavType.BoolType; defaultValue=false },
        )
    ) {
        // With no sessionId, the lambda returns early and the destination shows nothing.
        val sessionId = it.arguments?.getString("sessionId") ?: return@composable
        // The navArgument default already gives false, so the elvis only covers a null arguments
        // bundle.
        val hasActiveChat = it.arguments?.getBoolean("hasActiveChat") ?: false
        AltaRexModelScreen(navController, sessionId,hasActiveChat)
    }
}
