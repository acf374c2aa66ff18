/*
 * Removes the stored attach-state listener from its view when Compose disposes the effect that
 * returned it.
 */
package com.galnevex.dalravex.ui.components

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class AttachListenerHandle(private val view: View, private val listener: AttachStateListener) : DisposableEffectResult {
    override fun dispose() {
        view.removeOnAttachStateChangeListener(listener)
    }
}
