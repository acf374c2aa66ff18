/*
 * Registers the identity-setting destination, which reads characterId from the route's query and
 * shows the screen with a callback that navigates up.
 */
package com.galnevex.dalravex.ui.identity

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.identitySettingNavGraph(
    navController: NavHostController
) {
    composable(
        route = "identitySetting?characterId={characterId}"
    ) { backStackEntry ->
        val characterId = backStackEntry.arguments?.getString("characterId")?.toLongOrNull() ?: return@composable
        IdentitySettingScreen(characterId, { navController.navigateUp() }, navController)
    }
}
