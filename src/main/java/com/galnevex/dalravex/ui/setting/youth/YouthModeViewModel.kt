/*
 * Runs the youth mode password flow. Screen intents update the shared state, and one-shot effects
 * tell the screen to navigate, show a message or exit. On creation it reads the stored on/off
 * status through the settings use case. Enabling means setting a four-character password and
 * confirming it, and a match stores the password and turns the mode on. Disabling checks the
 * entered password through the use case and, if it is accepted, turns the mode off.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import com.galnevex.dalravex.ui.setting.youth.YouthModeContract.PasswordInputMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class YouthModeViewModel @Inject constructor(
    private val youthModeUseCase: SettingUseCase,
) : BaseViewModel<YouthModeState, YouthModeIntent, YouthModeEffect>(YouthModeState()) {
    
    /**
     * Starts the status load as soon as the view model exists, so loading stays true until the use
     * case answers.
     */
    init {
        loadYouthModeStatus()
    }

    /**
     * Forwards base class actions to handleIntent, which the screen may also call directly.
     */
    override fun handleAction(action: YouthModeIntent) {
        handleIntent(action)
    }

    fun handleIntent(intent: YouthModeIntent) {
        when (intent) {
            is YouthModeIntent.EnableRequested -> {
                // Clears earlier input and errors so a fresh password is entered before the screen
                // navigates.
                updateState { 
                    it.copy(
                        passwordInputMode = PasswordInputMode.SETTING_PASSWORD,
                        password = "",
                        confirmPassword = "",
                        errorMessage = "",
                        isDisabling = false
                    )
                }
                sendEffect(YouthModeEffect.NavigateToSettingPassword)
            }
            is YouthModeIntent.DisableRequested -> {
                // confirmPassword is left as it is, because only password is read while verifying.
                updateState { 
                    it.copy(
                        passwordInputMode = PasswordInputMode.VERIFYING_PASSWORD,
                        password = "",
                        errorMessage = "",
                        isDisabling = true
                    )
                }
                sendEffect(YouthModeEffect.NavigateToVerifyPassword)
            }
            is YouthModeIntent.PasswordChanged -> {
                // The length is checked on each keystroke. While disabling, the step never
                // changes. For example, while enabling, the fourth character of 1234 moves the
                // step to confirming. Any edit clears the error.
                updateState { 
                    // 如果是设置密码模式且输入了4位密码，自动切换到确认模式
                    val newMode = if (intent.value.length == 4 && !it.isDisabling) {
                        PasswordInputMode.CONFIRMING_PASSWORD
                    } else {
                        it.passwordInputMode
                    }
                    it.copy(
                        password = intent.value,
                        passwordInputMode = newMode,
                        errorMessage = ""
                    )
                }
                
            }
            is YouthModeIntent.ConfirmPasswordChanged -> {
                updateState { it.copy(confirmPassword = intent.value, errorMessage = "") }
                // Validation fires only at exactly four characters, so shorter or longer input
                // never triggers it.
                if (intent.value.length == 4) {
                    validatePasswords()
                }
            }
            is YouthModeIntent.PasswordSubmitted -> {
                // Submissions of any other length are ignored without setting an error.
                if (intent.value.length == 4) {
                    verifyPasswordAndDisable(intent.value)
                }
            }
            is YouthModeIntent.ErrorDismissed -> {
                updateState { it.copy(errorMessage = "") }
            }
        }
    }
    
    fun loadYouthModeStatus() {
        viewModelScope.launch {
            updateState { it.copy(loading = true) }
            
            // The Boolean returned by loadSettings is used directly as the enabled flag.
            val enabled = youthModeUseCase.loadSettings()
            updateState { 
                it.copy(
                    isYouthModeEnabled = enabled,
                    loading = false
                ) 
            }
        }
    }
    
    fun validatePasswords() {
        // Takes a snapshot once, so the coroutine below stores this password even if the input
        // changes meanwhile.
        val currentState = state.value
        if (currentState.password == currentState.confirmPassword) {
            // 密码匹配，开启青少年模式
            viewModelScope.launch {
                updateState { it.copy(loading = true) }
                
                // The password goes to setTheme, then setNotificationEnabled(true) marks the mode
                // on. Both calls finish before the state is flipped.
                youthModeUseCase.setTheme(currentState.password)
                youthModeUseCase.setNotificationEnabled(true)
                updateState { 
                    it.copy(
                        isYouthModeEnabled = true,
                        loading = false,
                        passwordInputMode = PasswordInputMode.NONE,
                        password = "",
                        confirmPassword = ""
                    ) 
                }
                sendEffect(YouthModeEffect.ShowMessage("青少年模式开启成功"))
                // The success message is sent before the exit effect, so it is queued first.
                sendEffect(YouthModeEffect.ExitAfterEnable)
            }
        } else {
            // 密码不匹配，重新设置密码
            updateState { 
                // The first password and the confirming step are kept, so only the confirmation
                // has to be retyped.
                it.copy(
                    errorMessage = "两次输入的密码不一致，请重新输入",
                    confirmPassword = "" // 清空确认密码
                ) 
            }
            // 保持在当前模式，等待用户重新输入
        }
    }
    
    fun verifyPasswordAndDisable(password: String) {
        viewModelScope.launch {
            updateState { it.copy(loading = true) }
            
            // The Boolean returned by setLanguage decides whether the password is accepted.
            val darkModePassword = youthModeUseCase.setLanguage(password)
            
            if (darkModePassword) {
                youthModeUseCase.setNotificationEnabled(false)
                updateState { 
                    it.copy(
                        isYouthModeEnabled = false,
                        loading = false,
                        passwordInputMode = PasswordInputMode.NONE,
                        password = "",
                        isDisabling = false
                    ) 
                }
                sendEffect(YouthModeEffect.ShowMessage("青少年模式关闭成功"))
                sendEffect(YouthModeEffect.ExitAfterDisable)
            } else {
                // On rejection the step stays at verifying and isDisabling stays true, so the next
                // four-character submit retries the same path.
                updateState { 
                    it.copy(
                        loading = false,
                        errorMessage = "密码错误，请重新输入",
                        password = "" // 清空密码
                    ) 
                }
            }
        }
    }
}
