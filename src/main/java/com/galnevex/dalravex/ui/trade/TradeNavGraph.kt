package com.galnevex.dalravex.ui.trade

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Registers the tradeDetail route, showing TradeDetailScreen whose back action pops the navigation
 * back stack.
 */
fun NavGraphBuilder.tradeNavGraph(navController: NavHostController) {
    composable("tradeDetail") {
        TradeDetailScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
