/*
 * Keeps screen state in a StateFlow, turns intents into calls to handleAction, and delivers
 * one-off effects through a buffered channel. The collector started in init handles intents one at
 * a time in the order they are emitted. sendIntent and sendEffect each launch a coroutine in
 * viewModelScope, so callers do not need to suspend.
 */
package com.galnevex.dalravex.architecture.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * MVI ViewModel 基类
 * 提供 State/Action/Effect 数据流的标准实现
 * 支持 StateFlow/SharedFlow、生命周期感知
 */
abstract class BaseViewModel<S : UiState, A : UiIntent, E : UiEffect>(
    initialState: S
) : ViewModel(), ViewModelStateContract<S, A, E> {

    // 状态流
    private val mutableState = MutableStateFlow(initialState)
    override val state: StateFlow<S> = mutableState.asStateFlow()

    // Action流（用户意图）
    private val intents = MutableSharedFlow<A>()
    /**
     * The shared flow has no replay or buffer, so an intent emitted while no collector is
     * subscribed is dropped.
     */
    private val intentFlow = intents.asSharedFlow()

    // 副作用通道
    protected val effectChannel = Channel<E>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each effect to only one collector, and effects not yet read wait in the
     * buffer.
     */
    override val effects: Flow<E> = effectChannel.receiveAsFlow()

    init {
        // 初始化Action处理
        viewModelScope.launch {
            intentFlow.collect { action ->
                handleAction(action)
            }
        }
    }

    /**
     * 提交Action
     */
    fun sendIntent(intent: A) {
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    override fun postAction(action: A) = sendIntent(action)

    /**
     * 发送副作用
     */
    fun sendEffect(effect: E) {
        viewModelScope.launch {
            effectChannel.send(effect)
        }
    }

    /**
     * 更新状态：接收者与参数都是当前状态，`{ copy(..) }` 与 `{ it.copy(..) }` 两种写法都可用
     */
    fun updateState(update: S.(S) -> S) {
        // The current state is both receiver and argument, so `{ copy(n = n + 1) }` turns a state
        // with n = 1 into one with n = 2.
        mutableState.value = mutableState.value.let { it.update(it) }
    }
}
