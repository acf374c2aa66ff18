/*
 * Forwards a session's stream success to the remote data source; nothing is written locally.
 */
package com.galnevex.dalravex.data.message.repository

/**
 * 仓储职责：流式成功通知。
 *
 * 通知数据源该会话的流式消息已成功。
 */
internal suspend fun notifyStreamSuccess(
    repository: MessageRepositoryImpl,
    sessionId: String,
) {
    repository.remoteDataSource.onStreamSuccess(sessionId)
}
