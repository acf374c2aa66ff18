/*
 * Decorates the edit-message field by placing the inner text field in a full-width box anchored at
 * the top start, as multi-line input needs.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object ChatEditMsgLambda1 {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) { innerTextField() }
    }
}
