/*
 * Places the banner carousel inside a lazy list item, inset 16 dp on both sides.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 大图轮播
 */
@Composable
fun LazyItemScope.UserDescriptionItem(state: MineState) {
    Box(modifier = Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        // When userInfo is null the carousel receives null banners rather than an empty list.
        MineBannerCarousel(
            banners = state.userInfo?.bannerInfoVoList
        )
    }
}
