/*
 * Draws a grey dashed horizontal rule as a lazy list item. The rule is inset 14 dp on each side
 * and is 1 dp tall.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.ui.components.HorizontalDashLine

internal class DashedDividerItem(private val density: Density) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Dash size is converted from dp to pixels with the density given at construction, so each
        // dash is 4 dp long and 1 dp thick at any screen density.
        HorizontalDashLine(
            dashSize = with(density) { Size(4.dp.toPx(), 1.dp.toPx()) },
            color = Color(0xFF8D8D8D),
            modifier = Modifier.padding(horizontal = 14.dp).fillMaxWidth().height(1.dp),
        )
    }
}
