/*
 * Adds a route that shows MineScreen in visitor mode for the author id passed as an optional query
 * argument.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.mineStandaloneNavGraph(
    navController: NavHostController
) {
    composable(
        route = "mineStandalone?authorUid={authorUid}"
    ) { backStackEntry ->
        val authorUid = backStackEntry.arguments?.getString("authorUid")?.toLongOrNull() ?: 0L
        MineScreen(
            navController = navController,
            isVisitor = true,
            characterId = authorUid
        )
    }
}
