/*
 * Lays out a chat screen in a full-size, left-to-right Box that stacks the menu slot, then a
 * column holding the measured chat area and the top-bar slot, then the dialog slot, so the dialog
 * draws above the rest.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * 聊天布局
 */
@Composable
fun ChatLayout(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    content: ChatLayoutSlotsImpl.() -> Unit
) {
    // Children lay out left to right even in a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.TopStart
        ) {
            // The holder is built anew on each recomposition, so only the slots the lambda assigns
            // differ from the empty defaults.
            val slots = ChatLayoutSlotsImpl()
            slots.content()

            slots.getMenuSlot()()

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The weight gives the chat area whatever height the slot below it leaves.
                Box(modifier = Modifier.fillMaxHeight().weight(1f)) {
                    ChatLayoutContent(slots)
                }
                slots.getTopBarSlot()()
            }

            slots.getDialogSlot()()
        }
    }
}

@Composable
private fun ChatLayoutContent(slots: ChatLayoutSlotsImpl) {
    // The order of these slots is the measurable order ChatMeasurePolicy relies on
    Layout(content = {
        with(slots) {
            // Each slot must emit exactly one layout node, because ChatMeasurePolicy reads indexes
            // 0 to 5 directly.
            topBar()
            listLoadMoreBar()
            list()
            empty()
            emptyBar()
            complaintOverlay()
        }
    }, measurePolicy = remember { ChatMeasurePolicy })
}
