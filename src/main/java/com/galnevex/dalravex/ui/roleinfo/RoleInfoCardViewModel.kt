/*
 * Keeps the role card's screen state. queryRoleInfo collects the repository's role stream into
 * RoleInfoCardState: each success fills the display fields, and each failure sets an error flag
 * and may send a ShowError effect. UI intents arrive through handleAction, which forwards them to
 * handleIntent. An intent either sets a state flag, starts a chat through the repository, or
 * compares the signed-in user with the card's author. One-off outcomes leave as RoleInfoCardEffect
 * values rather than as state.
 */
package com.galnevex.dalravex.ui.roleinfo

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.role.repository.RoleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * 角色信息卡片页的 ViewModel：加载角色详情并处理开聊相关操作。
 */
@HiltViewModel
class RoleInfoCardViewModel @Inject constructor(
    private val roleInfoRepository: RoleRepository,
    private val debugManager: DebugManager,
    private val userLocalDataSource: UserLocalDataSource,
) : BaseViewModel<RoleInfoCardState, RoleInfoCardIntent, RoleInfoCardEffect>(RoleInfoCardState()) {
    /**
     * Forwards to handleIntent, so both entry points dispatch in the same way.
     */
    override fun handleAction(action: RoleInfoCardIntent) {
        handleIntent(action)
    }

    /**
     * 分发角色卡片意图。
     */
    fun handleIntent(intent: RoleInfoCardIntent) {
        when (intent) {
            is RoleInfoCardIntent.SetStartChatIntent -> setShowStartChat(intent.showStartChat)
            is RoleInfoCardIntent.StartChatIntent -> startChat(intent.characterId)
            is RoleInfoCardIntent.StartChatClickIntent -> handleStartChatClick()
        }
    }

    /**
     * 查询角色卡片信息
     */
    fun queryRoleInfo(characterId: Long) {
        // The collector runs until viewModelScope is cancelled, so every later emission for this
        // id rewrites the state again.
        viewModelScope.launch {
            // isLoading is set only once, before collecting; the first result clears it.
            updateState { it.copy(isLoading = true) }
            // 收集角色详情结果并更新状态与副作用
            roleInfoRepository.observeRole(characterId).collect { result ->
                when (result) {
                    is DalraVexResult.Success -> {
                        // A Success is expected to carry data; the !! throws inside the coroutine
                        // otherwise.
                        val detail = result.data!!
                        // The model line exists only when both llmInfo and its name are non-null;
                        // otherwise the state's llmInfo becomes null.
                        val llmInfoText = detail.llmInfo?.name?.let { name ->
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = Color(0xFFC8B9FF), fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                                    append("推荐模型：$name")
                                }
                                // Any onlineStatus other than 1 appends the grey suffix; for
                                // example, 0 and 2 both do.
                                if (detail.llmInfo.onlineStatus != 1) {
                                    withStyle(SpanStyle(color = Color(0xFFD6D6D6), fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
                                        append("（已下架）")
                                    }
                                }
                            }
                        }
                        // Each success overwrites every display field and clears isError, so a
                        // later success recovers the screen after a failure. A status of 7 marks
                        // the role as offline.
                        updateState {
                            it.copy(
                                isLoading = false,
                                isError = false,
                                imageUrl = detail.imageUrl,
                                nickname = detail.nickname,
                                author = detail.author,
                                authorAvatar = detail.authorAvatar,
                                chatCount = detail.chatCount,
                                tags = detail.tags,
                                description = detail.description,
                                firstMessage = detail.firstMessage,
                                llmInfo = llmInfoText,
                                isOffline = detail.status == 7,
                                authorUid = detail.authorUid
                            )
                        }
                    }

                    is DalraVexResult.Failure -> {
                        // A blank message sends no ShowError effect, but isError is still set.
                        if (result.msg.isNotBlank()) {
                            sendEffect(RoleInfoCardEffect.ShowError(result.msg))
                        }
                        updateState { it.copy(isLoading = false, isError = true) }
                    }
                }
            }
        }
    }

    /**
     * 设置是否显示开始聊天
     */
    private fun setShowStartChat(showStartChat: Boolean) {
        updateState { it.withStartChatEnabled(showStartChat) }
    }

    /**
     * 在状态中应用 [showStartChat] 并返回新状态；会新建 State 副本，不原地修改。
     */
    private fun RoleInfoCardState.withStartChatEnabled(showStartChat: Boolean): RoleInfoCardState =
        copy(showShareDialog = showStartChat)

    /**
     * 处理开始聊天点击：比较当前登录用户与作者，发出导航或空闲 Effect。
     */
    private fun handleStartChatClick() {
        // Reads the flow's current value directly instead of waiting for an emission.
        val currentUserId = userLocalDataSource.userIdFlow.value
        val state = this.state.value

        // authorUid comes from the last successful query; before one arrives, it holds the initial
        // state's value.
        if (currentUserId == state.authorUid) {
            // 自己的ip，不跳转
            sendEffect(RoleInfoCardEffect.ChatNavigationIdle)
        } else {
            // 不是自己的ip，正常跳转
            sendEffect(RoleInfoCardEffect.NavigateToChat(state.authorUid))
        }
    }

    /**
     * 开始聊天：按 [characterId] 拉取角色并发出 [RoleInfoCardEffect.ChatReady] 或 [RoleInfoCardEffect.ShowError]。
     */
    private fun startChat(characterId: Long) {
        viewModelScope.launch {
            // Unlike queryRoleInfo, this handles a single result instead of collecting a stream.
            when (val result = roleInfoRepository.startChat(characterId)) {
                is DalraVexResult.Success -> {
                    // The success data destructures into a nickname and an activation flag, which
                    // ChatReady carries along with the id.
                    val (nickname, activated) = result.data!!
                    sendEffect(RoleInfoCardEffect.ChatReady(nickname, characterId, activated))
                }

                is DalraVexResult.Failure -> {
                    // Unlike queryRoleInfo, the message is forwarded even when it is blank.
                    sendEffect(RoleInfoCardEffect.ShowError(result.msg))
                }
            }
        }
    }

    /**
     * 反馈页地址，调试环境使用测试地址。
     */
    fun getFeedbackUrl(): String {
        // The environment is checked on every call, so switching it takes effect on the next call.
        return if (debugManager.isDebugEnvironment()) {
            "https://app.test.example/gatekeeper/dalravex-feedback?_fullscreen=1"
        } else {
            "https://app.example/gatekeeper/dalravex-feedback?_fullscreen=1"
        }
    }
}
