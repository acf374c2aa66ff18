/*
 * Checks BaseViewModel with a small counter model. postAction and sendIntent both feed
 * handleAction, state changes apply in the order they were posted, and each Add emits an Added
 * effect that carries the running total.
 */
package com.galnevex.dalravex.architecture.viewmodel

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BaseViewModelTest {

    data class CounterState(val count: Int = 0, val label: String = "") : UiState

    sealed class CounterIntent : UiIntent {
        data class Add(val amount: Int) : CounterIntent()
        data class Rename(val label: String) : CounterIntent()
    }

    data class Added(val total: Int) : UiEffect

    class CounterViewModel : BaseViewModel<CounterState, CounterIntent, Added>(CounterState()) {
        override fun handleAction(action: CounterIntent) {
            when (action) {
                is CounterIntent.Add -> {
                    updateState { it.copy(count = it.count + action.amount) }
                    // state.value is read after updateState, so the effect carries the updated
                    // total: Add(2) and then Add(3) emit 2 and then 5.
                    sendEffect(Added(state.value.count))
                }
                is CounterIntent.Rename -> updateState { copy(label = action.label) }
            }
        }
    }

    @Test
    fun postedIntentsUpdateStateInOrderAndEmitEffects() {
        val model = CounterViewModel()

        model.postAction(CounterIntent.Add(2))
        model.sendIntent(CounterIntent.Add(3))
        model.postAction(CounterIntent.Rename("five"))
        // The test expects posted actions to run only when the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(CounterState(count = 5, label = "five"), model.state.value)
        // Two separate first() calls read the two effects in order, so the effects flow must hold
        // them until they are collected.
        val effects = runBlocking { withTimeout(1_000) { listOf(model.effects.first(), model.effects.first()) } }
        assertEquals(listOf(Added(2), Added(5)), effects)
    }
}
