package com.galnevex.dalravex.ui.login

import com.galnevex.dalravex.architecture.UiEffect

/**
 * 登录页面副作用
 * 表示登录页面的一次性事件
 */
sealed class LoginEffect : UiEffect {
    /**
     * 显示提示信息
     */
    data class ShowToast(val message: String) : LoginEffect()
    
    /**
     * 跳转到主页
     */
    data object NavigateToMain : LoginEffect()
    
    /**
     * 更新验证码倒计时
     */
    data class UpdateCountdown(val seconds: Int) : LoginEffect()
}
