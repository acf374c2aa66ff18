/*
 * Registers the session manage destination, reads characterId and sessionId from the route's query
 * arguments, and passes them with the nav controller to SessionManageScreen.
 */
package com.galnevex.dalravex.ui.sessionmanage

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * 描述：会话管理页面的Compose Navigation路由配置
 */

/**
 * 添加会话管理页面路由的扩展函数
 * 路由路径：sessionManage?characterId={characterId}&sessionId={sessionId}
 */
fun NavGraphBuilder.sessionManageNavGraph(navController: NavHostController) {
    // 定义sessionManage页面路由及其参数
    val routeWithArgs = "sessionManage?characterId={characterId}&sessionId={sessionId}"

    composable(route = routeWithArgs) { backStackEntry ->
        // characterId 缺失或无法解析时取 0
        val arguments = backStackEntry.arguments
        val characterId = arguments?.getString("characterId")?.toLongOrNull() ?: 0L
        // Unlike characterId, sessionId is passed on as an unparsed string and stays null when the
        // route omits it.
        val sessionIdString = arguments?.getString("sessionId")

        SessionManageScreen(navController, characterId, sessionIdString)
    }
}
