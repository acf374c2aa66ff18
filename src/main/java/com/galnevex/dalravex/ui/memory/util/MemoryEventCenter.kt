/*
 * Sends memory change notices through the global event service: postEvent wraps a Memory in a
 * custom event named for its kind, and receiveEvent collects the shared flow and hands each such
 * event to the matching callback.
 */
package com.galnevex.dalravex.ui.memory.util

import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.data.model.Memory

/**
 * Posts memory change events to the global event bus and dispatches them to callbacks.
 */
object MemoryEventCenter {
    /**
     * The name becomes the custom event's type string, so the sender and the receiver match on it.
     */
    sealed class MemoryEvent(val name: String) {
        data object Modify : MemoryEvent("MemoryModify")
        data object Delete : MemoryEvent("MemoryDelete")
        data object Important : MemoryEvent("MemoryImportant")
        data object Merge : MemoryEvent("MemoryMerge")
    }


    suspend fun receiveEvent(
        onModify: ((Memory) -> Unit)? = null,
        onDelete: ((Memory) -> Unit)? = null,
        onImportant: ((Memory) -> Unit)? = null,
        onMerge: ((Memory) -> Unit)? = null
    ) {
        GlobalEventService.eventFlow.collect { event ->
            if (event is AppEvent.CustomEvent) {
                // Events whose payload is not a Memory are skipped; return@collect ends only this
                // event's handling, not the collection.
                val memory = event.data as? Memory ?: return@collect
                // Types outside these four names, and kinds whose callback is null, are ignored.
                when (event.type) {
                    MemoryEvent.Modify.name -> onModify?.invoke(memory)
                    MemoryEvent.Delete.name -> onDelete?.invoke(memory)
                    MemoryEvent.Important.name -> onImportant?.invoke(memory)
                    MemoryEvent.Merge.name -> onMerge?.invoke(memory)
                }
            }
        }
    }

    fun postEvent(event: MemoryEvent, memory: Memory) {
        val data = memory
        GlobalEventService
            .emitEvent(AppEvent.CustomEvent(event.name, data))
    }
}
