/*
 * Marks the session's last loading message as timed out, first in the local database and then in
 * the in-memory message source if one exists.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.markLastMsgTimeout

internal suspend fun markSessionTimeout(repository: MessageRepositoryImpl, sessionId: String) {
    repository.localDataSource.updateLastLoadingMsgTimeout(sessionId)
    repository.getSessionMessageSource(sessionId)?.let { source ->
        markLastMsgTimeout(source, sessionId)
    }
}
