/*
 * Draws a small filled circle and is called like a function through its invoke operator; it holds
 * no state, so every call renders the same dot.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Plain Compose source of the compiled CommonSettingSpacerLambda.java (which stays in the tree, out of the build):
 * stateless, so the one object is what CommonSettingSingletons wraps.
 */
object CommonSettingSpacerLambda {
    // 21 dp, a fixed colour and the shared rounded (circle) shape
    @Composable
    operator fun invoke() {
        // Size comes before background, so the fill covers exactly the 21 dp box; with equal width
        // and height, CircleShape gives a round dot rather than an oval.
        Spacer(Modifier.size(21.dp).background(Color(0xFFF9F9F9), CircleShape))
    }
}
