/*
 * Registers the search screen under the route "search". Back navigates up, and the third callback
 * is empty.
 */
package com.galnevex.dalravex.ui.search

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.addSearchGraph(
    navController: NavHostController
) {
    composable("search") {
        SearchScreen(
            navController,
            { navController.navigateUp() },
            { }
        )
    }
}
