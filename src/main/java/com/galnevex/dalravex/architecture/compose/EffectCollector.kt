/*
 * Wraps a suspending callback as a FlowCollector that passes each value to it.
 */
package com.galnevex.dalravex.architecture.compose

import kotlinx.coroutines.flow.FlowCollector

internal class EffectCollector<T>(private val effect: suspend (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        effect(value)
    }
}
