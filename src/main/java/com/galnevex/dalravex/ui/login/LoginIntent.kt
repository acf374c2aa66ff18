package com.galnevex.dalravex.ui.login

import com.galnevex.dalravex.architecture.UiIntent

/**
 * 登录页面意图
 * 表示用户在登录页面的交互行为
 */
sealed class LoginIntent : UiIntent {
    /**
     * 输入手机号
     */
    data class InputPhoneNumber(val phoneNumber: String) : LoginIntent()
    
    /**
     * 输入验证码
     */
    data class InputVerificationCode(val code: String) : LoginIntent()
    
    /**
     * 发送验证码
     */
    data object SendVerificationCode : LoginIntent()
    
    /**
     * 重新发送验证码
     */
    data object ResendVerificationCode : LoginIntent()
    
    /**
     * 返回上一步
     */
    data object BackToPreviousStep : LoginIntent()
    
    /**
     * 登录
     */
    data object Login : LoginIntent()
    
    /**
     * 验证邀请码
     */
    data class VerifyInviteCode(val code: String) : LoginIntent()
    
    /**
     * 邀请码验证成功
     */
    data object InviteCodeValidated : LoginIntent()
    
    /**
     * 切换测试环境
     */
    data class SwitchEnvironment(val debug: Boolean) : LoginIntent()
    
    /**
     * 设置测试环境弹窗可见性
     */
    data class DebugDialogVisible(val visible: Boolean) : LoginIntent()
    
    /**
     * 更新协议同意状态
     */
    data class UpdateTermsAccepted(val accepted: Boolean) : LoginIntent()
}
