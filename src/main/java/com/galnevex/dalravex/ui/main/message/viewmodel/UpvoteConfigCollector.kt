package com.galnevex.dalravex.ui.main.message.viewmodel

import app.chat.intent.ChatAction
import app.chat.intent.ChatState
import com.galnevex.dalravex.data.model.AiUpvoteConfigResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the result of updating whether AI reply upvotes (likes) are enabled and syncs it
 * into state & UI intents.
 */
class UpvoteConfigCollector(
    private val enabled: Boolean,
    private val model: ChatViewModel
) : FlowCollector<Result<ApiResponse<AiUpvoteConfigResponse>>> {
    override suspend fun emit(value: Result<ApiResponse<AiUpvoteConfigResponse>>) {
        // A successful response only logs. State is left as it is, so the flag keeps whatever
        // value it had before this call.
        value.onSuccess { response ->
            if (response.isSuccess) {
                LogModule.MessageCenter.info("AI点赞配置更新成功: $enabled")
            } else {
                LogModule.MessageCenter.error("AI点赞配置更新失败: ${response.msg}", true)
                // Uses the server message and falls back to a fixed text when msg is null.
                model.emitIntent(ChatAction.ShowToast(
                    response.msg ?: "更新失败"
                ))
                // Sets the flag to the inverse of the requested value. For example, enabled = true
                // gives interactionEnabled = false.
                model.updateState { withUpvoteFlag(enabled, it) }
            }
        }.onFailure { exception ->
            LogModule.MessageCenter.error("AI点赞配置更新异常: ${exception.message}", true)
            model.emitIntent(ChatAction.ShowToast("网络异常，请稍后重试"))
            // A thrown failure applies the same inversion as a rejected response.
            model.updateState { withUpvoteFlagCopy(enabled, it) }
        }
    }

    private fun withUpvoteFlag(enabled: Boolean, state: ChatState): ChatState {
        return state.copy(interactionEnabled = !enabled)
    }

    private fun withUpvoteFlagCopy(enabled: Boolean, state: ChatState): ChatState {
        return state.copy(interactionEnabled = !enabled)
    }
}
