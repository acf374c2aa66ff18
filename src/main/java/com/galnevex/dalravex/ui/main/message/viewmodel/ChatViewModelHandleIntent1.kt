/*
 * Handles each chat screen intent by updating the screen state, emitting a one-shot UI action,
 * calling the message repository, or a mix of these. Current values are read from `state.value`
 * and written through `updateState` copies, while keyboard, toast and navigation events go out
 * through `emitAction`. Branches that start a send, edit or refresh set `chatInputDisabled` to
 * true before the work begins. The inspiration and "more" panels are toggled so that opening one
 * closes the other.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import app.chat.intent.ChatAction
import app.chat.intent.ChatIntent
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.ui.main.message.contract.ChatContract
import com.galnevex.dalravex.utils.trace.TraceReporter
import com.galnevex.dalravex.utils.trace.model.FirstResponseScene

/**
 * This is a suspend function so branches can await repository results directly. The early
 * `return`s in EditMsg, RefreshAiMessage and CreateNewChat exit the whole function, and this works
 * because nothing follows the `when`.
 */
internal suspend fun ChatViewModel.handleIntentBody(intent: ChatIntent) {
        when (intent) {
            // --- 会话加载与信息 ---
            is ChatIntent.ReqSessionDetail -> fetchSessionDetail()
            is ChatIntent.LoadPreviousMsg -> loadPreviousMessages(false)
            is ChatIntent.ShowFavorabilityDialog -> emitAction(ChatAction.NavigateToWebView(favorabilityUpgradeDialogUrl))
            is ChatIntent.OnFavorabilityNameAnimEnd -> {
                // The guard makes the reveal happen once. After `showFavorabilityName` is true,
                // later animation-end events do not overwrite the displayed name and polarity with
                // the pending values.
                if (!state.value.showFavorabilityName) {
                    updateState {
                        copy(
                            favorabilityName = pendingFavorabilityInfo,
                            favorabilityNamePositive = pendingFavorabilityUpgraded,
                            showFavorabilityName = true
                        )
                    }
                }
            }
            is ChatIntent.HideFavorabilityUpgradeAnim -> {
                updateState { copy(showFavorabilityUpgradeAnim = false) }
            }

            // --- 输入框 ---
            is ChatIntent.ChatInputText -> updateState { copy(chatInputText = intent.newText) }
            is ChatIntent.ChatInputFocused -> updateState { copy(chatInputFocused = intent.focused) }

            // --- 编辑消息 ---
            is ChatIntent.EditMsg -> {
                // When the character has been deleted, editing is refused. A toast is shown and no
                // edit state is set.
                if (state.value.characterDeleted) {
                    emitAction(ChatAction.ShowToast("该角色已被删除 无法进行操作"))
                    return
                }
                updateState { copy(editMsgId = intent.msgId, editMsgContent = intent.content, editMsgVisible = true) }
            }
            is ChatIntent.EditMsgTextChanged -> updateState { copy(editMsgContent = intent.newText) }
            is ChatIntent.EditMsgVisible -> updateState { copy(editMsgVisible = intent.show) }
            is ChatIntent.EditMsgConfirm -> {
                // Input is locked before `editMessage` runs. This branch never clears the lock.
                updateState { copy(chatInputDisabled = true) }
                editMessage()
            }

            // --- 灵感 ---
            is ChatIntent.ReqInspiration -> {
                // The keyboard is hidden only if the input has focus, and then the sort time is
                // updated with the id of the last message.
                if (state.value.chatInputFocused) {
                    emitAction(ChatAction.HideChatKeyboard)
                }
                updateSortTime(intent.lastMsgId)
            }
            is ChatIntent.SelectInspiration -> {
                // This is a toggle. Opening inspiration also clears `moreSelected`, so the two
                // panels are never open together, and a second tap only closes inspiration.
                if (!state.value.inspirationSelected) {
                    updateSortTime(intent.lastMsgId)
                    if (state.value.chatInputFocused) {
                        emitAction(ChatAction.HideChatKeyboard)
                    }
                    updateState { copy(inspirationSelected = true, moreSelected = false) }
                } else {
                    updateState { copy(inspirationSelected = false) }
                }
            }
            is ChatIntent.EditInspiration -> {
                updateState { copy(chatInputText = intent.content) }
                emitAction(ChatAction.ShowChatKeyboard)
            }
            is ChatIntent.ApplyInspiration -> {
                // The panel is closed and input locked before sending. The first-response trace is
                // reported after `sendMessage` returns, using the current user id and session.
                updateState { copy(chatInputDisabled = true, inspirationSelected = false) }
                sendMessage(intent.content)
                if (state.value.chatInputFocused) {
                    emitAction(ChatAction.HideChatKeyboard)
                }
                // 灵感回复首响埋点
                val xinyYhcId = localUserDataSource.userIdFlow.value
                // For example, `fromPanel = true` reports INSPIRATION_PANEL and `false` reports
                // INSPIRATION.
                val scene = if (intent.fromPanel) {
                    FirstResponseScene.INSPIRATION_PANEL
                } else {
                    FirstResponseScene.INSPIRATION
                }
                TraceReporter.reportFirstResponse(scene, intent.content, xinyYhcId, sessionId)
            }
            is ChatIntent.HideInspiration -> updateState { copy(inspirationSelected = false) }

            // --- "更多"面板 ---
            is ChatIntent.SelectMore -> {
                // This mirrors SelectInspiration: opening "more" closes inspiration and hides the
                // keyboard if it has focus. Closing "more" leaves everything else alone.
                if (!state.value.moreSelected) {
                    if (state.value.chatInputFocused) {
                        emitAction(ChatAction.HideChatKeyboard)
                    }
                    updateState { copy(inspirationSelected = false, moreSelected = true) }
                } else {
                    updateState { copy(moreSelected = false) }
                }
            }
            is ChatIntent.HideMore -> {
                updateState { copy(moreSelected = false) }
            }

            // --- 消息发送 ---
            is ChatIntent.SendMessage -> {
                // The text is captured before the input is cleared. If it were read after the
                // `updateState` below, the value sent would be the empty string.
                val content = state.value.chatInputText
                updateState { copy(chatInputText = "", chatInputDisabled = true) }
                sendMessage(content)
                // Only the first non-inspiration message is traced, with scene NORMAL and no
                // content.
                if (intent.firstMsg) {
                    // 非灵感首条消息首响埋点
                    val xinyYhcId = localUserDataSource.userIdFlow.value
                    TraceReporter.reportFirstResponse(FirstResponseScene.NORMAL, null, xinyYhcId, sessionId)
                }
            }
            is ChatIntent.RetrySendMsg -> updateState { copy(showResendMsgConfirmDialog = true, resendMsgLocalId = intent.localMsgId, resendMsgContent = intent.content) }
            is ChatIntent.RetrySendMsgConfirm -> {
                // RetrySendMsg already stored `resendMsgLocalId` and `resendMsgContent` when the
                // dialog opened. Confirming only hides the dialog, locks input and calls
                // `sendRetryMessage`.
                updateState { copy(chatInputDisabled = true, showResendMsgConfirmDialog = false) }
                sendRetryMessage()
            }
            is ChatIntent.RetrySendMsgConfirmDialogVisible -> updateState { copy(showResendMsgConfirmDialog = intent.show) }
            is ChatIntent.RefreshAiMessage -> {
                // This uses the same deleted-character guard as EditMsg, so a refresh is refused
                // with a toast.
                if (state.value.characterDeleted) {
                    emitAction(ChatAction.ShowToast("该角色已被删除 无法进行操作"))
                    return
                }
                updateState { copy(chatInputDisabled = true) }
                // Input is unlocked only from `onFinished`. A refresh failure opens the charge
                // dialog and leaves the unlocking to that same callback.
                messageRepository.updateMessageContent(
                    sessionId = sessionId,
                    questionMsgId = intent.requestId,
                    aiMsgId = intent.msgId,
                    targetId = intent.relationId,
                    onRefreshFailed = { updateState { copy(showChargeDialog = true) } },
                    onFinished = { updateState { copy(chatInputDisabled = false) } }
                )
            }
            is ChatIntent.LikeMessage -> {
                // 点赞
                messageRepository.muteSession(sessionId, intent.msgId, intent.confirm)
            }
            is ChatIntent.DislikeMessage -> {
                messageRepository.recallMessage(sessionId, intent.msgId, intent.confirm)
            }
            is ChatIntent.FullScreenChat -> {
                updateState { copy(fullScreenChat = intent.fullScreen) }
                // The in-memory state changes first so the UI reacts at once. The choice is then
                // saved under the key "full_screen_chat".
                dataStoreManager.putBoolean("full_screen_chat", intent.fullScreen)
            }

            // --- 新对话 ---
            is ChatIntent.TryCreateNewChat -> tryCreateNewChat()
            is ChatIntent.CreateNewChat -> {
                // The new-chat dialog is closed before the request, so it stays closed on both
                // success and failure.
                updateState { copy(showNewChatDialog = false) }
                when (val result = messageRepository.sendMessage2(state.value.characterId, state.value.identifyId, state.value.llmId, sessionId)) {
                    is DalraVexResult.Success -> {
                        // Null data ends the branch silently, with no navigation and no toast.
                        // Otherwise the pair gives the new session id and a flag passed to
                        // navigation.
                        val (newSid, shouldOpenNewChat) = result.data ?: return
                        emitAction(ChatAction.NavigateToNewSession(newSid, state.value.characterId, shouldOpenNewChat))
                        emitAction(ChatAction.ShowToast("已开启新对话"))
                    }
                    is DalraVexResult.Failure -> {
                        // The failure message is shown unchanged.
                        emitAction(ChatAction.ShowToast(result.msg))
                    }
                }
            }
            is ChatIntent.NewChatDialogVisible -> updateState { copy(showNewChatDialog = intent.show) }

            // --- 付费对话 ---
            is ChatIntent.ChargeDialogVisible -> updateState { copy(showChargeDialog = intent.show) }

            // --- UI 状态 ---
            is ChatIntent.DominantColor -> updateState { copy(dominantColor = intent.dominantColor) }
            is ChatIntent.UpdateIdentity -> updateState { copy(userName = intent.name, userGender = intent.gender, userIdentityDesc = intent.desc) }
            is ChatIntent.UpdateLLMModel -> updateState {
                // A model id that cannot be parsed falls back to 0. For example, "12" gives 12,
                // while "abc" or "" gives 0.
                copy(
                    llmId = intent.modelId.toIntOrNull() ?: 0,
                    llmModelName = intent.modelName
                )
            }
            is ChatIntent.ShareDialogVisible -> updateState { copy(showShareDialog = intent.visible) }
            is ChatIntent.PlainAction -> updateState { copy(heartAnimationState = ChatContract.HeartAnimationState.PLAYING) }
            is ChatIntent.EmptyAction -> updateState { copy(heartAnimationState = ChatContract.HeartAnimationState.HIDDEN) }
            is ChatIntent.InteractionEnabled -> {
                updateState { copy(interactionEnabled = intent.enabled) }
                // `interactionEnabled` and the upvote config always receive the same value.
                applyAiUpvoteConfig(intent.enabled)
            }

            // --- LLM 模型选择 ---
            is ChatIntent.OpenLLMModelScreen -> {
                // Navigation happens in every case, and only the flag differs. On success the flag
                // is true only when data is exactly `true` (null or false give false), and on
                // failure the flag is true.
                when (val result = messageRepository.getMessagesByRange(
                    sessionId = sessionId,
                    characterId = state.value.characterId,
                    identifyId = state.value.identifyId,
                    llmId = state.value.llmId
                )) {
                    is DalraVexResult.Success -> {
                        emitAction(ChatAction.NavigateToLLMModelScreen(sessionId, result.data == true))
                    }
                    is DalraVexResult.Failure -> {
                        emitAction(ChatAction.NavigateToLLMModelScreen(sessionId, true))
                    }
                }
            }
        }
    
}
