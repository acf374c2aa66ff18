/*
 * Renders the phone-number step of login as a stateless composable that reads everything from
 * LoginState and reports user actions through three callbacks. Because the text field shows
 * state.phoneNumber, typed text appears only after the owner puts the value passed to
 * onPhoneNumberChanged back into the state. The current number decides whether the clear icon
 * shows and which button background is drawn. The keyboard is hidden on background taps, when the
 * field loses focus and when the button is pressed. A preview renders the screen with a filled-in
 * sample state.
 */
package com.galnevex.dalravex.ui.login

import app.chat.config.AppColors
import app.chat.config.AppFonts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources

/**
 * Takes no internal state, so every visible value comes from state and every change goes out
 * through a callback; modifier is applied only to the outer Box.
 */
@Composable
fun PhoneInputScreen(
    state: LoginState,
    onPhoneNumberChanged: (String) -> Unit,
    onSendVerificationCode: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 获取键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current

    // The Unit key installs the tap detector once, so it is not restarted when the screen
    // recomposes with a new state.
    Box(
        modifier = modifier.fillMaxSize().pointerInput(Unit){
            // Only onTap is handled, so long presses and double taps on the background do nothing.
            detectTapGestures(
                onTap = {
                    // 点击空白区域时收起键盘
                    keyboardController?.hide()
                }
            )
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The 20dp horizontal padding sets the width of the text field, error row and button,
        // since all three fill the column's width.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The 60dp spacer and the image's 42dp bottom padding together set where the title
            // starts below the top edge.
            Spacer(modifier = Modifier.height(60.dp))
            // 返回按钮
            Image(
                painter = painterResource(id = AppResources.ic_common_back_white),
                contentDescription = "返回",
                modifier = Modifier.padding(bottom = 42.dp).clickable { onBackClick() },
            )

            // The 4dp start padding lines the title text up with the subtitle below it.
            Text(
                text = "输入手机号",
                style = TextStyle(
                    color = AppColors.titleColor,
                    fontSize = 28.sp,
                    fontFamily = AppFonts.fontFamily
                ),
                modifier = Modifier.padding(start = 4.dp),
            )
            Spacer(modifier = Modifier.height(7.dp))

            // Its 4dp top padding adds to the 7dp spacer above, giving 11dp between title and
            // subtitle.
            Text(
                text = "未注册的手机号验证通过后自动注册",
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                style = TextStyle(
                    color = AppColors.subtitleColor,
                    fontSize = 14.sp
                )
            )
            Spacer(modifier = Modifier.height(30.dp))

            // The field is controlled: its value is state.phoneNumber, so a rejected edit leaves
            // the displayed text unchanged.
            TextField(
                value = state.phoneNumber,
                onValueChange = { newValue ->
                    // 只允许输入数字，且最多11位
                    if (newValue.length <= 11 && newValue.all { it.isDigit() }) {
                        // An edit is forwarded only as a whole. Pasting "138-1234" is dropped
                        // because '-' fails isDigit, and a 12th digit is dropped by the length
                        // check. Clearing to "" passes, since all() is true for an empty string.
                        // isDigit is Unicode-aware, so non-ASCII decimal digits also pass.
                        onPhoneNumberChanged(newValue)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        // 处理失焦事件
                        if (!focusState.isFocused) {
                            // Hiding on focus loss covers cases where focus leaves the field
                            // without a background tap.
                            keyboardController?.hide()
                        }
                    },
                textStyle = TextStyle(
                    color = AppColors.inputTextColor,
                    fontSize = 18.sp
                ),
                placeholder = {
                    Text(text = "请输入手机号", color = AppColors.hintColor())
                },
                trailingIcon = {
                    if (state.phoneNumber.isNotEmpty()) {
                        // Clicking sends "" through the same callback as typing, so clearing
                        // follows the same state round trip.
                        Image(
                            painter = painterResource(id = AppResources.ic_login_delete),
                            contentDescription = "清除",
                            modifier = Modifier.clickable { onPhoneNumberChanged("") }
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = AppColors.inputFieldColor,
                    unfocusedContainerColor = AppColors.inputFieldColor,
                    disabledContainerColor = AppColors.inputFieldColor,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )

            // 预留错误信息区域的固定高度
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // With no message the row stays blank but keeps its height, so the button below
                // does not move when an error appears or goes away.
                if (state.errorMessage.isNotEmpty()) {
                    Text(
                        text = state.errorMessage,
                        style = TextStyle(
                            color = Color(0xFFFF4B4B),
                            fontSize = 12.sp
                        )
                    )
                }
            }

            // 获取验证码按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        brush = if (state.phoneNumber.length == 11) {
                            // Only an exactly 11-digit number gets the colored gradient.
                            Brush.linearGradient(
                                colors = listOf(Color(0xFF7368FF), Color(0xFF4488FF))
                            )
                        } else {
                            // A gradient of two equal colors draws a flat fill, so one
                            // background(brush) call serves both looks.
                            Brush.linearGradient(
                                colors = listOf(AppColors.disabledButtonColor, AppColors.disabledButtonColor)
                            )
                        }
                    )
                    .clickable{
                        // The keyboard is hidden on every click, even when nothing is sent.
                        keyboardController?.hide()
                        // The check is only for a non-empty number, so a click sends with 1 to 11
                        // digits, whatever the background shows.
                        if (state.phoneNumber.isNotEmpty()) {
                            onSendVerificationCode()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                    // The label is the same in both states; only the background marks the 11-digit
                    // case.
                    Text(
                        text = "获取验证码",
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    )
            }
        }
    }
}

/**
 * showBackground draws a default background behind the screen in the preview.
 */
@Preview(name = "手机号输入界面预览", showBackground = true)
@Composable
private fun PhoneInputScreenPreview() {
    // The 11-digit sample number makes the preview show the gradient button and the clear icon.
    PhoneInputScreen(
        state = LoginState(
            phoneNumber = "13812345678",
            verificationCode = "",
            isPhoneNumberValid = true,
            isVerificationCodeValid = true,
            loginStep = LoginContract.LoginStep.PHONE_INPUT,
            countdown = 0,
        ),
        onPhoneNumberChanged = {},
        onSendVerificationCode = {},
        onBackClick = {}
    )
}
