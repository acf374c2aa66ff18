/*
 * Holds an enable switch and a fade height that defaults to 60 dp.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class FadeEdgeStyle(
    val enable: Boolean = true,
    val fadeHeight: Dp = 60.dp
)
