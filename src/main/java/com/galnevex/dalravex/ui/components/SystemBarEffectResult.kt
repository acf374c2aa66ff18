/*
 * Gives DisposableEffect a result whose dispose does nothing, so nothing is undone.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class SystemBarEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
