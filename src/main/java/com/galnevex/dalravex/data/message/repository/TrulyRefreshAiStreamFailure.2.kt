package com.galnevex.dalravex.data.message.repository

import androidx.room.withTransaction

internal suspend fun MessageRepositoryImpl.trulyRefreshAiStreamFailure(
    isRetry: Boolean,
    sessionId: String,
    localId: Long,
    retryCount: Int,
    payload: A6.a_2,
    pendingMessage: String,
) {
    // Room's withTransaction makes these failure writes commit together, or roll back together if
    // any step throws.
    appDatabase.withTransaction {
        updateAiStreamFailureInTransaction(
            isRetry = isRetry,
            sessionId = sessionId,
            localId = localId,
            retryCount = retryCount,
            payload = payload,
            pendingMessage = pendingMessage,
        )
    }
}
