/*
 * Connects a view model to Compose: MviScreen observes state with lifecycle awareness, collects
 * effects only when a handler is given, and passes content the current state plus a callback
 * posting intents to the view model.
 */
package com.galnevex.dalravex.architecture.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.architecture.viewmodel.ViewModelStateContract

import kotlinx.coroutines.flow.Flow

@Composable
fun <T> Flow<T>.CollectEffect(effect: suspend (T) -> Unit) {
    // Unit key starts collection once; later changes to the flow or callback are ignored.
    LaunchedEffect(Unit) {
        collect(EffectCollector(effect))
    }
}

@Composable
fun <State : UiState,
        Intent : UiIntent,
        Effect : UiEffect,
        VM : ViewModelStateContract<State, Intent, Effect>> MviScreen(
    viewModel: VM,
    onEffect: (suspend (Effect) -> Unit)? = null,
    content: @Composable (State, (Intent) -> Unit) -> Unit,
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    onEffect?.let {
        // Keyed on the effects flow, so collection restarts only when that flow instance changes.
        LaunchedEffect(viewModel.effects) {
            viewModel.effects.collect(StateCollector(it))
        }
    }
    content(state.unwrapState()) { it.dispatchIntent(viewModel) }
}

private fun <T> State<T>.unwrapState(): T = value

private fun <State : UiState,
        Intent : UiIntent,
        Effect : UiEffect> Intent.dispatchIntent(
    viewModel: ViewModelStateContract<State, Intent, Effect>
) {
    viewModel.postAction(this)
}
