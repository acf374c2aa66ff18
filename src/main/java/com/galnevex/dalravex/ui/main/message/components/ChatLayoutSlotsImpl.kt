/*
 * Holds the composable lambdas that ChatLayout draws, each an empty block until the caller's
 * builder lambda assigns it.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.Composable

class ChatLayoutSlotsImpl {
    /**
     * These six public slots become children of the measured Layout and are positioned by
     * ChatMeasurePolicy.
     */
    var listLoadMoreBar: @Composable () -> Unit = {}
    var list: @Composable () -> Unit = {}
    var topBar: @Composable () -> Unit = {}
    var emptyBar: @Composable () -> Unit = {}
    var complaintOverlay: @Composable () -> Unit = {}
    var empty: @Composable () -> Unit = {}

    /**
     * These are set and read only through the methods below, and ChatLayout draws them outside the
     * measured Layout.
     */
    private var menuContent: @Composable () -> Unit = {}
    private var topBarContent: @Composable () -> Unit = {}
    private var dialogContent: @Composable () -> Unit = {}
    fun setMenuSlot(value: @Composable () -> Unit) {
        menuContent = value
    }

    fun setTopBarSlot(value: @Composable () -> Unit) {
        topBarContent = value
    }

    fun setDialogSlot(value: @Composable () -> Unit) {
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
