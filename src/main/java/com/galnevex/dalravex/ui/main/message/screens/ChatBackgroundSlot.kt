/*
 * Renders the chat background image only when the state holds a non-blank URL, passing the current
 * dominantColor along; after a successful load it extracts a palette color from the decoded bitmap
 * and sends it back through onIntent as ChatIntent.DominantColor.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import coil3.compose.AsyncImagePainter
import coil3.toBitmap
import com.galnevex.dalravex.ui.main.message.components.ChatBackground
import com.galnevex.dalravex.utils.extractPaletteColor

@Composable
internal fun ChatBackgroundSlot(
    chatState: ChatState,
    onIntent: (ChatIntent) -> Unit
) {
    // With a blank URL nothing is composed, so no image request and no color extraction happen.
    if (chatState.bgUrl.isBlank()) return
    ChatBackground(
        imageUrl = chatState.bgUrl,
        color = chatState.dominantColor,
        listener = { state ->
            if (state is AsyncImagePainter.State.Success) {
                extractPaletteColor(
                    state.result.image.toBitmap(),
                    true,
                    0f
                ) { color -> onIntent(ChatIntent.DominantColor(color)) }
            }
        },
        contentScale = ContentScale.Crop
    )
}
