package com.galnevex.dalravex.architecture.compose

import com.galnevex.dalravex.architecture.UiEffect

import kotlinx.coroutines.flow.FlowCollector

// Forwards each effect emitted by the view model to the screen's effect handler.
internal class StateCollector<E : UiEffect>(private val effect: suspend (E) -> Unit) :
    FlowCollector<E> {
    /**
     * Each effect finishes before the next is taken, keeping effects sequential.
     */
    override suspend fun emit(value: E) {
        effect(value)
    }
}
