/*
 * Holds reusable lazy-list item content for the mine screen. Each piece is stored as a single val,
 * so every item that uses it gets the same lambda instance instead of a new one.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object MineScreenLambdas {
    /**
     * Top bar item, inset 16dp on each side and aligned to the top start.
     */
    internal val paddedBoxLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            MineTopBar()
        }
    }

    /**
     * A 20dp vertical gap item.
     */
    internal val smallSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }

    /**
     * A taller 100dp vertical gap item.
     */
    internal val largeSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(100.dp))
    }
}
