/*
 * Decorates the chat input field. An empty field shows a hint, and a non-empty single-line field
 * shows its first line as a preview; in both cases the editable field is drawn in the same box.
 * All inputs are fixed in the constructor and read when the instance is invoked as the field's
 * decoration.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * 输入框装饰占位：空内容时显示提示文字。
 */
internal class ChatBottomBarInputLambda(
    private val multiline: Boolean,
    private val text: String,
    private val style: TextStyle,
    private val disabled: Boolean,
    private val isNewSession: Boolean,
    private val isCharacterChat: Boolean,
    private val characterName: String,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // Multi-line input anchors content at the top start, while single-line input centers it
        // vertically at the start.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = if (multiline) Alignment.TopStart else Alignment.CenterStart,
        ) {
            // The hint appears only when the string is exactly empty, and its alpha is 0.5 when
            // disabled and 0.15 otherwise.
            if (text.isEmpty()) {
                Text(
                    text = getChatHint(isNewSession, isCharacterChat, characterName),
                    style = style.copy(
                        color = if (disabled) Color.White.copy(alpha = 0.5f) else Color.White.copy(alpha = 0.15f),
                        fontWeight = FontWeight.Normal,
                    ),
                )
            } else if (!multiline) {
                // 单行模式
                Text(
                    text = firstLineOf(text),
                    style = style.copy(
                        color = if (disabled) Color.White.copy(alpha = 1.0f) else Color.White.copy(alpha = 0.15f),
                    ),
                )
            }
            // This call runs in every branch and comes last, so the editable field is drawn over
            // the hint or the first-line preview.
            innerTextField()
        }
    }
}
