/*
 * Wraps a click handler so that it fires at most once per delayMillis; invoking the object is the
 * same as calling tryClick.
 */
package com.galnevex.dalravex.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebouncedClickAction(
    private val condition: () -> Boolean,
    private val ready: AtomicBoolean,
    private val onClick: () -> Unit,
    private val scope: CoroutineScope,
    private val delayMillis: Long
) : () -> Unit {
    fun tryClick() {
        // condition() is checked first, so a blocked click leaves the flag untouched; getAndSet
        // claims the shared flag atomically, so two quick taps cannot both fire.
        if (!condition() && ready.getAndSet(false)) {
            onClick()
            scope.launch {
                delay(delayMillis)
                ready.set(true)
            }
        }
    }

    override fun invoke() {
        tryClick()
    }

}
