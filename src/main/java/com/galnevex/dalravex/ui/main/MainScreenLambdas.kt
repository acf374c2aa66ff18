/*
 * Holds a composable overlay, run inside an AnimatedVisibilityScope, that draws GlobalDebugger.
 */
package com.galnevex.dalravex.ui.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.galnevex.dalravex.ui.debug.components.GlobalDebugger

object MainScreenLambdas {
    val overlayContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        GlobalDebugger()
    }
}
