/*
 * Click throttling helpers. ClickAction wraps a callback and drops calls arriving within 500 ms of
 * the last accepted one. That time sits in its companion, so all ClickAction instances share it
 * app-wide. debouncedClick builds a ripple-free clickable that hands throttling to
 * DebouncedClickAction, with a ready flag of its own per modified element. noRippleClickable only
 * removes the ripple.
 */
package com.galnevex.dalravex.utils

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 防重复点击的点击回调：距上一次被接受的点击不足 [CLICK_INTERVAL_MS] 时忽略本次点击。
 * 实例通常在每次重组时新建，所以上一次点击的时间记在伴生对象里，全局共用。
 */
class ClickAction(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        // uptimeMillis is monotonic, so changing the wall clock cannot block or release clicks.
        val now = SystemClock.uptimeMillis()
        // Locking on the companion makes the check and the update one step, so two
        // near-simultaneous taps cannot both pass.
        synchronized(ClickAction) {
            // For example, if the last accepted tap was at 1000 and a tap comes at 1300, then 300
            // < 500 and it is dropped. lastClickTime stays 1000, so a tap at 1500 passes.
            if (now - lastClickTime < CLICK_INTERVAL_MS) return
            lastClickTime = now
        }
        // The callback runs outside the lock, so a slow onClick does not hold up other taps'
        // checks.
        onClick()
    }

    companion object {
        const val CLICK_INTERVAL_MS = 500L
        /**
         * Starting at −500 lets the very first click pass even when uptime is under 500 ms,
         * because now − (−500) is at least 500.
         */
        private var lastClickTime = -CLICK_INTERVAL_MS
    }
}

/**
 * These are other names for the same class, so they share the same global last-click time.
 */
typealias ClickHandler = ClickAction
typealias ClickWrapper = ClickAction
typealias OnClickWrapper = ClickAction

/**
 * 无水波纹、带防抖的点击：[debounceTime] 内只响应第一次点击。
 */
fun Modifier.debouncedClick(
    debounceTime: Long = ClickAction.CLICK_INTERVAL_MS,
    interactionSource: MutableInteractionSource? = null,
    onClick: () -> Unit
): Modifier = composed {
    val scope = rememberCoroutineScope()
    // The flag is remembered per composed modifier, so each element throttles on its own, unlike
    // ClickAction's single shared time.
    val ready = remember { AtomicBoolean(true) }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = DebouncedClickAction({ false }, ready, onClick, scope, debounceTime)
    )
}

/**
 * 无水波纹的点击
 */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
