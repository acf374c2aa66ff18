/*
 * Routes streamed text chunks, keyed by message id, into a per-message shared flow that the
 * caller-supplied onCollectFlow consumes together with the session id. First, startStreamingFlow
 * creates a controller and launches the collector on its flow. After that, handleStreamingChunk
 * hands each chunk to that controller. The controller accumulates the text and emits a full
 * snapshot. The cancel and cancelAll methods stop collectors and drop controllers, so later chunks
 * for those ids are ignored.
 */
package com.galnevex.dalravex.data.message.util

import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class StreamingMessageProxy(val onCollectFlow: suspend (SharedFlow<ContentUpdateEvent>, String) -> Unit) {

    private val controllers = ConcurrentHashMap<Long, MessageFlowController>()
    private val flowScope = CoroutineScope(Dispatchers.Default)
    private val updateScope = CoroutineScope(newSingleThreadContext("MessageUpdateScope") + SupervisorJob())
    private val jobs = mutableMapOf<Long, Job>()

    fun cancelAll() {
        jobs.forEach {
            it.value.cancel()
        }
        jobs.clear()
        controllers.clear()
    }

    fun cancel(msgId: Long) {
        jobs[msgId]?.cancel()
        jobs.remove(msgId)
        controllers.remove(msgId)
    }

    fun handleStreamingChunk(
        msgId: Long,
        content: String,
        replace: Boolean,
        status: MessageStatus,
        localStatus: MessageLocalStatus,
        finished: Boolean
    ) {
        // Updates run on one dedicated thread, so a controller's content is never rewritten from
        // two threads at once. A chunk for an id with no controller does nothing.
        updateScope.launch {
            val controller = controllers[msgId]
            controller?.updateContent(
                newContent = content,
                replace = replace,
                status = status,
                localStatus = localStatus,
                finished = finished
            )
        }
    }

    fun startStreamingFlow(sessionId: String, msgId: Long) {
        // A repeated start for the same id is ignored, which keeps the existing collector and its
        // accumulated content.
        if (controllers[msgId] == null) {
            val controller = MessageFlowController(msgId)
            val flow = controller.flow
            val streamingJob = flowScope.launch {
                onCollectFlow(flow, sessionId)
            }
            jobs[msgId] = streamingJob
            controllers[msgId] = controller
        }
    }

    class MessageFlowController(val msgId: Long) {
        private var content: String = ""
        /**
         * This flow has no replay or buffer, so emit waits for current subscribers. Events emitted
         * before the collector subscribes are lost.
         */
        private val mutableFlow = MutableSharedFlow<ContentUpdateEvent>()
        val flow = mutableFlow.asSharedFlow()

        suspend fun updateContent(
            newContent: String,
            replace: Boolean,
            status: MessageStatus,
            localStatus: MessageLocalStatus,
            finished: Boolean
        ) {
            // For example, content "Hel" plus chunk "lo" gives "Hello" when appending, or just
            // "lo" when replace is true.
            content = if (replace) newContent else content + newContent
            // Blank content keeps the message pending
            val newLocalStatus = if (localStatus.isRead && content.isBlank()) {
                MessageLocalStatus.PENDING
            } else {
                localStatus
            }
            mutableFlow.emit(
                ContentUpdateEvent(
                    msgId = msgId,
                    content = content,
                    status = status,
                    localStatus = newLocalStatus,
                    finished = finished
                )
            )
        }
    }

    /**
     * Carries the whole accumulated content so far, not the single chunk that triggered it.
     */
    data class ContentUpdateEvent(
        val msgId: Long,
        val content: String,
        val status: MessageStatus,
        val localStatus: MessageLocalStatus,
        val finished: Boolean
    )
}
