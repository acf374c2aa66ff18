/*
 * Switches the status bar and navigation bar icons between their light and dark styles to match
 * the content. The composition's context must be a ComponentActivity, or the cast fails.
 */
package com.galnevex.dalravex.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun SystemBarIconColor(dark: Boolean) {
    val window = (LocalContext.current as ComponentActivity).window
    val view = LocalView.current
    val controller = WindowCompat.getInsetsController(window, view)
    // This block runs again only when dark changes. Its disposal restores nothing, so the last
    // setting stays in place.
    DisposableEffect(dark) {
        controller.isAppearanceLightStatusBars = !dark
        controller.isAppearanceLightNavigationBars = !dark
        SystemBarEffectResult()
    }
}
