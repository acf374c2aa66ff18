/*
 * A process-wide event bus: emitEvent launches a coroutine on Dispatchers.Default that emits into
 * a private shared flow, which is read through eventFlow. The flow has no replay, so only
 * collectors active at emit time get an event.
 */
package com.galnevex.dalravex.architecture.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 全局事件服务
 * 
 * 用于在应用程序的不同组件之间传递事件，实现组件间的解耦通信
 * 这是一个单例对象，通过SharedFlow实现事件分发
 */
object GlobalEventService {
    // 私有的内部事件通道
    private val eventChannel = MutableSharedFlow<AppEvent>(
        // 缓存大小
        extraBufferCapacity = 64
    )
    
    // 使用独立的协程作用域来发射事件
    private val scope = CoroutineScope(Dispatchers.Default)
    
    /**
     * 公开的事件流，供组件订阅
     */
    val eventFlow: SharedFlow<AppEvent> = eventChannel.asSharedFlow()
    
    /**
     * 发送事件到事件总线
     * 
     * 事件将被放入流中，所有监听该流的组件都会收到事件
     * 此方法使用协程来发射事件，确保在任何线程中都可以安全调用
     * 
     * @param event 要发送的事件
     */
    fun emitEvent(event: AppEvent) {
        // 在协程中发射事件
        scope.launch {
            // When the 64-slot buffer is full, emit suspends this launched coroutine, not the
            // caller.
            eventChannel.emit(event)
        }
    }
}
