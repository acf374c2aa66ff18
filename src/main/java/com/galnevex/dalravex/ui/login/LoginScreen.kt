/*
 * Renders the login flow for a LoginViewModel through MviScreen, which supplies the current
 * LoginState and a dispatch function and hands one-off LoginEffect values to handleEffect for
 * navigation and toasts. Inside that content, a full-size background image and a background video
 * are declared first, then LoginContent, which chooses one of three step screens from
 * state.loginStep. User actions become LoginIntent values, sent through dispatch or, in the
 * INITIAL step, straight to model.processIntent. A bottom-sheet menu dispatches environment-switch
 * intents, and the preview renders LoginContent with a fixed INITIAL state.
 */
package com.galnevex.dalravex.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.SheetMenuItem
import com.galnevex.dalravex.ui.components.CommonSecureGuard
import com.galnevex.dalravex.ui.components.CommonBottomSheetMenuDialog
import com.galnevex.dalravex.ui.components.media.VideoBackgroundPlayer

/**
 * 登录屏幕入口
 */
@Composable
fun LoginScreen(
    navController: NavController,
    onNavigateToMain: () -> Unit = {},
    viewModel: LoginViewModel = hiltViewModel()
) {
    // Read here during composition because handleEffect is a plain suspend lambda, not a
    // composable, so it cannot read LocalContext itself; the captured context is what the toast is
    // built with.
    val context = LocalContext.current
    
    // 定义副作用处理函数，处理跳转等操作
    val handleEffect: suspend (LoginEffect) -> Unit = { effect ->
        when (effect) {
            is LoginEffect.NavigateToMain -> {
                // Navigation is left to the caller; with the default empty callback this effect
                // does nothing.
                onNavigateToMain()
            }
            is LoginEffect.ShowToast -> {
                // Shows the effect's message for Toast.LENGTH_SHORT.
                android.widget.Toast.makeText(context, effect.message, android.widget.Toast.LENGTH_SHORT).show()
            }
            is LoginEffect.UpdateCountdown -> {

            }
        }
    }
    
    // 渲染主体屏幕
    MviScreen(
        viewModel = viewModel,
        onEffect = handleEffect
    ) { state, dispatch ->
        // 全屏背景图
        Image(
            painter = painterResource(R.drawable.bg_page_login),
            contentDescription = "登录背景",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Takes the same fillMaxSize modifier as the image above, so both cover the same area.
        VideoBackgroundPlayer(R.raw.anim_login_bg, Modifier.fillMaxSize())

        // 创建修饰符
        val modifier = Modifier.fillMaxSize()
        
        // 创建意图处理函数
        val onPhoneNumberInput = remember(dispatch) { { input: String -> dispatch(LoginIntent.InputPhoneNumber(input)) } }
        // Each callback is wrapped in remember keyed on dispatch, so the same lambda instance is
        // reused across recompositions while dispatch stays the same, and a new one is built only
        // when dispatch changes.
        val onCodeInput = remember(dispatch) { { input: String -> dispatch(LoginIntent.InputVerificationCode(input)) } }
        // Takes no input; the phone number to send to is not passed here and comes from whatever
        // state the view model holds.
        val onSendVerificationCode = remember(dispatch) { { dispatch(LoginIntent.SendVerificationCode) } }
        val onResendVerificationCode = remember(dispatch) { { dispatch(LoginIntent.ResendVerificationCode) } }
        val onLogin = remember(dispatch) { { dispatch(LoginIntent.Login) } }
        // Shared by the phone-input and verification-code screens; the view model decides which
        // step is the previous one.
        val onBack = remember(dispatch) { { dispatch(LoginIntent.BackToPreviousStep) } }
        
        // 直接使用传入的状态
        val collectedState = state
        
        // 显示根据当前登录步骤选择的内容
        LoginContent(
            state = collectedState,
            onPhoneNumberInput = onPhoneNumberInput,
            onCodeInput = onCodeInput,
            onSendVerificationCode = onSendVerificationCode,
            onResendVerificationCode = onResendVerificationCode,
            onLogin = onLogin,
            onBack = onBack,
            onShowLoading = remember(dispatch) { { dispatch(LoginIntent.DebugDialogVisible(true)) } },
            modifier = modifier,
            model = viewModel
        )
        
        // 调试环境切换弹窗
        CommonBottomSheetMenuDialog(
            visible = false,
            menus = listOf(
                SheetMenuItem(
                    title = "测试环境",
                    action = remember(dispatch) { {
                        // For the test-environment entry, the switch is dispatched first with
                        // true, then the dialog is hidden, so each tap sends two intents in that
                        // order.
                        dispatch(LoginIntent.SwitchEnvironment(true))
                        dispatch(LoginIntent.DebugDialogVisible(false))
                    } }
                ),
                SheetMenuItem(
                    title = "正式环境",
                    action = remember(dispatch) { {
                        // The production entry sends false, with the same two-intent order as the
                        // test entry.
                        dispatch(LoginIntent.SwitchEnvironment(false))
                        dispatch(LoginIntent.DebugDialogVisible(false))
                    } }
                )
            ),
            onDismissClick = remember(dispatch) { { dispatch(LoginIntent.DebugDialogVisible(false)) } }
        )
    }
}

/**
 * 内部登录内容实现
 */
@Composable
private fun LoginContent(
    state: LoginState,
    onPhoneNumberInput: (String) -> Unit,
    onCodeInput: (String) -> Unit,
    onSendVerificationCode: () -> Unit,
    onResendVerificationCode: () -> Unit,
    onLogin: () -> Unit,
    onBack: () -> Unit,
    onShowLoading: () -> Unit,
    modifier: Modifier = Modifier,
    model: LoginViewModel
) {
    // 获取当前登录步骤
    val currentStep = state.loginStep
    
    // 根据登录步骤渲染不同的屏幕内容
    when (currentStep) {
        // In this branch, invite-code, validation and terms intents go straight to
        // model.processIntent instead of through dispatch. The checkbox reflects
        // state.termsAccepted, and onOpenDebugDialog is onShowLoading, which dispatches
        // DebugDialogVisible(true).
        LoginContract.LoginStep.INITIAL -> {
            // 邀请码验证页面
            InitialLoginScreen(
                onLoginClick = onLogin,
                onVerifyInviteCode = { code ->
                    model.processIntent(com.galnevex.dalravex.ui.login.LoginIntent.VerifyInviteCode(code))
                },
                onInviteCodeValidated = {
                    // 用户已通过邀请码验证
                    model.processIntent(com.galnevex.dalravex.ui.login.LoginIntent.InviteCodeValidated)
                },
                onOpenDebugDialog = onShowLoading,
                needsInviteCode = state.isInviteCodeValid,
                inviteCodeError = state.inviteCodeError,
                modifier = modifier,
                agreed = state.termsAccepted,
                onAgreementToggled = { checked ->
                    model.processIntent(com.galnevex.dalravex.ui.login.LoginIntent.UpdateTermsAccepted(checked))
                }
            )
        }
        // This branch and VERIFICATION_CODE both add CommonSecureGuard after their screen; the
        // INITIAL branch does not.
        LoginContract.LoginStep.PHONE_INPUT -> {
            // 显示手机号输入屏幕
            PhoneInputScreen(
                state = state,
                onPhoneNumberChanged = onPhoneNumberInput,
                onSendVerificationCode = onSendVerificationCode,
                onBackClick = onBack,
                modifier = modifier
            )
            // 安全保护
            CommonSecureGuard()
        }
        // VerificationCodeScreen gets no modifier, so it uses its own default instead of the
        // fillMaxSize modifier the other two branches get.
        LoginContract.LoginStep.VERIFICATION_CODE -> {
            // 显示验证码输入屏幕
            VerificationCodeScreen(
                state = state,
                onVerificationCodeChanged = onCodeInput,
                onResendVerificationCode = onResendVerificationCode,
                onBackClick = onBack
            )
            // 安全保护
            CommonSecureGuard()
        }
    }
}

/**
 * Only loginStep picks the branch that renders. Here it is INITIAL, so the preview shows
 * InitialLoginScreen with the LoginState defaults for invite-code and terms fields.
 */
@Preview(name = "登录屏幕-各种状态", showBackground = true)
@Composable
fun LoginScreenPreview() {
    // 准备预览数据
    val previewState = LoginState(
        phoneNumber = "13812345678",
        verificationCode = "",
        isPhoneNumberValid = true,
        isVerificationCodeValid = true,
        loginStep = LoginContract.LoginStep.INITIAL,
        countdown = 0
    )
    
    // Every callback is a no-op, but the model still comes from hiltViewModel(), and the INITIAL
    // branch calls processIntent on it directly.
    MaterialTheme {
        // 渲染登录内容
        LoginContent(
            state = previewState,
            onPhoneNumberInput = {},
            onCodeInput = {},
            onSendVerificationCode = {},
            onResendVerificationCode = {},
            onLogin = {},
            onBack = {},
            onShowLoading = {},
            modifier = Modifier.fillMaxSize(),
            model = hiltViewModel()
        )
    }
}
