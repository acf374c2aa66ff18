/*
 * Records the final status of an AI stream message that failed, inside a Room transaction.
 * trulyRefreshAiStreamFailure opens the transaction and passes isRetry as usePreRefresh,
 * retryCount as code, payload as onLoginRequired and pendingMessage as the request tag. The status
 * chosen from these decides whether content is written too, and both paths end by finishing the
 * stream and marking the message done.
 */
package com.galnevex.dalravex.data.message.repository

import androidx.room.withTransaction
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.data.message.util.updateLocalStatusByMsgId
import com.galnevex.dalravex.data.message.util.updateMsgContentAndStatusById

internal suspend fun updateAiStreamFailureInTransaction(
    usePreRefresh: Boolean,
    repository: MessageRepositoryImpl,
    sessionId: String,
    msgId: Long,
    code: Int,
    onLoginRequired: () -> Unit,
    _requestTag: String
) {
    // usePreRefresh wins over every code, so a retry with code 1200 gives sent without calling
    // onLoginRequired; code 100003 gives sent when offline and delivered when online.
    val statusToSet = when {
        usePreRefresh -> MessageLocalStatus.sent
        code == 1200 -> {
            onLoginRequired()
            MessageLocalStatus.sent
        }

        code == 10015 -> MessageLocalStatus.sent
        code == 100003 -> {
            if (!repository.networkUtil.isNetworkAvailable()) {
                MessageLocalStatus.sent
            } else {
                MessageLocalStatus.delivered
            }
        }

        else -> MessageLocalStatus.delivered
    }

    // Only the delivered path also writes content using the request tag, both in the database and
    // in memory.
    if (statusToSet == MessageLocalStatus.delivered) {
        repository.localDataSource.updateStatusWithContent(
            sessionId,
            msgId,
            statusToSet,
            _requestTag
        )
        // 同步内存
        repository.getSessionMessageSource(sessionId)?.let { source ->
            updateMsgContentAndStatusById(
                source,
                sessionId,
                msgId,
                statusToSet,
                _requestTag
            )
        }
    } else {
        repository.localDataSource.updateStatus(sessionId, msgId, statusToSet)
        // 同步内存
        repository.getSessionMessageSource(sessionId)?.let { source ->
            updateLocalStatusByMsgId(source, sessionId, msgId, statusToSet)
        }
    }

    // Runs for both statuses, after the status write.
    repository.finishStreamingMessage(msgId)
    repository.localDataSource.markMessageDone(sessionId, msgId)
}

internal suspend fun MessageRepositoryImpl.trulyRefreshAiStreamFailure(
    isRetry: Boolean,
    sessionId: String,
    localId: Long,
    retryCount: Int,
    payload: () -> Unit,
    pendingMessage: String,
) {
    appDatabase.withTransaction {
        updateAiStreamFailureInTransaction(
            usePreRefresh = isRetry,
            repository = this,
            sessionId = sessionId,
            msgId = localId,
            code = retryCount,
            onLoginRequired = payload,
            _requestTag = pendingMessage,
        )
    }
}
