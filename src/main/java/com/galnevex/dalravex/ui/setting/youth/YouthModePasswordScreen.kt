/*
 * Renders the youth-mode password page, driven by YouthModeViewModel through MviScreen. On entry
 * it asks the model to start either the enable or the disable flow. It then draws a title, a
 * prompt, a four-box code field and an optional error, all from the current state. Each keystroke
 * goes back to the model as intents through the sender that MviScreen supplies. Effects from the
 * model turn messages into toasts, and both exit effects close the keyboard before onSuccess runs.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CodeInputField
import com.galnevex.dalravex.utils.showToast

@Composable
fun YouthModePasswordScreen(
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    youthModeEnabled: Boolean = false,
    model: YouthModeViewModel = hiltViewModel(),
) {
    val mv = LocalContext.current
    val controller = LocalSoftwareKeyboardController.current


    // Keyed on youthModeEnabled, so the starting intent is posted on first composition and again
    // only if the flag changes. True starts the disable flow and false starts the enable flow.
    LaunchedEffect(youthModeEnabled) {
        if (youthModeEnabled) {
            model.postAction(YouthModeIntent.DisableRequested)
        } else {
            model.postAction(YouthModeIntent.EnableRequested)
        }
    }

    // 效果处理
    val effectHandler: suspend (YouthModeEffect) -> Unit = remember(mv, controller, onBack, onSuccess) {
        { effect ->
            when (effect) {
                is YouthModeEffect.ShowMessage -> {
                    // Uses the Context read from LocalContext, which is also a key of the remember
                    // above, so the handler is rebuilt if it changes.
                    showToast(mv, effect.message)
                }

                is YouthModeEffect.ExitAfterEnable,
                is YouthModeEffect.ExitAfterDisable -> {
                    // The keyboard is hidden first, so it is already closed when the caller's
                    // onSuccess runs.
                    controller?.hide()
                    onSuccess()
                }

                else -> {}
            }
        }
    }

    // MviScreen passes effectHandler for one-off effects and gives the content the latest state
    // plus an intentSender for user input.
    MviScreen(model, effectHandler) { state, intentSender ->
        // State-Driven，状态驱动UI

        val n = if (state.isDisabling) "验证密码" else "设置密码"

        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painter = painterResource(id = AppResources.bg_common_blur),
                    contentScale = ContentScale.Crop
                )
                // 点击空白处收起键盘
                .pointerInput(Unit, remember(controller) { KeyboardHideTapHandler(controller) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title switches between the verify and set texts on state.isDisabling alone, not
            // on passwordInputMode.
            CommonPageToolBar(
                title = n,
                onBackClick = {
                    hideKeyboardAndBack(controller, onBack)
                }
            )

            Spacer(modifier = Modifier.height(75.dp))

            // Any mode other than the three listed shows an empty prompt.
            val t = when (state.passwordInputMode) {
                YouthModeContract.PasswordInputMode.SETTING_PASSWORD -> "请设置4位数密码"
                YouthModeContract.PasswordInputMode.CONFIRMING_PASSWORD -> "请再次确认密码"
                YouthModeContract.PasswordInputMode.VERIFYING_PASSWORD -> "请输入4位数密码以关闭青少年模式"
                else -> ""
            }

            Text(
                text = t,
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.promptText(),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Only confirming mode shows confirmPassword. Setting and verifying both show
            // state.password.
            val inputV = if (state.passwordInputMode == YouthModeContract.PasswordInputMode.CONFIRMING_PASSWORD) {
                state.confirmPassword
            } else {
                state.password
            }

            CodeInputField(
                code = inputV,
                onCodeChange = { v ->
                    if (state.errorMessage.isNotEmpty()) {
                        // Any edit made while an error is visible dismisses it first, so the error
                        // line below disappears as soon as the user types again.
                        intentSender(YouthModeIntent.ErrorDismissed)
                    }

                    if (state.passwordInputMode == YouthModeContract.PasswordInputMode.CONFIRMING_PASSWORD) {
                        intentSender(YouthModeIntent.ConfirmPasswordChanged(v))
                    } else if (state.passwordInputMode == YouthModeContract.PasswordInputMode.VERIFYING_PASSWORD) {
                        intentSender(YouthModeIntent.PasswordChanged(v))
                        // Only verifying mode submits from here, on the fourth digit and after
                        // PasswordChanged, so the model already holds the full value. For example,
                        // typing 1, 2, 3, 4 sends PasswordChanged("1234") followed by
                        // PasswordSubmitted("1234").
                        if (v.length == 4) {
                            intentSender(YouthModeIntent.PasswordSubmitted(v))
                        }
                    } else {
                        // Setting mode, and any other mode, writes to password.
                        intentSender(YouthModeIntent.PasswordChanged(v))
                    }
                },
                length = 4,
                boxColor = AppColors.inputBorder(),
                containerColor = AppColors.inputContainer(),
                modifier = Modifier.fillMaxWidth()
            )

            // The spacer and text are added only while an error exists, so the layout grows by
            // 16dp plus the text height when one appears.
            if (state.errorMessage.isNotEmpty()) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = state.errorMessage,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.errorText(),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Back is handled the same way as success: the keyboard is hidden before onBack is called.
 */
private fun hideKeyboardAndBack(ctrl: SoftwareKeyboardController?, onBack: () -> Unit) {
    ctrl?.hide()
    onBack()
}
