/*
 * Hides the software keyboard on every tap, wrapped as a suspend function object so an instance
 * can be handed directly to pointerInput as its gesture block.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

class KeyboardHideTapHandler(private val controller: SoftwareKeyboardController?) :
    suspend (PointerInputScope) -> Unit {

    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = { offset ->
                hideKeyboard(offset)
            }
        )
    }

    private fun hideKeyboard(offset: Offset) {
        // With a null controller the tap does nothing.
        controller?.hide()
    }
}
