/*
 * Adds a vertical gap to a lazy list item, with the same sizing as GapItem.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 间距项
 */
@Composable
fun LazyItemScope.SpacerItem(isVisitorMode: Boolean) {
    // Visitors get 0 dp, everyone else 20 dp.
    Spacer(modifier = Modifier.height(if (isVisitorMode) 0.dp else 20.dp))
}
