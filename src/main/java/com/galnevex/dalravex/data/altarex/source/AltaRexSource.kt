package com.galnevex.dalravex.data.altarex.source

import com.galnevex.dalravex.data.model.AltaRexModel
import com.galnevex.dalravex.data.model.ApiResponse

/**
 * 聊天模型：切换会话使用的模型、查询可选模型。
 */
interface AltaRexSource {
    /**
     * Switches the session to the model with this id.
     */
    suspend fun sendMessage(sessionId: String, llmId: String): ApiResponse<Unit>

    /**
     * The models the session can use, the current one flagged selected.
     */
    suspend fun fetchHistory(sessionId: String): ApiResponse<List<AltaRexModel>>
}
