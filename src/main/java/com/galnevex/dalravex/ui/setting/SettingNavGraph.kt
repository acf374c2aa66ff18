/*
 * Registers the "setting" destination, whose screen gets the nav controller and a back callback
 * that pops the back stack.
 */
package com.galnevex.dalravex.ui.setting

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * 描述：设置页面的Compose Navigation路由配置
 */

/**
 * 添加设置页面路由的扩展函数
 */
fun NavGraphBuilder.settingNavGraph(navController: NavHostController) {
    composable("setting") {
        SettingScreen(
            onBack = { navController.popBackStack() },
            navController = navController,
        )
    }
}
