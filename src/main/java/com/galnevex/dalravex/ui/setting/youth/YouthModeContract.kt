/*
 * Types for the youth mode screen: the password input steps as an enum nested in a holder object,
 * the intents the screen sends, and the one-time effects it receives. Password entry is split into
 * per-field change intents and a separate submit intent.
 */
package com.galnevex.dalravex.ui.setting.youth

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent

object YouthModeContract {
    /**
     * 密码输入阶段：设置、确认（开启时）与验证（关闭时）
     */
    enum class PasswordInputMode {
        NONE,
        SETTING_PASSWORD,
        CONFIRMING_PASSWORD,
        VERIFYING_PASSWORD
    }
}

/**
 * 青少年模式页面意图
 */
sealed class YouthModeIntent : UiIntent {
    data object EnableRequested : YouthModeIntent()
    data object DisableRequested : YouthModeIntent()
    /**
     * The two change intents carry each field's text as typed. They are kept apart from
     * PasswordSubmitted, which carries the value being submitted.
     */
    data class PasswordChanged(val value: String) : YouthModeIntent()
    data class ConfirmPasswordChanged(val value: String) : YouthModeIntent()
    data class PasswordSubmitted(val value: String) : YouthModeIntent()
    data object ErrorDismissed : YouthModeIntent()
}

/**
 * 青少年模式页面一次性事件
 */
sealed class YouthModeEffect : UiEffect {
    data class ShowMessage(val message: String) : YouthModeEffect()
    data object NavigateToSettingPassword : YouthModeEffect()
    data object NavigateToVerifyPassword : YouthModeEffect()
    /**
     * Enabling and disabling have separate exit effects, so the receiver can tell which way the
     * mode was switched.
     */
    data object ExitAfterEnable : YouthModeEffect()
    data object ExitAfterDisable : YouthModeEffect()
}
