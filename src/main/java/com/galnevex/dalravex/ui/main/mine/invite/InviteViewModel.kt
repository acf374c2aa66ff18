/*
 * Drives the invite screen: handleAction forwards each intent to dispatchIntent, which either
 * loads invite info or copies the current code. Loading collects the repository flow and turns
 * thrown errors, failed Results and unsuccessful responses alike into an error state plus a
 * ShowMessage effect. Copying reads inviteInfo already held in state, so it yields a code only
 * after a successful load.
 */
package com.galnevex.dalravex.ui.main.mine.invite

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.invite.repository.InviteRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 邀请ViewModel
 * 负责邀请功能的业务逻辑
 */
@HiltViewModel
class InviteViewModel @Inject constructor(
    private val inviteRepository: InviteRepository
) : BaseViewModel<InviteUiState, InviteIntent, InviteEffect>(InviteUiState()) {
    
    /**
     * Requests the first load on construction, so the screen need not send an intent.
     */
    init {
        // 初始化时加载邀请信息
        postAction(InviteIntent.LoadInviteInfo)
    }

    override fun handleAction(action: InviteIntent) {
        dispatchIntent(action)
    }
    
    /**
     * 处理Intent
     */
    fun dispatchIntent(intent: InviteIntent) {
        when (intent) {
            InviteIntent.LoadInviteInfo -> {
                loadInviteInfo()
            }
            InviteIntent.CopyInviteCode -> {
                copyInviteCode()
            }
        }
    }
    
    /**
     * 加载邀请信息
     */
    fun loadInviteInfo() {
        viewModelScope.launch {
            // Clears any earlier error while the new load runs.
            updateState { it.copy(isLoading = true, error = null) }

            // catch handles only exceptions thrown upstream by observeInvites; once it runs the
            // flow ends and no further results arrive.
            inviteRepository.observeInvites()
                .catch { error ->
                    // 处理异常
                    updateState {
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "获取邀请信息失败"
                        )
                    }
                    sendEffect(InviteEffect.ShowMessage(error.message ?: "获取邀请信息失败"))
                }
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            if (response.isSuccess) {
                                // Every successful emission reapplies this, so the latest response
                                // wins.
                                updateState {
                                    it.copy(
                                        isLoading = false,
                                        inviteInfo = response.data,
                                        error = null
                                    )
                                }
                            } else {
                                // 处理API错误
                                updateState {
                                    // error takes response.msg as is and may become null, while
                                    // the message below falls back to the default text.
                                    it.copy(
                                        isLoading = false,
                                        error = response.msg
                                    )
                                }
                                sendEffect(InviteEffect.ShowMessage(response.msg ?: "获取邀请信息失败"))
                            }
                        },
                        onFailure = { error ->
                            // 处理失败结果
                            updateState {
                                it.copy(
                                    isLoading = false,
                                    error = error.message ?: "获取邀请信息失败"
                                )
                            }
                            sendEffect(InviteEffect.ShowMessage(error.message ?: "获取邀请信息失败"))
                        }
                    )
                }
        }
    }

    /**
     * 复制邀请码
     */
    fun copyInviteCode() {
        // If no load has succeeded or the code is null, only the unavailable message is sent.
        val inviteCode = state.value.inviteInfo?.inviteCode
        if (inviteCode != null) {
            // The code goes to the UI first, then the flag is set and the confirmation shown.
            sendEffect(InviteEffect.CopyCode(inviteCode))
            updateState { it.copy(isInviteCodeCopied = true) }
            sendEffect(InviteEffect.ShowMessage("邀请码已复制"))
        } else {
            sendEffect(InviteEffect.ShowMessage("邀请码不可用"))
        }
    }
}
