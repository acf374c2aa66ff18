/*
 * Shows the login step where the user types a six-digit code sent to a phone number. All displayed
 * values come from the LoginState passed in. Code edits, resend taps and back taps leave only
 * through the three callbacks, so the caller owns the code, the error text and the countdown.
 * Tapping the background hides the soft keyboard. The resend link is clickable only while the
 * countdown is exactly zero. A preview composable feeds in a sample state with three digits
 * entered, a 30-second countdown and an error message.
 */
package com.galnevex.dalravex.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import app.chat.config.AppFonts
import com.galnevex.dalravex.R
import com.galnevex.dalravex.ui.components.CodeInputField

/**
 * 验证码输入界面
 */
@Composable
fun VerificationCodeScreen(
    state: LoginState,
    onVerificationCodeChanged: (String) -> Unit,
    onResendVerificationCode: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The controller can be null when no software keyboard controller is provided, which is why
    // the tap handler calls hide() through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val isInputFocused = remember { mutableStateOf(false) }

    // The tap detector sits on the full-size root Box, so a tap on empty screen area hides the
    // keyboard and sets the local focus flag to false.
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The key is Unit, so the gesture coroutine starts once and is not restarted
                    // when state changes cause recomposition.
                    detectTapGestures(onTap = {
                        keyboardController?.hide()
                        isInputFocused.value = false
                    })
                }, contentAlignment = Alignment.TopStart
    ) {
        // The children stack from the top in fixed order: back arrow, title, phone hint, code
        // field, error row, resend link. The spacers set the vertical rhythm between them.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            // 顶部间距
            Spacer(modifier = Modifier.height(60.dp))

            // 返回按钮
            Image(
                painter = painterResource(id = R.drawable.ic_common_back_white),
                contentDescription = "返回",
                modifier = Modifier
                    .padding(start = 14.dp, bottom = 42.dp)
                    .clickable { onBackClick() })

            // 标题
            Text(
                text = "输入验证码", style = TextStyle(
                    color = AppColors.titleColor(),
                    fontSize = 28.sp,
                    fontFamily = AppFonts.fontFamily
                ), modifier = Modifier.padding(start = 20.dp)
            )

            Spacer(modifier = Modifier.height(7.dp))

            // 提示信息
            Text(
                text = "验证码已发送至 ${state.phoneNumber}", style = TextStyle(
                    color = AppColors.hintColor(), fontSize = 14.sp
                ), modifier = Modifier.padding(start = 20.dp)
            )

            // The code field below takes six digits and requests focus on entry. Every change is
            // forwarded straight to onVerificationCodeChanged, and the field shows only
            // state.verificationCode, so typing has no visible effect unless the caller writes the
            // new value back into the state.
            Spacer(modifier = Modifier.height(30.dp))

            // 验证码输入框
            CodeInputField(
                code = state.verificationCode,
                onCodeChange = onVerificationCodeChanged,
                length = 6,
                autoFocus = true,
                modifier = Modifier.fillMaxWidth()
            )

            // 错误提示
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .height(40.dp), contentAlignment = Alignment.TopStart
            ) {
                // The error row always keeps its 40dp height, so the resend link does not move
                // when a message appears or clears. An empty message string means there is no
                // error to show.
                if (state.verificationCodeErrorMessage.isNotEmpty()) {
                    Text(
                        text = state.verificationCodeErrorMessage,
                        style = TextStyle(
                            color = Color(0xFFFF4B4B),
                            fontSize = 12.sp,
                        ),
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }

            // 重新发送按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The label, colour and clickability all derive from countdown. With countdown 30,
                // the text reads 重新发送(30s) in the disabled colour and clicks are ignored. At 0, it
                // reads 重新发送 in the accent colour and a tap calls onResendVerificationCode.
                // Restarting the countdown after a resend is left to the caller.
                Text(
                    text = if (state.countdown > 0) "重新发送(${state.countdown}s)" else "重新发送",
                    style = TextStyle(
                        color = if (state.countdown > 0) AppColors.disabledColor() else AppColors.accentColor(),
                        fontSize = 16.sp
                    ),
                    modifier = Modifier.clickable(
                        enabled = state.countdown == 0,
                        onClick = { onResendVerificationCode() })
                )
            }
        }
    }
}

/**
 * 预览函数，用于在Android Studio中预览UI效果
 */
@Preview(name = "验证码输入界面预览", showBackground = true)
@Composable
private fun VerificationCodeScreenPreview() {
    // 创建一个示例状态
    val previewState = LoginState(
        phoneNumber = "13812345678",
        verificationCode = "123",
        isPhoneNumberValid = true,
        isVerificationCodeValid = true,
        loginStep = LoginContract.LoginStep.VERIFICATION_CODE,
        countdown = 30,
        verificationCodeErrorMessage = "验证码错误，请重新输入"
    )

    // 预览界面，但不实际执行回调操作
    VerificationCodeScreen(
        state = previewState,
        onVerificationCodeChanged = { /* 预览中不执行操作 */ },
        onResendVerificationCode = { /* 预览中不执行操作 */ },
        onBackClick = { /* 预览中不执行操作 */ },
    )
}
