package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.Composable

/**
 * The public slots are measured by position in ChatMeasurePolicy. The three private ones are drawn
 * by ChatLayout around that layout.
 */
class ChatLayoutSlotsImpl : ChatLayoutSlots {
    override var listLoadMoreBar: @Composable () -> Unit = {}
    override var list: @Composable () -> Unit = {}
    override var topBar: @Composable () -> Unit = {}
    override var emptyBar: @Composable () -> Unit = {}
    override var complaintOverlay: @Composable () -> Unit = {}
    override var empty: @Composable () -> Unit = {}

    private var menuContent: @Composable () -> Unit = {}
    private var topBarContent: @Composable () -> Unit = {}
    private var dialogContent: @Composable () -> Unit = {}
    /**
     * Each call replaces the earlier value, so the last call wins.
     */
    override fun setMenuSlot(value: @Composable () -> Unit) {
        menuContent = value
    }

    override fun setTopBarSlot(value: @Composable () -> Unit) {
        topBarContent = value
    }

    override fun setDialogSlot(value: @Composable () -> Unit) {
        dialogContent = value
    }

    fun getMenuSlot(): @Composable () -> Unit {
        return menuContent
    }

    fun getTopBarSlot(): @Composable () -> Unit{
        return topBarContent
    }

    fun getDialogSlot(): @Composable () -> Unit{
        return dialogContent
    }
}
