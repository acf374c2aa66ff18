/*
 * Contract for MVI view models. The UI collects state as a StateFlow, which always has a current
 * value, and effects as a plain Flow. Actions of type A are sent in through either method.
 */
package com.galnevex.dalravex.architecture.viewmodel

import com.galnevex.dalravex.architecture.ArchitectureMarkerOne
import com.galnevex.dalravex.architecture.ArchitectureMarkerThree
import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * View-model contract: state, effects, and two ways to submit actions.
 */
interface ViewModelStateContract<S : ArchitectureMarkerThree, A : ArchitectureMarkerTwo, E : ArchitectureMarkerOne> {

    val state: StateFlow<S>

    val effects: Flow<E>

    fun handleAction(action: A)

    /**
     * A second entry point for actions alongside handleAction, with the same action type.
     */
    fun postAction(action: A)
}
