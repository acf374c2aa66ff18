/*
 * Holds a back callback and draws it as a back-arrow icon button when Content is called from
 * composable code.
 */
package com.galnevex.dalravex.ui.components.media

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackNavigationButton(private val onBackClick: () -> Unit) {
    @Composable
    fun Content() {
        // The arrow flips automatically in right-to-left layouts.
        IconButton(
            onClick = onBackClick,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
