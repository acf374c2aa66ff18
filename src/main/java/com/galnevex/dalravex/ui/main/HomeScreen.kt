/*
 * Shows the home tabs as a full-screen horizontal pager driven by the given PagerState, with page
 * 0 for messages, 1 for discover and 2 for mine.
 */
package com.galnevex.dalravex.ui.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.galnevex.dalravex.ui.main.discover.DiscoverScreen
import com.galnevex.dalravex.ui.main.message.MessageScreen
import com.galnevex.dalravex.ui.main.mine.MineScreen

@Composable
fun HomeScreen(pagerState: PagerState, visible: Boolean, controller: NavHostController = rememberNavController()) {
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize()
    ) { page ->
        when(page){
            // Only the message tab receives the visibility flag, and a page index outside 0 to 2
            // composes nothing.
            0-> MessageScreen(
                visible = visible, navController = controller
            )
            1-> DiscoverScreen(controller)
            2-> MineScreen(controller)
        }
    }
}
