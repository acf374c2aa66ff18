/*
 * Renders the first-login screen as one scrollable column: logo, an optional invite-code entry, a
 * fixed-height error slot, the phone-login button and an agreement row. Only two values are held
 * locally: whether the code field is open and the typed code. Agreement, verification result and
 * error text all come from the caller. The caller must therefore feed new needsInviteCode and
 * inviteCodeError values back in after onVerifyInviteCode runs, and must pass an updated agreed
 * after onAgreementToggled, since agreed defaults to false here. Typing drives verification, and
 * the login button checks agreed, field visibility and needsInviteCode in that order before
 * calling onLoginClick or showing a toast.
 */
package com.galnevex.dalravex.ui.login

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import app.chat.config.AppFonts
import app.deeplink.goToWebPage
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.ClickHandler
import kotlinx.coroutines.delay

/**
 * 首次登录页面，包括Logo、邀请码输入、登录按钮和协议复选框
 *
 * @param onLoginClick 登录按钮点击回调
 * @param onVerifyInviteCode 验证邀请码回调
 * @param onInviteCodeValidated 邀请码验证成功回调
 * @param onOpenDebugDialog 打开调试对话框回调
 * @param needsInviteCode 邀请码校验状态
 * @param inviteCodeError 邀请码错误信息
 * @param modifier 修饰符
 * @param agreed 协议是否同意
 * @param onAgreementToggled 协议状态变更回调
 */
@Composable
fun InitialLoginScreen(
    onLoginClick: () -> Unit,
    onVerifyInviteCode: (String) -> Unit,
    onInviteCodeValidated: () -> Unit,
    onOpenDebugDialog: () -> Unit,
    needsInviteCode: Boolean,
    inviteCodeError: String,
    modifier: Modifier = Modifier,
    agreed: Boolean = false,
    onAgreementToggled: (Boolean) -> Unit = {}
) {
    // 本地状态管理
    var isDebugStackVisible by remember { mutableStateOf(false) }
    // Remembered at the top level rather than inside the expanded branch, so the digits survive
    // Cancel and reappear when the field is reopened.
    var inviteCode by remember { mutableStateOf("") }
    // Used for both toasts and for opening the terms page.
    val context = LocalContext.current
    // Remembered so the same requester is attached to the text field and used by the focus effect
    // below.
    val focusRequester = remember { FocusRequester() }
    // Used only by the background tap to drop focus and hide the keyboard.
    val focusManager = LocalFocusManager.current

    // A tap on empty background clears focus without a ripple, because indication is null.
    // Children with their own clickable handle their taps themselves.
    Box(
        modifier = modifier.fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // 清除焦点
                focusManager.clearFocus()
            },
        contentAlignment = Alignment.TopStart
    ) {

        // 主要内容
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The fixed spacers (210, 80, 26 and 171 dp) place the content. The column scrolls
            // vertically, so on short screens it scrolls instead of clipping.
            Spacer(modifier = Modifier.height(210.dp))
            
            // Logo
            Image(
                painter = painterResource(id = AppResources.ic_common_logo),
                contentDescription = "App图标",
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = ClickHandler { }
                ),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(80.dp))

            // 邀请码输入 / 入口
            if (isDebugStackVisible) {
                // Expanded state. The empty clickable absorbs taps on the input box, so they never
                // reach the outer box and clear the focus the field just got.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp)
                        .height(48.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            color = AppColors.buttonBackground()
                        )
                        .border(
                            width = 1.dp,
                            color = Color.Transparent,
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {},
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The row fills the 48 dp box, so CenterVertically centers both the text
                        // field and Cancel inside it.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    start = 30.dp,
                                    top = 0.dp,
                                    end = 14.dp,
                                    bottom = 0.dp
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            BasicTextField(
                                value = inviteCode,
                                onValueChange = { newValue ->
                                    if (newValue.length <= 8 && newValue.all { it.isDigit() }) {
                                        // An edit is kept only when the whole new value is at most
                                        // 8 characters and every one is a digit; otherwise the
                                        // field keeps its previous value. For example, pasting
                                        // "12a4" or a ninth digit changes nothing. An empty value
                                        // passes, because all() is true on an empty string, so
                                        // clearing the field works.
                                        inviteCode = newValue
                                        // After each accepted edit this fires when needsInviteCode
                                        // is false or an error is present. With needsInviteCode
                                        // true and no error it is skipped. It always runs before
                                        // any verification triggered by the same edit.
                                        if (!needsInviteCode || inviteCodeError.isNotEmpty()) {
                                            onInviteCodeValidated()
                                        }
                                        // Verification runs only when the value reaches exactly 8
                                        // digits. Deleting one digit and typing it again calls
                                        // onVerifyInviteCode a second time with the full code.
                                        if (newValue.length == 8) {
                                            onVerifyInviteCode(newValue)
                                        }
                                    }
                                },
                                modifier = Modifier.weight(1f)
                                    .focusRequester(focusRequester),
                                textStyle = TextStyle(
                                    color = AppColors.primaryText(),
                                    fontSize = 16.sp
                                ),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                cursorBrush = SolidColor(AppColors.cursorColor()),
                                decorationBox = { innerTextField ->
                                    if (inviteCode.isEmpty()) {
                                        // The hint is drawn only while the code is empty.
                                        // innerTextField is still called afterwards, so the cursor
                                        // shows over the hint.
                                        Text(
                                            text = "请输入邀请码",
                                            style = TextStyle(
                                                color = AppColors.hintColor(),
                                                fontSize = 16.sp
                                            )
                                        )
                                    }
                                    innerTextField()
                                }
                            )

                            // 打开时延迟请求焦点
                            LaunchedEffect(isDebugStackVisible) {
                                // The effect sits inside the expanded branch and is keyed on the
                                // visibility flag, so it starts each time the field is opened. It
                                // waits 100 ms and then moves focus into the field.
                                if (isDebugStackVisible) {
                                    delay(100)
                                    focusRequester.requestFocus()
                                }
                            }

                            // 取消
                            Text(
                                text = "取消",
                                modifier = Modifier.clickable {
                                    // Cancel only collapses the field. The typed code is kept and
                                    // no callback runs, so the caller's verification state stays
                                    // as it was.
                                    isDebugStackVisible = false
                                },
                                style = TextStyle(
                                    color = AppColors.cancelColor(),
                                    fontSize = 14.sp
                                )
                            )
                        }
                    }
                }

            } else {
                // Collapsed state: a text-and-arrow row that opens the input when tapped.
                Row(
                    modifier = Modifier.height(48.dp).clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = ClickHandler {
                            // Setting the flag recomposes into the expanded branch, which starts
                            // the delayed focus request.
                            isDebugStackVisible = true
                        }
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = "（选填）输入邀请码",
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                    Image(
                        painter = painterResource(id = AppResources.ic_login_right),
                        contentDescription = "输入邀请码",
                        modifier = Modifier.size(12.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // 验证提示区域，固定高度
            Box(
                modifier = Modifier.fillMaxWidth().height(36.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The slot is always 36 dp tall, so showing or hiding the error never moves the
                // login button. The message appears only while the field is open, needsInviteCode
                // is false and the error text is non-empty.
                if (isDebugStackVisible && !needsInviteCode && inviteCodeError.isNotEmpty()) {
                    Text(
                        text = inviteCodeError,
                        modifier = Modifier.padding(horizontal = 28.dp, vertical = 4.dp).fillMaxWidth(),
                        style = TextStyle(
                            color = Color(0xFFFF4B4B),
                            fontSize = 12.sp
                        )
                    )
                }
            }

            // 登录按钮
            Box(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 28.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = ClickHandler {

                            // The agreement is checked first, so without it only the agreement
                            // toast appears, whatever the code state. With agreement and the field
                            // open, login needs exactly 8 digits and needsInviteCode true. With
                            // the field collapsed, login proceeds even if digits were typed
                            // earlier. Example: agreed, field open, code "1234" gives the
                            // invite-code toast. Agreed, field open, "12345678" and
                            // needsInviteCode true calls onLoginClick.
                            if(agreed){
                                // 根据输入邀请码的逻辑进行处理
                                if (isDebugStackVisible) {
                                    // 输入邀请码不足8位，或邀请码校验失败时，不进行登录
                                    if (inviteCode.length == 8 && needsInviteCode) {
                                        onLoginClick()
                                    } else {
                                        // The same toast covers both a short code and a full code
                                        // while needsInviteCode is false.
                                        Toast.makeText(context, "请输入有效的8位邀请码", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    // 直接登录
                                    onLoginClick()
                                }
                            }else{
                                Toast.makeText(context, "请先同意并勾选服务隐私协议", Toast.LENGTH_SHORT).show()
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // matchParentSize sizes the background to the 48 dp box without enlarging it. The
                // label is declared later in the Box, so it draws on top.
                Image(
                    painter = painterResource(id = AppResources.bg_login_btn),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Fit
                )
                Text(
                    text = "手机号登录",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = AppFonts.fontFamily
                    )
                )
            }

            Spacer(modifier = Modifier.height(26.dp))

            // 协议复选框
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // 自定义复选框图标
                Image(
                    painter = painterResource(
                        id = if (agreed) AppResources.ic_login_select else AppResources.ic_login_unselect
                    ),
                    contentDescription = if (agreed) "已选中" else "未选中",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onAgreementToggled(!agreed) },
                    contentScale = ContentScale.Fit
                )

                Text(
                    text = "我已仔细阅读并同意",
                    modifier = Modifier.padding(start = 7.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp
                    )
                )

                // 服务隐私条款链接
                Text(
                    text = "《服务与隐私条款》",
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Opening the terms page does not depend on agreement state and does not
                        // toggle it.
                        goToWebPage(context, "http://app.example/privacy")
                    },
                    style = TextStyle(
                        color = AppColors.linkColor(),
                        fontSize = 12.sp
                    )
                )
            }
            // The bottom spacer gives the column extra height, so the agreement row can scroll
            // clear of the screen edge.
            Spacer(modifier = Modifier.height(171.dp))
        }
    }
}
