/*
 * Holds the editable name, gender and description of one character, and turns screen intents into
 * state updates or repository calls. Save sends the characterId held in state, and within this
 * class only setCharacterId changes it. Loading and saving each run in viewModelScope and collect
 * a repository flow whose items are Result values. Each failure path clears isLoading and sends a
 * toast effect. A successful save sends a toast, then a SaveSucceeded effect carrying the saved
 * values.
 */
package com.galnevex.dalravex.ui.identity

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.identity.repository.IdentityRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.data.mapper.Gender

/**
 * 身份设定ViewModel
 */
@HiltViewModel
class IdentitySettingViewModel @Inject constructor(
    private val identityRepository: IdentityRepository
) : BaseViewModel<IdentitySettingState, IdentitySettingIntent, IdentitySettingEffect>(
    IdentitySettingState()
) {

    /**
     * Field edits only copy the new value into state; nothing is checked or sent to the repository
     * until Save.
     */
    override fun handleAction(intent: IdentitySettingIntent) {
        when (intent) {
            is IdentitySettingIntent.NameChanged -> {
                updateState { state ->
                    state.copy(name = intent.value)
                }
            }
            is IdentitySettingIntent.GenderChanged -> {
                updateState { state ->
                    state.copy(gender = intent.value)
                }
            }
            is IdentitySettingIntent.DescChanged -> {
                updateState { state ->
                    state.copy(desc = intent.value)
                }
            }
            is IdentitySettingIntent.Save -> saveIdentitySetting()
        }
    }

    /**
     * The id is stored before loading starts, so a later Save targets the same character; each
     * call launches a new load.
     */
    fun setCharacterId(characterId: Long) {
        updateState { state ->
            state.copy(characterId = characterId)
        }
        loadIdentitySettingData(characterId)
    }

    /**
     * isLoading is set to true before the coroutine starts and is cleared again on every outcome
     * branch below.
     */
    private fun loadIdentitySettingData(characterId: Long) {
        updateState { state ->
            state.copy(isLoading = true)
        }

        viewModelScope.launch {
            try {
                // The flow is collected rather than read once, so every emission goes through the
                // branches below; each successful emission replaces name, gender and desc,
                // overwriting anything typed since.
                identityRepository.observeUserById(characterId).collect { result ->
                    result.fold(
                        onSuccess = { userState ->
                            if (userState.isSuccess() && userState.data != null) {
                                // This branch needs both userState.isSuccess() and non-null data;
                                // otherwise the else branch toasts userState.msg, or a fixed
                                // fallback text when msg is null.
                                updateState { state ->
                                    state.copy(
                                        isLoading = false,
                                        name = userState.data.name,
                                        gender = Gender.fromCode(userState.data.gender),
                                        desc = userState.data.desc
                                    )
                                }
                            } else {
                                updateState { state ->
                                    state.copy(isLoading = false)
                                }
                                sendEffect(
                                    IdentitySettingEffect.ShowToast(
                                        userState.msg ?: "获取身份设定失败"
                                    )
                                )
                            }
                        },
                        onFailure = { exception ->
                            updateState { state ->
                                state.copy(isLoading = false)
                            }
                            sendEffect(
                                IdentitySettingEffect.ShowToast(
                                    "获取身份设定失败: ${exception.message}"
                                )
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions thrown while collecting the flow, as opposed to failures the
                // flow emits as Result.failure, which onFailure handles above.
                updateState { state ->
                    state.copy(isLoading = false)
                }
                sendEffect(
                    IdentitySettingEffect.ShowToast(
                        "获取身份设定失败: ${e.message}"
                    )
                )
            }
        }
    }

    private fun saveIdentitySetting() {
        viewModelScope.launch {
            try {
                // This snapshot is taken once, so the repository call and the SaveSucceeded effect
                // both use these values even if fields change while saving.
                val currentState = state.value

                // A name made only of spaces, such as "  ", is rejected with a toast; no
                // repository call is made and isLoading is not touched.
                if (currentState.name.isBlank()) {
                    sendEffect(IdentitySettingEffect.ShowToast("请输入姓名"))
                    return@launch
                }

                identityRepository.loginWithCredentials(
                    id = currentState.characterId,
                    name = currentState.name,
                    gender = currentState.gender,
                    desc = currentState.desc
                ).collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            if (response.isSuccess()) {
                                // The success toast is sent before SaveSucceeded, so anything
                                // consuming effects receives them in that order.
                                updateState { state ->
                                    state.copy(isLoading = false)
                                }
                                sendEffect(IdentitySettingEffect.ShowToast("保存成功"))
                                sendEffect(
                                    IdentitySettingEffect.SaveSucceeded(
                                        name = currentState.name,
                                        gender = currentState.gender,
                                        desc = currentState.desc
                                    )
                                )
                            } else {
                                updateState { state ->
                                    state.copy(isLoading = false)
                                }
                                sendEffect(
                                    IdentitySettingEffect.ShowToast(
                                        response.msg ?: "保存失败"
                                    )
                                )
                            }
                        },
                        onFailure = { exception ->
                            updateState { state ->
                                state.copy(isLoading = false)
                            }
                            sendEffect(
                                IdentitySettingEffect.ShowToast(
                                    "保存失败: ${exception.message}"
                                )
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Exceptions thrown while calling or collecting loginWithCredentials end up here;
                // a null exception message appears as the text null in the toast.
                updateState { state ->
                    state.copy(isLoading = false)
                }
                sendEffect(IdentitySettingEffect.ShowToast("保存失败: ${e.message}"))
            }
        }
    }
}
