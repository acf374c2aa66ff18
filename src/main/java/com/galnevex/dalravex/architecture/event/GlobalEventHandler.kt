/*
 * Connects composables to the app-wide event stream. Each handler starts a coroutine tied to its
 * place in the composition. That coroutine collects events from GlobalEventService and passes
 * them, sometimes filtered by subtype, to a callback. Collection stops when the composable leaves
 * the composition.
 */
package com.galnevex.dalravex.architecture.event

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow

/**
 * 全局事件处理组合函数
 * 
 * 用于在Compose组件中监听全局事件
 * 
 * @param onEvent 事件处理回调
 */
@Composable
fun GlobalEventHandler(
    onEvent: (AppEvent) -> Unit
) {
    // 获取事件流
    val events = remember {
        GlobalEventService.eventFlow
    }
    
    // 订阅事件流
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, this collector starts once on entering composition and keeps the onEvent
        // captured then. Events emitted before it starts are not replayed.
        events.collect { event ->
            onEvent(event)
        }
    }
}

/**
 * 应用生命周期事件处理组合函数
 * 
 * 用于在Compose组件中监听应用生命周期事件
 * 
 * @param onEvent 事件处理回调
 */
@Composable
fun LifecycleEventHandler(
    onEvent: (AppEvent.AppStatusEvent) -> Unit
) {
    // 获取事件流
    val events = remember {
        GlobalEventService.eventFlow
    }
    
    // 订阅事件流
    LaunchedEffect(key1 = Unit) {
        // This collector skips every event subtype other than AppStatusEvent.
        events.collect { event ->
            if (event is AppEvent.AppStatusEvent) {
                onEvent(event)
            }
        }
    }
}

/**
 * 路由事件处理组合函数
 * 
 * 用于在Compose组件中监听路由事件
 * 
 * @param onEvent 事件处理回调
 */
@Composable
fun RouteEventHandler(
    onEvent: (AppEvent.HomeTabEvent) -> Unit
) {
    // 获取事件流
    val events = remember {
        GlobalEventService.eventFlow
    }
    
    // 订阅事件流
    LaunchedEffect(key1 = Unit) {
        events.collect { event ->
            if (event is AppEvent.HomeTabEvent) {
                onEvent(event)
            }
        }
    }
}

/**
 * 特定类型事件处理组合函数
 * 
 * 用于在Compose组件中监听特定类型的事件
 * 
 * @param T 事件类型
 * @param eventFlow 事件流
 * @param onEvent 事件处理回调
 */
@Composable
fun <T : AppEvent> SpecificEventHandler(
    eventFlow: Flow<T>,
    onEvent: (T) -> Unit
) {
    // 订阅事件流
    LaunchedEffect(key1 = Unit) {
        // This collects whatever flow the caller supplies. If a different flow is passed on
        // recomposition, it is not picked up.
        eventFlow.collect { event ->
            onEvent(event)
        }
    }
}
