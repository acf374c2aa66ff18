/*
 * Holds the ordered steps of the login flow as one enum nested in a namespace object.
 */
package com.galnevex.dalravex.ui.login

/**
 * 登录流程约定
 */
object LoginContract {
    /**
     * 登录步骤：邀请码/协议页 → 手机号输入 → 验证码输入
     */
    enum class LoginStep {
        INITIAL,
        PHONE_INPUT,
        VERIFICATION_CODE
    }
}
