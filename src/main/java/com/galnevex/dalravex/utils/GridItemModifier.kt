/*
 * Sizes a grid cell to half the screen width left after the outer paddings, with its height
 * derived from a width-to-height ratio.
 */
package com.galnevex.dalravex.utils

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

fun Modifier.fixedGridItemSize(
    ratio: Float, outerStartPadding: Float, outerEndPadding: Float,
): Modifier {
    return this.composed {
        val density = LocalDensity.current
        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        // E.g. a 360dp screen at density 2 with paddings 12 + 6: (720 - 36) / 2 = 342px wide,
        // truncated, so 171dp; ratio 9/14 then gives 532px, about 266dp, tall.
        val imageWidthPx = ((screenWidthDp * density.density -
                (outerStartPadding + outerEndPadding) * density.density) / 2).toInt()
        val imageHeightPx = (imageWidthPx / ratio).toInt()
        size((imageWidthPx / density.density).dp, (imageHeightPx / density.density).dp)
    }
}

fun Modifier.defaultGridItemSize(): Modifier = fixedGridItemSize(9f/14f, 12f, 6f)
