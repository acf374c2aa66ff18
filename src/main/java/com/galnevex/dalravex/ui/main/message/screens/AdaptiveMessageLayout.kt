/*
 * Chooses a two-pane or single-pane message layout from isSplit and fills caller-supplied slots
 * with the selected session. In split mode a row gives the session list three tenths of the width
 * and the chat detail seven tenths; otherwise only the session slot is drawn.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun AdaptiveMessageLayout(
    modifier: Modifier = Modifier,
    isSplit: Boolean,
    sessionId: String?,
    unreadCount: Int?,
    chatId: Long?,
    sessionScreen: @Composable (Boolean, String?) -> Unit,
    chatScreen: @Composable (Boolean, String, Int, Long) -> Unit,
) {
    // The first Boolean passed to each slot is false in this branch and true only in the
    // single-pane branch.
    if (isSplit) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // 左侧会话列表
            Box(
                modifier = Modifier.weight(0.3f),
                contentAlignment = Alignment.TopStart,
            ) {
                sessionScreen(false, sessionId)
            }

            // 右侧聊天详情
            Box(
                modifier = Modifier.weight(0.7f),
                contentAlignment = Alignment.TopStart,
            ) {
                // With no session selected the right pane stays an empty weighted box, so the list
                // keeps its 0.3 share instead of widening.
                if (sessionId != null) {
                    // A missing unreadCount becomes 1 and a missing chatId becomes 0L, because
                    // chatScreen only takes non-null values.
                    chatScreen(false, sessionId, unreadCount ?: 1, chatId ?: 0L)
                }
            }
        }
    } else {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            sessionScreen(true, sessionId)
        }
    }
}
