package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.StreamingMessageProxy
import com.galnevex.dalravex.data.message.util.updateAiStreamMsg
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector

/**
 * 负责收集流式消息更新并落库与刷新 UI
 */
class StreamingMessageCollector(
    private val sessionId: String,
    private val repository: MessageRepositoryImpl
) : FlowCollector<StreamingMessageProxy.ContentUpdateEvent> {
    /**
     * Takes sampled content updates for one session. Each update is written to storage first, then
     * to memory.
     */
    override suspend fun emit(it: StreamingMessageProxy.ContentUpdateEvent) {
        processChunk(it)
    }

    private suspend fun processChunk(it: StreamingMessageProxy.ContentUpdateEvent) {
        LogModule.log(
                LogModule.Module.MessageCenterModule,
                "StreamingMessageProxy::flow($sessionId, 采样${DeviceUtil.getStreamingSampleRate()}ms) -> (${it.msgId}) ${it.logId}"
            )
            val logId = it.logId
            val streamingCorrespond = it.streamingCorrespond
            val globalLogId = it.globalLogId
            // 仅调用一次更新
            repository.localDataSource.updateStreamingMessage(
                sessionId = sessionId,
                msgId = it.msgId,
                isStreaming = true,
                logId = logId,
                streamingCorrespond = streamingCorrespond,
                globalLogId = globalLogId
            )
            // 内存点位更新
            repository.getSessionMessageSource(sessionId)?.updateAiStreamMsg(
                sessionId,
                it.msgId,
                true,
                it.logId,
                it.streamingCorrespond,
                it.globalLogId
            )
            // Finishing comes after both writes, so the last update is stored before streaming
            // ends.
            if (it.isFinished) {
                repository.finishStreamingMessage(it.msgId)
            }
    }
}
