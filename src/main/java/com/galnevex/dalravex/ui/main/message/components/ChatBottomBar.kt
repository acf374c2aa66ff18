/*
 * Renders the chat input bar in two layouts chosen by isImeVisible: a collapsed 48 dp strip that
 * shows a hint or the first line of the draft, and an expanded panel with a multi-line field, a
 * character counter and a send button. The caller owns the draft as text, while a local
 * TextFieldValue holds the cursor and selection. Edits go into that local value and out through
 * onTextChange, and an effect keyed on text pulls outside changes back in. The disabled, minor and
 * deleted flags combine into one enabled flag that dims the bar and sends most taps to
 * onDisabledClick. getChatHint and firstLineOf supply what the collapsed layout draws, and the
 * previews render the main states.
 */
package com.galnevex.dalravex.ui.main.message.components

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.R
import com.galnevex.dalravex.utils.debouncedClick
import com.galnevex.dalravex.utils.showToast
import kotlinx.coroutines.delay

/**
 * 输入栏，提供输入、发送功能，以及灵感、更多入口
 *
 */
@Composable
fun ChatBottomBar(
    targetName: String,
    text: String,
    onTextChange: (String) -> Unit,
    onInspirationClick: () -> Unit,
    onMoreClick: () -> Unit,
    onSendClick: () -> Unit,
    focusRequester: FocusRequester,
    autoFocus: Boolean,
    modifier: Modifier = Modifier,
    onFocusChange: (Boolean) -> Unit = {},
    disabled: Boolean = false,
    onInputClick: () -> Unit = {},
    onDisabledClick: () -> Unit = {},
    inspirationSelected: Boolean = false,
    showNotice: Boolean = false,
    maxLength: Int = 300,
    isImeVisible: Boolean = false,
    isMinor: Boolean = false,
    isDeleted: Boolean = false,
) {
    // The context is used only for the two toasts, the over-length warning and the empty-send
    // notice; the shared interaction source below is handed to the BasicTextField.
    val context = LocalContext.current
    val interactionSource = remember { MutableInteractionSource() }

    // 单独维护 TextFieldValue
    var textFieldValue by remember { mutableStateOf(TextFieldValue(text = text)) }
    val density = LocalDensity.current

    // 外部 text 变化时重置
    LaunchedEffect(text) {
        // The comparison keeps typing from resetting the cursor: after an edit, onTextChange feeds
        // the same string back, so nothing is replaced. When the parent sets a different string
        // (for example clearing it), the value is rebuilt with the default selection, which puts
        // the cursor at position 0.
        if (textFieldValue.text != text) {
            textFieldValue = TextFieldValue(text = text)
        }
    }

    // One style is shared by the field, the hint and the collapsed first-line preview, so all
    // three sit on the same 20 sp line.
    val textStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 20.sp,
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both
        )
    )
    // The line height is converted from sp to px to dp, so the height limits follow the font
    // scale. At font scale 1 this is 20 dp, and the expanded maximum is 20 × 4.6 + 46 = 138 dp.
    // The extra 46 dp equals the field's 8 dp top and 38 dp bottom padding, because heightIn is
    // applied before padding.
    val lineHeight = with(density) { 20.sp.toPx().toDp() }
    // 展开时输入框最多显示约 4.6 行
    val expandedHeight = lineHeight * 4.6f + 46.dp

    // The effect is keyed on Unit, so it runs once when it enters composition and captures the
    // text of that moment. It then waits 50 ms before putting the cursor at the end and asking for
    // focus. The wait gives the field's focusRequester modifier time to attach, since requestFocus
    // on an unattached requester throws.
    if (autoFocus) {
        // 稍作延迟后把光标移到末尾并请求焦点
        LaunchedEffect(Unit) {
            delay(50)
            textFieldValue = TextFieldValue(text = text, selection = TextRange(text.length))
            focusRequester.requestFocus()
        }
    }

    // 输入栏是否可用
    val enabled = !disabled && !isMinor && !isDeleted

    // When collapsed, the bar is fixed at 48 dp. When expanded, it is at least 84 dp and has no
    // upper bound, so it grows with the field up to the field's own cap. The background alpha
    // drops from 0.4 to 0.06 when disabled. The click handler here catches taps that miss the
    // children and does nothing while the bar is enabled.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .heightIn(
                min = if (isImeVisible) 84.dp else 48.dp,
                max = if (isImeVisible) Dp.Unspecified else 48.dp
            )
            .padding(horizontal = 14.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFE4E4E4).copy(alpha = if (!enabled) 0.06f else 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                if (!enabled) {
                    onDisabledClick()
                }
            }
    ) {
        // When expanded, the field is pinned to the top so that the 40 dp action row anchored at
        // the bottom can sit under the field's 38 dp bottom padding. When collapsed, both are
        // centered on the same strip and overlap.
        Box(
            modifier = Modifier
                .align(if (isImeVisible) Alignment.TopCenter else Alignment.Center)
                .fillMaxWidth()
                .padding(start = 14.dp)
        ) {
            // Only the handle and selection highlight colours are overridden, and only for this
            // field.
            CompositionLocalProvider(
                LocalTextSelectionColors provides TextSelectionColors(
                    handleColor = Color(0xFF5788F4),
                    backgroundColor = Color(0xFF5788F4)
                )
            ) {
                // An edit is accepted only while enabled and within maxLength. An over-long edit
                // is dropped whole, not truncated, and a toast is shown: with maxLength 300,
                // pasting so that the text would reach 301 characters leaves the field unchanged.
                // An edit made while disabled but within the limit is dropped silently.
                BasicTextField(
                    value = textFieldValue,
                    onValueChange = { newText ->
                        if (enabled && newText.text.length <= maxLength) {
                            textFieldValue = newText
                            onTextChange(newText.text)
                        } else if (newText.text.length > maxLength) {
                            Toast.makeText(
                                context,
                                "输入内容不能超过${maxLength}字哦",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(
                            min = lineHeight,
                            max = if (isImeVisible) expandedHeight else lineHeight
                        )
                        .padding(
                            top = if (isImeVisible) 8.dp else 0.dp,
                            end = if (isImeVisible) 14.dp else 92.dp,
                            bottom = if (isImeVisible) 38.dp else 0.dp
                        )
                        .focusRequester(focusRequester)
                        .onFocusChanged { focusState ->
                            onFocusChange(focusState.isFocused)
                        },
                    enabled = enabled,
                    // 收起时输入内容透明，由装饰框展示首行
                    textStyle = textStyle.copy(
                        color = if (isImeVisible) {
                            // When expanded and disabled, the text is shown at 0.15 alpha, the
                            // same dimming used by the collapsed preview line.
                            Color.White.copy(alpha = if (!enabled) 0.15f else 1f)
                        } else {
                            Color.Transparent
                        }
                    ),
                    interactionSource = interactionSource,
                    cursorBrush = if (isImeVisible) {
                        // The cursor is hidden in the collapsed layout too, because the field
                        // stays composed there but is invisible.
                        SolidColor(Color(0xFF5788F4))
                    } else {
                        SolidColor(Color.Transparent)
                    },
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The hint and the preview line read the caller's text, not the local
                            // value, so they follow the parent's state. In the collapsed layout
                            // with a draft, only the first line is drawn, with an ellipsis; a
                            // draft of "ab\ncd" shows "ab".
                            if (text.isEmpty()) {
                                Text(
                                    text = getChatHint(isMinor, isDeleted, targetName),
                                    style = textStyle.copy(color = Color.White.copy(alpha = 0.3f)),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            } else if (!isImeVisible) {
                                Text(
                                    text = firstLineOf(text),
                                    style = textStyle.copy(
                                        color = Color.White.copy(alpha = if (!enabled) 0.15f else 1f)
                                    ),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // innerTextField is always composed, even while transparent, so the
                            // focusRequester keeps a target in both layouts.
                            innerTextField()
                        }
                    }
                )

                // This overlay covers the collapsed field except the last 50 dp. An enabled tap
                // puts the cursor at the end of the caller's text and calls onInputClick; it does
                // not request focus itself. A disabled tap goes to onDisabledClick.
                if (!isImeVisible) {
                    // 收起状态下点击输入区域
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(lineHeight)
                            .padding(end = 50.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                if (enabled) {
                                    textFieldValue = TextFieldValue(
                                        text = text,
                                        selection = TextRange(text.length)
                                    )
                                    onInputClick()
                                } else {
                                    onDisabledClick()
                                }
                            }
                    )
                }
            }
        }

        // The 40 dp action row sits at the bottom of the expanded panel. In the collapsed layout
        // it is centered over the field, which is why the field has 92 dp of end padding there.
        Row(
            modifier = Modifier
                .align(if (isImeVisible) Alignment.BottomCenter else Alignment.Center)
                .fillMaxWidth()
                .height(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isImeVisible) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The counter counts the caller's text in UTF-16 chars, the same unit the
                    // maxLength check uses.
                    Text(
                        text = "${text.length}/$maxLength",
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp
                    )
                }
            } else {
                // The spacer pushes the icons to the trailing edge when there is no counter.
                Spacer(modifier = Modifier.weight(1f))
            }

            // The icon dims through graphicsLayer alpha but stays clickable. The click goes to
            // onInspirationClick or onDisabledClick depending on enabled.
            Image(
                painter = painterResource(
                    if (inspirationSelected) R.drawable.ic_chat_inspiration_selected
                    else R.drawable.ic_chat_inspiration
                ),
                contentDescription = stringResource(R.string.chat_edit_inspiration),
                modifier = Modifier
                    .size(28.dp)
                    .graphicsLayer(alpha = if (!enabled) 0.3f else 1f)
                    .debouncedClick {
                        if (enabled) {
                            onInspirationClick()
                        } else {
                            onDisabledClick()
                        }
                    }
            )

            // This condition is the exact opposite of the send-button condition below, so the
            // trailing slot shows exactly one of the two buttons. The more button calls
            // onMoreClick whether or not the bar is enabled.
            if (!isImeVisible || text.isBlank()) {
                Box(
                    modifier = Modifier
                        .padding(start = 13.dp, end = 10.dp)
                        .size(28.dp)
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_chat_more),
                        contentDescription = stringResource(R.string.chat_edit_more),
                        modifier = Modifier
                            .fillMaxSize()
                            .debouncedClick {
                                onMoreClick()
                            }
                    )
                    // The 6 dp dot is aligned to the top-end corner of the 28 dp icon box.
                    if (showNotice) {
                        // 红点
                        Spacer(
                            modifier = Modifier
                                .size(6.dp)
                                .background(Color(0xFFF04676), RoundedCornerShape(4.dp))
                                .align(Alignment.TopEnd)
                        )
                    }
                }
            }

            // The send button appears only in the expanded layout with non-blank text. A tap while
            // disabled does nothing and does not call onDisabledClick.
            if (isImeVisible && !text.isBlank()) {
                // 发送按钮
                Box(
                    modifier = Modifier
                        .padding(start = 13.dp, end = 10.dp)
                        .size(width = 36.dp, height = 30.dp)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(Color(0xFF7368FF), Color(0xFF4488FF))
                            ),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            if (enabled) {
                                if (text.isBlank()) {
                                    showToast(context, "空空如也")
                                } else {
                                    // 发送时重置 textFieldValue
                                    textFieldValue = TextFieldValue()
                                    // The local value is emptied before the callback runs. The
                                    // effect keyed on text restores the field only if the parent
                                    // later passes a text that differs from the empty string.
                                    onSendClick()
                                }
                            }
                        }
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_chat_send),
                        contentDescription = stringResource(R.string.chat_edit_send),
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}

/**
 * 从字符串中截取第一行内容
 */
internal fun firstLineOf(text: String): String {
    // split always returns at least one element, so firstOrNull never yields null here. An empty
    // string gives "", and "a\r\nb" gives "a\r", because only "\n" is split on.
    val lines = text.split("\n")
    return lines.firstOrNull() ?: ""
}

/**
 * 根据条件和目标名称生成输入框的占位提示文字
 * @param isMinor 是否青少年模式
 * @param isDeleted 角色是否已被删除
 * @param targetName 目标角色名称
 * @return 对应情况下的提示文字
 */
internal fun getChatHint(isMinor: Boolean, isDeleted: Boolean, targetName: String) = when {
    // The checks are ordered, so minor mode wins over a deleted role when both are true;
    // targetName is used only when neither applies.
    isMinor -> "青少年模式下无法对话"
    isDeleted -> "该角色已被作者删除"
    else -> "发送消息给$targetName"
}

@Preview(showBackground = true, backgroundColor = 0xFF272D4C)
@Composable
fun PreviewChatBottomBar() {
    // The requester is created without remember, which works here because autoFocus is false and
    // requestFocus is never called.
    val focusRequester = FocusRequester()
    ChatBottomBar(
        targetName = "桑延",
        text = "",
        onTextChange = {},
        onInspirationClick = {},
        onMoreClick = {},
        onSendClick = {},
        focusRequester = focusRequester,
        autoFocus = false,
        onInputClick = {},
        isImeVisible = false
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF272D4C)
@Composable
fun PreviewChatBottomBarWithIme() {
    val focusRequester = FocusRequester()
    // This preview shows the expanded layout with a non-blank draft, so the counter and send
    // button appear and the more button is hidden.
    ChatBottomBar(
        targetName = "桑延",
        text = "心中升起一股莫名的烦躁感，手上的力道加重了几分，压迫感十足地质问道不能透露？我是你什么人，还需要跟我保密",
        onTextChange = {},
        onInspirationClick = {},
        onMoreClick = {},
        onSendClick = {},
        focusRequester = focusRequester,
        autoFocus = false,
        onInputClick = {},
        isImeVisible = true
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF272D4C)
@Composable
fun PreviewChatBottomBarWithText() {
    val focusRequester = FocusRequester()
    // This preview shows a collapsed draft with the notice dot on the more button.
    ChatBottomBar(
        targetName = "桑延",
        text = "心中升起一股莫名的烦躁感，手上的力道加重了几分，压迫感十足地质问道不能透露？",
        onTextChange = {},
        onInspirationClick = {},
        onMoreClick = {},
        onSendClick = {},
        focusRequester = focusRequester,
        autoFocus = false,
        onInputClick = {},
        showNotice = true,
        isImeVisible = false
    )
}

/**
 * 灵感选中状态
 */
@Preview(showBackground = true, backgroundColor = 0xFF272D4C)
@Composable
fun PreviewChatBottomBarWithTextWithInspiration() {
    val focusRequester = FocusRequester()
    // This preview uses the same draft with the selected inspiration icon.
    ChatBottomBar(
        targetName = "桑延",
        text = "心中升起一股莫名的烦躁感，手上的力道加重了几分，压迫感十足地质问道不能透露？",
        onTextChange = {},
        onInspirationClick = {},
        onMoreClick = {},
        onSendClick = {},
        focusRequester = focusRequester,
        autoFocus = false,
        onInputClick = {},
        inspirationSelected = true,
        isImeVisible = false
    )
}

// 输入栏不可用状态
@Preview(showBackground = true, backgroundColor = 0xFF272D4C)
@Composable
fun PreviewDisabledChatBottomBar() {
    val focusRequester = FocusRequester()
    // With disabled set, enabled is false, but the hint is still the default one with the target
    // name, because isMinor and isDeleted are false.
    ChatBottomBar(
        targetName = "桑延",
        text = "",
        onTextChange = {},
        onInspirationClick = {},
        onMoreClick = {},
        onSendClick = {},
        focusRequester = focusRequester,
        autoFocus = false,
        disabled = true,
        onInputClick = {},
        isImeVisible = false
    )
}
