/*
 * Tracks, in Compose state, whether a pull-refresh is running and whether its indicator should
 * show, and passes through the pull progress from the wrapped PullRefreshState.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.runtime.mutableStateOf

@OptIn(ExperimentalMaterialApi::class)
class PullRefreshController(
    val initialRefreshing: Boolean,
    val pullRefreshState: PullRefreshState
) {
    private val indicatorVisible = mutableStateOf(false)
    private val refreshing = mutableStateOf(false)

    val isIndicatorVisible: Boolean
        get() = indicatorVisible.value

    val progress: Float
        get() = pullRefreshState.progress

    val isRefreshing: Boolean
        get() = refreshing.value

    fun reset() {
        refreshing.value = false
        indicatorVisible.value = false
    }

    fun setIndicatorVisible(value: Boolean) {
        indicatorVisible.value = value
    }

    fun setRefreshing(value: Boolean) {
        refreshing.value = value
    }

    /**
     * A refresh start marks refreshing and hides the indicator. A stop makes the indicator visible
     * only if refreshing was set, and it leaves refreshing true until reset or
     * setRefreshing(false).
     */
    fun onRefreshStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            setRefreshing(true)
            setIndicatorVisible(false)
        } else if (this.refreshing.value) {
            setIndicatorVisible(true)
        }
    }
}
