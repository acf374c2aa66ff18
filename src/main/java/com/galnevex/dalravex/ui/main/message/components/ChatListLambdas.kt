/*
 * Supplies one reassignable composable lambda that inserts a thin horizontal gap between lazy list
 * items.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Full-width 1dp spacer item placed in the chat list.
object ChatListLambdas {
    /**
     * fillMaxWidth fixes the width first, so the later size(1.dp) can only shrink the height,
     * giving a full-width by 1dp strip.
     */
    var spacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.fillMaxWidth().size(1.dp))
    }
}
