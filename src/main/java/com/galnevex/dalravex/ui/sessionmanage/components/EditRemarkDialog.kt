/*
 * Shows a remark editor pinned to the bottom of a full-screen mask. The caller owns the
 * TextFieldValue: it gets each accepted edit through onTextChange and must pass the new value back
 * as content, or nothing changes on screen. The cancel label calls onDismiss, and the confirm
 * label calls onConfirm through confirmRemark. A launched effect focuses the field and asks for
 * the soft keyboard when the dialog first appears. A limit check in onValueChange and a counter
 * under the field both use maxLength.
 */
package com.galnevex.dalravex.ui.sessionmanage.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.utils.ClickAction
import com.galnevex.dalravex.utils.showToast
import kotlinx.coroutines.delay
import app.chat.config.AppColors

/**
 * Stateless editor. The text shown, the placeholder and the counter all come from content, so they
 * only change after the caller stores what onTextChange gives it.
 */
@Composable
fun EditRemarkDialog(
    content: TextFieldValue,
    onTextChange: (TextFieldValue) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    maxLength: Int = 12
) {
    // The context is used only to show the over-limit toast.
    val context = LocalContext.current
    // This interaction source is remembered, so the text field keeps the same instance across
    // recompositions.
    val textFieldInteractionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }

    // 键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current

    // 自动聚焦与键盘弹出
    LaunchedEffect(Unit) {
        // The wait comes before the focus request, so the request runs after the BasicTextField
        // below has attached focusRequester through its modifier.
        delay(50)
        focusRequester.requestFocus()
        // There may be no keyboard controller, and then only focus is requested. Because the key
        // is Unit, this runs once each time the dialog enters composition, not on every
        // recomposition.
        keyboardController?.show() // 强制触发键盘
    }

    // 输入框样式（统一提取）
    val textStyle = TextStyle(
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 20.sp,
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both
        )
    )

    // The empty click handler takes taps on the mask, so they don't reach content underneath. A
    // tap on the mask neither dismisses nor confirms the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppColors.maskColor())
            .safeDrawingPadding()
            // 拦截背景点击
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = ClickAction {}
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The panel is placed at the bottom of the mask. Its height is fixed, so the title bar and
        // the input area share 204dp.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter) // 相对于外层Box定位
                .fillMaxWidth()
                .height(204.dp) // 重点：设置固定的高度
                .background(color = Color(0xFF1D1D1D)) // 对话框的背景色
                // 注意：这里的padding是用来控制内部内容与框边缘的距离的
                .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // 标题栏
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // 标题
                Text(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(vertical = 10.dp),
                    text = "编辑备注",
                    color = Color(0xFFE0E0E0),
                    fontSize = 16.sp,
                )
                // 操作栏
                Row(
                    modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                    verticalAlignment = Alignment.Top
                ) {
                    // 取消按钮
                    val cancelInteractionSource = remember { MutableInteractionSource() }
                    // The title and this row are both centred in the same Box, so they overlap.
                    // The row's spacer pushes cancel to the left edge and confirm to the right,
                    // and the title sits between them.
                    Text(
                        modifier = Modifier
                            .padding(4.dp)
                            .clickable(
                                interactionSource = cancelInteractionSource,
                                indication = null,
                                onClick = ClickAction { onDismiss() }
                            ),
                        text = "取消",
                        color = Color(0xCCE0E0E0),
                        fontSize = 14.sp,
                    )
                    // The spacer takes all the width left over, which keeps the two labels at
                    // opposite ends whatever their text lengths.
                    Spacer(modifier = Modifier.weight(1f))
                    // 确认按钮
                    val updateRemarkInteractionSource = remember { MutableInteractionSource() }
                    // Confirm passes content.text, but the remark is not forwarded to onConfirm.
                    // The caller uses the value it already holds.
                    Text(
                        modifier = Modifier
                            .padding(4.dp)
                            .clickable(
                                interactionSource = updateRemarkInteractionSource,
                                indication = null,
                                onClick = ClickAction { confirmRemark(onConfirm, content.text) }
                            ),
                        text = "确认",
                        color = Color(0xFFA4CAFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // 输入框
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp) // 输入框内部伸展背景
                    .background(
                        color = Color(0x33FFFFFFL),
                        shape = RoundedCornerShape(22.dp)
                    )
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // These selection handle and highlight colours apply only to the text field inside
                // this provider.
                CompositionLocalProvider(LocalTextSelectionColors provides
                        TextSelectionColors(
                            handleColor = Color(0xFF5788F4),
                            backgroundColor = Color(0xFF5788F4)
                        )) {
                    // An edit that would go over maxLength is dropped whole, not cut down. With 10
                    // of 12 characters typed, pasting 5 more gives 15, so the paste is rejected
                    // and a toast is shown. Length counts UTF-16 chars, so an emoji outside the
                    // basic plane uses 2 of the 12.
                    BasicTextField(
                        value = content,
                        onValueChange = { newText ->
                            if (newText.text.length <= maxLength) onTextChange(newText)
                            else showToast(context, "输入内容不能超过${maxLength}字哦")
                        },
                        modifier = Modifier.weight(1f)
                            .focusRequester(focusRequester)
                            .onFocusChanged { focusState -> },
                        textStyle = textStyle,
                        interactionSource = textFieldInteractionSource,
                        cursorBrush = SolidColor(Color(0xFF5788F4)),
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // 空状态提示
                                if (content.text.isEmpty()) {
                                    // The placeholder shows only while content is empty, and it
                                    // uses the same style as the input at half opacity.
                                    Text(
                                        text = "请输入备注名称",
                                        style = textStyle.copy(color = Color.White.copy(alpha = 0.5f))
                                    )
                                }
                                // The inner field is drawn after the placeholder in the same
                                // top-start Box, so the cursor and typed text sit on top of the
                                // hint.
                                innerTextField()
                            }
                        }
                    )
                }
                // The weight on the text field gives it the height left in the 170dp box after the
                // padding, this gap and the counter. For example, 5 characters against the default
                // limit read "5/12".
                Spacer(modifier = Modifier.height(8.dp))
                // 计数器 (放在输入框下方)
                Text(
                    modifier = Modifier.align(Alignment.Start),
                    text = "${content.text.length}/${maxLength}",
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * This only calls onConfirm. The remark argument is not used, so the confirmed text is whatever
 * content the caller holds at that moment.
 */
private fun confirmRemark(onConfirm: () -> Unit, remark: String) {
    onConfirm()
}
