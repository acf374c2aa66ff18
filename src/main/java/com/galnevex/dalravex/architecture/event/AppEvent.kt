/*
 * Defines a sealed hierarchy of in-app events: app-status and home-tab groups plus a free-form
 * custom event. This lets a when over AppEvent be exhaustive.
 */
package com.galnevex.dalravex.architecture.event

/**
 * 应用内事件类型
 */
sealed class AppEvent {
    /**
     * 应用前后台状态变化事件
     */
    sealed class AppStatusEvent : AppEvent() {
        data class AppForegroundStatusChanged(val isForeground: Boolean) : AppStatusEvent()
    }

    /**
     * 主页标签切换事件
     */
    sealed class HomeTabEvent : AppEvent() {
        data class HomeTabSwitch(val targetTabIndex: Int) : HomeTabEvent()
    }
    /**
     * 自定义事件
     */
    data class CustomEvent(val type: String, val data: Any?) : AppEvent()
}
