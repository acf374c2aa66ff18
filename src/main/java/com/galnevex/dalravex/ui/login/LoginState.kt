/*
 * Immutable snapshot of the login screen, built from defaults that describe an empty form at step
 * INITIAL with no countdown running and the terms not yet accepted. Changes are made by copying it
 * with new values. Validity flags start as true and error texts as empty strings, so a fresh state
 * carries no errors.
 */
package com.galnevex.dalravex.ui.login

import com.galnevex.dalravex.architecture.UiState

/**
 * 登录页面状态
 * 表示登录页面的状态模型
 */
data class LoginState(
    // 手机号输入
    val phoneNumber: String = "",
    // 验证码输入
    val verificationCode: String = "",
    // 手机号是否有效
    val isPhoneNumberValid: Boolean = true,
    // 验证码是否有效
    val isVerificationCodeValid: Boolean = true,
    // 当前登录步骤
    val loginStep: LoginContract.LoginStep = LoginContract.LoginStep.INITIAL,
    // 验证码发送倒计时
    val countdown: Int = 0,
    // 错误信息
    val errorMessage: String = "",
    // 验证码错误信息
    val verificationCodeErrorMessage: String = "",
    // 邀请码状态
    val inviteCode: String = "",
    val isInviteCodeValid: Boolean = true,
    val inviteCodeError: String = "",
    // 是否显示测试环境弹窗
    val showDebugDialog: Boolean = false,
    // 是否已同意协议
    val termsAccepted: Boolean = false
) : UiState {
    /**
     * 打印状态
     */
    override fun toString(): String {
        // Writes out all thirteen properties in declaration order, as the generated data class
        // version would, but under the prefix "State" rather than "LoginState".
        return "State(phoneNumber=$phoneNumber, verificationCode=$verificationCode, " +
                "isPhoneNumberValid=$isPhoneNumberValid, isVerificationCodeValid=$isVerificationCodeValid, " +
                "loginStep=$loginStep, countdown=$countdown, errorMessage=$errorMessage, " +
                "verificationCodeErrorMessage=$verificationCodeErrorMessage, inviteCode=$inviteCode, " +
                "isInviteCodeValid=$isInviteCodeValid, inviteCodeError=$inviteCodeError, " +
                "showDebugDialog=$showDebugDialog, termsAccepted=$termsAccepted)"
    }
}
