/*
 * Registers the role info card destination. Its four query arguments are read as strings from the
 * back-stack entry, parsed into an id, a flag, a colour and a URL, and passed to
 * RoleInfoCardScreen. The screen's back action pops the controller's back stack.
 */
package com.galnevex.dalravex.ui.roleinfo

import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * 角色信息卡模块导航组装入口。
 */
fun NavGraphBuilder.registerRoleInfoCardRoute(
    navController: NavHostController
) {
    // If characterId is missing or not a number, the lambda returns before composing anything.
    composable(
        route = "roleInfoCard?characterId={characterId}&showStartChat={showStartChat}&dominantColor={dominantColor}&extra_url={extra_url}"
    ) { entry ->
        // 角色信息卡入口参数只保留模块自身需要的核心上下文。
        val characterId = entry.arguments?.getString("characterId")?.toLongOrNull()
            ?: return@composable
        // toBoolean is true only for "true", ignoring case; a missing argument stays null.
        val showStartChatRaw = entry.arguments?.getString("showStartChat")
            ?.toBoolean()

        val showStartChat = showStartChatRaw == true
        val dominantColorHex = entry.arguments?.getString("dominantColor")
        // The colour argument must be an unsigned decimal string, which becomes the packed value
        // behind Color(ULong). A missing or unparsable value gives null.
        val dominantColor = dominantColorHex?.toULongOrNull()?.let { Color(it) }
        val characterUrl = entry.arguments?.getString("extra_url")

        RoleInfoCardScreen(
            roleId = characterId,
            cardName = characterUrl,
            initialColor = dominantColor,
            hasChat = showStartChat,
            onBackClick = { navController.popBackStack() },
            navController = navController
        )
    }
}
