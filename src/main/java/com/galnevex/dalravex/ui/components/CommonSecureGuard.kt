/*
 * While this composable is in composition, sets FLAG_SECURE on the hosting Activity's window, and
 * clears it through SecureFlagEffect when the effect is disposed.
 */
package com.galnevex.dalravex.ui.components

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView

@Composable
fun CommonSecureGuard() {
    val currentView = LocalView.current
    DisposableEffect(Unit) {
        // The view's context must be an Activity, or this cast throws.
        val window = (currentView.context as Activity).window

        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        SecureFlagEffect(window)
    }
}
