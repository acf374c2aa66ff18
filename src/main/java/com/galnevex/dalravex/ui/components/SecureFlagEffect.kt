/*
 * Clears FLAG_SECURE from the given window when Compose disposes the effect that returned this
 * object.
 */
package com.galnevex.dalravex.ui.components

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Class to clear FLAG_SECURE when disposed.
 */
class SecureFlagEffect(private val window: Window) : DisposableEffectResult {
    override fun dispose() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
