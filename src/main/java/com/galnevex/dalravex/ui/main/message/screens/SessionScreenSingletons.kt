/*
 * Keeps one lazy-list item lambda in an object, so every list that adds it gets the same instance
 * rather than a new lambda each composition.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The spacer is a full-width empty box whose height is 53dp plus the navigation bar's bottom
 * inset, read at composition; with no inset it is just 53dp.
 */
internal object SessionScreenSingletons {
    // Bottom spacer that keeps the last item clear of the navigation bar
    val sessionItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().height(53.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()))
    }
}
