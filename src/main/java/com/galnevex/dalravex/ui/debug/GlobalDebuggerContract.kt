/*
 * Defines the model of the global debug panel: its tabs, the kinds of rows it can list, the state
 * that holds the debugger rows and log rows, and a single intent that carries a flag.
 */
package com.galnevex.dalravex.ui.debug

import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState

/** 调试面板的分页 */
enum class TabItem(val title: String) {
    BASIC("基础"),
    LOG("日志")
}

/** 调试面板中的一行 */
sealed class DebugInfoItem {
    abstract val message: String

    data class Header(override val message: String) : DebugInfoItem()
    data class Item(override val message: String, val copyable: Boolean = false, val copyValue: String? = null) : DebugInfoItem()
    data class ERROR(override val message: String) : DebugInfoItem()
    /**
     * A file row has no separate message field; it reports its full path as the message, so code
     * that reads only message shows the path.
     */
    data class FILE(val fullPath: String) : DebugInfoItem() {
        override val message: String get() = fullPath
    }
}

data class GlobalDebuggerState(
    val showPanel: Boolean = false,
    val tabs: List<TabItem> = TabItem.entries,
    val debuggerMessages: List<DebugInfoItem> = emptyList(),
    val logMessages: List<DebugInfoItem> = emptyList()
) : UiState

sealed class GlobalDebuggerIntent : UiIntent {
    data class SetFlag(val flag: Boolean) : GlobalDebuggerIntent()
}
