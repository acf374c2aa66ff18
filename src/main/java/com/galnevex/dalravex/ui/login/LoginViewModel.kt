/*
 * Drives a phone-number and SMS-code login screen: intents arrive through handleAction,
 * processIntent routes each to a handler, and handlers validate input with regexes, call
 * LoginRepository flows, and fold each emitted result into LoginState. State changes always go
 * through updateState with a pure companion helper, while one-shot UI events such as toasts,
 * countdown ticks and navigation go out through sendEffect. Login reads the phone number and
 * invite code from the current state, so the invite code must be verified or submitted before
 * login for it to be sent. A single countdownJob is shared by startCountdown, goBack and
 * onCleared.
 */
package com.galnevex.dalravex.ui.login

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录界面ViewModel
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val debugManager: DebugManager
) : BaseViewModel<LoginState, LoginIntent, LoginEffect>(LoginState(loginStep = LoginContract.LoginStep.INITIAL)) {

    /**
     * Each helper returns a copy of the state passed in with only the named fields changed.
     * Handlers pass them inside updateState lambdas, so they always act on the state current at
     * update time rather than a snapshot taken earlier.
     */
    companion object {
        /**
         * 更新调试对话框显示状态
         */
        private fun withDebugDialogVisibility(visible: Boolean, state: LoginState): LoginState =
            state.copy(showDebugDialog = visible)

        /**
         * 更新隐私政策同意
         */
        private fun withPrivacyAgreementUpdate(agreed: Boolean, state: LoginState): LoginState =
            state.copy(termsAccepted = agreed)

        /**
         * 处理发送验证码错误响应
         */
        private fun withSendCodeError(response: ApiResponse<*>, state: LoginState): LoginState =
            state.copy(
                errorMessage = response.msg ?: "获取验证码失败"
            )

        /**
         * 处理发送验证码失败
         */
        private fun withSendCodeFailed(state: LoginState): LoginState =
            state.copy(
                errorMessage = "获取验证码失败"
            )

        /**
         * 构造彻底失败的状态
         */
        private fun withLoginFailed(state: LoginState): LoginState =
            state.copy(verificationCodeErrorMessage = "登录失败")

        /**
         * 构造发送验证码成功状态
         */
        private fun withCodeSent(state: LoginState): LoginState =
            state.copy(
                loginStep = LoginContract.LoginStep.VERIFICATION_CODE,
                errorMessage = ""
            )

        /**
         * 重置到手机号输入状态
         */
        private fun withPhoneInputStep(state: LoginState): LoginState =
            state.copy(loginStep = LoginContract.LoginStep.PHONE_INPUT)

        /**
         * 重置到初始或手机号输入步骤
         */
        private fun withStep(step: LoginContract.LoginStep, state: LoginState): LoginState {
            // Moves back exactly one step and clears that step's inputs. From VERIFICATION_CODE it
            // returns to PHONE_INPUT and empties the code, its error and the countdown. From
            // PHONE_INPUT it returns to INITIAL and empties the phone number and its error. Any
            // other step, including INITIAL, returns the state unchanged.
            return when (step) {
                LoginContract.LoginStep.VERIFICATION_CODE -> state.copy(loginStep = LoginContract.LoginStep.PHONE_INPUT, verificationCode = "", verificationCodeErrorMessage = "", countdown = 0)
                LoginContract.LoginStep.PHONE_INPUT -> state.copy(loginStep = LoginContract.LoginStep.INITIAL, phoneNumber = "", errorMessage = "")
                else -> state
            }
        }

        /**
         * 更新验证码输入
         */
        private fun withCodeInput(code: String, valid: Boolean, state: LoginState): LoginState =
            state.copy(
                verificationCode = code,
                isVerificationCodeValid = valid || code.isEmpty(),
                verificationCodeErrorMessage = ""
            )

        /**
         * 更新倒计时秒数
         */
        private fun withCountdown(countdown: Int, state: LoginState): LoginState =
            state.copy(countdown = countdown)

        /**
         * 更新手机号输入
         */
        private fun withPhoneInput(phone: String, valid: Boolean, state: LoginState): LoginState =
            state.copy(
                phoneNumber = phone,
                isPhoneNumberValid = valid || phone.isEmpty(),
                errorMessage = ""
            )

        /**
         * 标记手机号无效
         */
        private fun withLoadingReset(state: LoginState): LoginState =
            state.copy(isPhoneNumberValid = false)

        /**
         * 构造登录响应错误状态
         */
        private fun withLoginError(response: ApiResponse<UserInfo>, state: LoginState): LoginState =
            state.copy(
                verificationCodeErrorMessage = response.msg ?: "登录失败"
            )

        /**
         * 标记手机号无效
         */
        private fun withErrorReset(state: LoginState): LoginState =
            state.copy(isPhoneNumberValid = false)

        /**
         * 构造邀请码验证成功状态
         */
        private fun withInviteCodeValid(inviteCode: String, state: LoginState): LoginState =
            state.copy(inviteCode = inviteCode, isInviteCodeValid = true, inviteCodeError = "")

        /**
         * 构造邀请码验证失败状态
         */
        private fun withInviteCodeInvalid(inviteCode: String, response: ApiResponse<Boolean>, state: LoginState): LoginState =
            state.copy(
                inviteCode = inviteCode,
                isInviteCodeValid = false,
                inviteCodeError = response.msg ?: "邀请码无效"
            )

        /**
         * 构造邀请码验证请求失败状态
         */
        private fun withVerifyFailed(inviteCode: String, response: ApiResponse<Boolean>, state: LoginState): LoginState =
            state.copy(
                inviteCode = inviteCode,
                isInviteCodeValid = false,
                inviteCodeError = response.msg ?: "验证邀请码失败"
            )

        /**
         * 构造网络错误状态
         */
        private fun withNetworkError(inviteCode: String, message: String, state: LoginState): LoginState =
            state.copy(inviteCode = inviteCode, isInviteCodeValid = false, inviteCodeError = message)

        /**
         * 重置邀请码验证状态
         */
        private fun withCodeCleared(state: LoginState): LoginState =
            state.copy(isInviteCodeValid = true, inviteCodeError = "")

        /**
         * 更新邀请码输入
         */
        private fun withInviteCodeSubmitted(inviteCode: String, state: LoginState): LoginState =
            state.copy(inviteCode = inviteCode, inviteCodeError = "")
    }

    /**
     * Holds at most one running countdown. startCountdown cancels the old job before storing a new
     * one, so ticks from two timers never interleave.
     */
    private var countdownJob: Job? = null

    /**
     * 验证手机号是否有效
     * 中国大陆手机号格式：11位数字，以1开头，第二位是3-9
     */
    fun isValidPhone(phoneNumber: String): Boolean {
        // Eleven digits, starting with 1, with the second digit from 3 to 9. For example,
        // "13812345678" matches, "12812345678" fails on the second digit, and a ten-digit number
        // fails on length.
        return phoneNumber.matches(Regex("^1[3-9]\\d{9}$"))
    }

    /**
     * 验证验证码是否有效
     * 6位数字验证码
     */
    fun isValidCode(code: String): Boolean {
        // Requires exactly six digits with nothing else. "012345" passes, while "12345" and
        // "1234567" fail.
        return code.matches(Regex("^\\d{6}$"))
    }

    /**
     * 切换调试环境
     */
    fun setDebugEnabled(enabled: Boolean) {
        // Only forwards the flag to DebugManager; LoginState is not touched.
        debugManager.setDebugEnvironment(enabled)
    }

    /**
     * Set agree privacy policy
     */
    fun setAgreed(agree: Boolean) {
        updateState { withPrivacyAgreementUpdate(agree, it) }
    }

    /**
     * 设置调试对话框是否显示
     */
    fun setDebugDialogVisible(visible: Boolean) {
        updateState { withDebugDialogVisibility(visible, it) }
    }

    /**
     * 处理手机号输入变化
     */
    fun onPhoneChanged(phone: String) {
        // Validity is computed before the update, and withPhoneInput also treats an empty string
        // as valid, so a cleared field shows no error. Every edit also clears errorMessage.
        val isValid = isValidPhone(phone)
        updateState { withPhoneInput(phone, isValid, it) }
    }

    /**
     * 处理验证码输入变化
     */
    fun onCodeChanged(code: String) {
        // If the code is valid it is already six digits long, so the check below fires on each
        // valid full code, including re-entries. login then reads the phone number from state
        // after this update has been applied.
        val isValid = isValidCode(code)
        updateState { withCodeInput(code, isValid, it) }
        
        // 如果输入了完整的6位数验证码，可以尝试自动登录
        if (code.length == 6 && isValid) {
            // 自动提交
            login(state.value.phoneNumber, code)
        }
    }

    /**
     * 处理邀请码验证
     */
    fun handleVerifyInviteCode(inviteCode: String) {
        // Stores the code and clears its error before the request, so the UI shows the submitted
        // value while waiting. Results are then mapped in this order: a failed Result gives a
        // fixed network message; a response that is not a success gives withVerifyFailed; data of
        // true marks the code valid; false or null data marks it invalid.
        viewModelScope.launch {
            updateState { withInviteCodeSubmitted(inviteCode, it) }
            loginRepository.checkAccount(inviteCode).collect { result ->
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    if (response.isSuccess()) {
                        // data 为 true 表示邀请码有效
                        val isExists = response.data ?: false
                        if (isExists) {
                            updateState { withInviteCodeValid(inviteCode, it) }
                        } else {
                            updateState { withInviteCodeInvalid(inviteCode, response, it) }
                        }
                    } else {
                        updateState { withVerifyFailed(inviteCode, response, it) }
                    }
                } else {
                    updateState { withNetworkError(inviteCode, "网络错误，请稍后重试", it) }
                }
            }
        }
    }

    /**
     * 执行登录操作
     */
    fun login(phoneNumber: String, code: String) {
        viewModelScope.launch {
            // The invite code is taken from state when the coroutine starts, so a later
            // invite-code edit does not affect a request already in flight. Success requires both
            // a successful response and non-null data; otherwise the server message, or a default,
            // goes into verificationCodeErrorMessage.
            loginRepository.loginByPhone(phoneNumber, code, state.value.inviteCode).collect { result ->
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    val data = response.data
                    if (response.isSuccess() && data != null) {
                        // 显示邀请码验证结果消息（如果有）
                        data.inviteResultMsg?.takeIf { it.isNotEmpty() }?.let { message ->
                            sendEffect(LoginEffect.ShowToast(message))
                        }
                        // 登录成功，发射导航效果
                        sendEffect(LoginEffect.NavigateToMain)
                    } else {
                        updateState { withLoginError(response, it) }
                    }
                } else {
                    // 登录失败
                    updateState { withLoginFailed(it) }
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode(phoneNumber: String) {
        // On success the step moves to VERIFICATION_CODE and errorMessage is cleared before the
        // countdown starts. Because startCountdown cancels any earlier timer, a resend restarts
        // the timer from 60.
        viewModelScope.launch {
            loginRepository.requestVerificationCode(phoneNumber).collect { result ->
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    if (response.isSuccess()) {
                        // 发送验证码成功，进入验证码输入步骤
                        updateState { withCodeSent(it) }
                        // 启动倒计时
                        startCountdown()
                    } else {
                        updateState { withSendCodeError(response, it) }
                    }
                } else {
                    // 发送验证码失败
                    updateState { withSendCodeFailed(it) }
                }
            }
        }
    }
    
    /**
     * 开始倒计时
     */
    fun startCountdown(seconds: Int = 60) {
        // 取消之前的倒计时任务
        countdownJob?.cancel()
        
        // With the default of 60, state is set to 60, then each pass sends an UpdateCountdown
        // effect and sets the state to i for i = 60 down to 1, one second apart, and finally sets
        // it to 0 after about 60 seconds. If seconds is 0 or less, the loop body never runs and
        // the state goes straight from seconds to 0. Cancelling the job during a delay leaves the
        // last value written.
        countdownJob = viewModelScope.launch {
            updateState { withCountdown(seconds, it) }
            
            for (i in seconds downTo 1) {
                sendEffect(LoginEffect.UpdateCountdown(i))
                updateState { withCountdown(i, it) }
                delay(1000)
            }
            
            updateState { withCountdown(0, it) }
        }
    }
    
    /**
     * 处理发送验证码按钮点击
     */
    fun onSendCodeClicked() {
        // Validates the phone number stored in state, not a parameter. An invalid number only
        // flips isPhoneNumberValid to false and shows a toast, with no request sent.
        val phoneNumber = state.value.phoneNumber
        if (!isValidPhone(phoneNumber)) {
            updateState { withLoadingReset(it) }
            sendEffect(LoginEffect.ShowToast("请输入正确的手机号"))
            return
        }
        
        sendVerificationCode(phoneNumber)
    }
    
    /**
     * 处理登录按钮点击
     */
    fun onLoginClicked() {
        // Performs the same check as onSendCodeClicked, and both end in sendVerificationCode. Only
        // the helper used for the invalid case differs, and it has the same effect.
        val phoneNumber = state.value.phoneNumber
        if (!isValidPhone(phoneNumber)) {
            updateState { withErrorReset(it) }
            sendEffect(LoginEffect.ShowToast("请输入正确的手机号"))
            return
        }
        
        // 请求验证码
        sendVerificationCode(phoneNumber)
    }
    
    /**
     * 重置邀请码验证状态
     */
    fun resetCodeInput() {
        // Marks the invite code valid and clears its error, but keeps the stored inviteCode, which
        // login will still send.
        updateState { withCodeCleared(it) }
    }
    
    /**
     * 返回到手机号输入状态
     */
    fun backToPhoneInput() {
        // Changes only the step; the entered code, its error and any running countdown stay as
        // they are.
        updateState { withPhoneInputStep(it) }
    }

    /**
     * All intents from the UI enter here and are handled by processIntent.
     */
    override fun handleAction(intent: LoginIntent) {
        processIntent(intent)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the timer loop once the ViewModel is cleared.
        countdownJob?.cancel()
    }

    /**
     * 重置登录流程到上一步
     */
    fun goBack() {
        // The timer is stopped first so that no later tick overwrites the countdown value of 0
        // that withStep sets. The step is read before updateState so that the way back is chosen
        // from the step the user was on.
        countdownJob?.cancel()
        val currentStep = state.value.loginStep
        updateState {
            withStep(currentStep, it)
        }
    }

    /**
     * 根据 LoginIntent 分发到相应的处理逻辑
     */
    fun processIntent(intent: LoginIntent) {
        // Routing follows the code rather than the intent names: SendVerificationCode goes through
        // onLoginClicked, and ResendVerificationCode goes through onSendCodeClicked. Both validate
        // the phone number and then request a code.
        when (intent) {
            is LoginIntent.InputPhoneNumber -> onPhoneChanged(intent.phoneNumber)
            is LoginIntent.InputVerificationCode -> onCodeChanged(intent.code)
            is LoginIntent.SendVerificationCode -> onLoginClicked()
            is LoginIntent.ResendVerificationCode -> onSendCodeClicked()
            is LoginIntent.Login -> backToPhoneInput()
            is LoginIntent.BackToPreviousStep -> goBack()
            is LoginIntent.VerifyInviteCode -> handleVerifyInviteCode(intent.code)
            is LoginIntent.InviteCodeValidated -> resetCodeInput()
            is LoginIntent.DebugDialogVisible -> setDebugDialogVisible(intent.visible)
            is LoginIntent.SwitchEnvironment -> setDebugEnabled(intent.debug)
            is LoginIntent.UpdateTermsAccepted -> setAgreed(intent.accepted)
        }
    }
}
