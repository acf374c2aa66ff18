/*
 * Adds a vertical gap to a lazy list item that collapses to nothing for visitors.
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
fun LazyItemScope.GapItem(isVisitorMode: Boolean) {
    // Visitor mode gives 0 dp; otherwise 20 dp.
    Spacer(modifier = Modifier.height(if (isVisitorMode) 0.dp else 20.dp))
}
