/*
 * Immutable value pairing a border width in Dp with a color.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class RoundAvatarBorder(
    val width: Dp,
    val color: Color
)
