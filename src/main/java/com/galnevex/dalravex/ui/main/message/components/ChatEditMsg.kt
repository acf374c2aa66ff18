/*
 * Shows a fixed-height dark panel for editing a message: a header row with a centred title, a
 * cancel action and a confirm action, above a rounded box holding a text field and a character
 * counter. The field is controlled. The caller owns `content` and must feed each accepted
 * `TextFieldValue` from `onTextChange` back in, or the typed text never appears. Edits are
 * filtered against `maxLength` before they reach the caller. Confirm only reaches `onSendClick`
 * when the text has non-whitespace characters. The caller's `focusRequester` is attached to the
 * field, so it can request focus only after this composable has been composed.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.utils.ClickHandler
import com.galnevex.dalravex.utils.showToast

/**
 * `maxLength` sets both the edit limit enforced in `onValueChange` and the denominator shown in
 * the counter, so the two always agree.
 */
@Composable
fun ChatEditMsg(
    content: TextFieldValue,
    focusRequester: FocusRequester,
    onTextChange: (TextFieldValue) -> Unit,
    onCancelClick: () -> Unit,
    onSendClick: () -> Unit,
    modifier: Modifier = Modifier,
    maxLength: Int = 500
) {
    val context = LocalContext.current
    val radius = 22.dp

    // Remembered so the same source survives recomposition; it is handed to the text field rather
    // than used here.
    val interactionSource = remember { MutableInteractionSource() }
    // `Trim.Both` removes the extra line-height space above the first line and below the last, so
    // the 20sp line height only adds spacing between lines.
    val singleChatTextStyle = TextStyle(
        color = Color.White,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(204.dp)
            .background(Color(0xFF1D1D1D))
            .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box stacks the centred title and the full-width action row in the same space, so the
        // title stays centred regardless of the button widths.
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(vertical = 10.dp),
                text = stringResource(Strings.chat_inspiration_edit),
                color = Color(0xFFE0E0E0),
                fontSize = 16.sp
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each action gets its own remembered source, and `indication = null` draws no
                // press feedback on the labels.
                val cancelInteractionSource = remember { MutableInteractionSource() }
                Text(
                    text = stringResource(Strings.chat_inspiration_edit_cancel),
                    color = Color(0xCCE0E0E0),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable(
                            interactionSource = cancelInteractionSource,
                            indication = null,
                            onClick = ClickHandler {
                                onCancelClick()
                            }
                        )
                )
                // The weighted Spacer takes all leftover width, pushing cancel to the start and
                // confirm to the end.
                Spacer(modifier = Modifier.weight(1f))
                val confirmInteractionSource = remember { MutableInteractionSource() }
                Text(
                    text = stringResource(Strings.chat_inspiration_edit_confirm),
                    color = Color(0xFFA4CAFF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable(
                            interactionSource = confirmInteractionSource,
                            indication = null,
                            onClick = ClickHandler {
                                // `isBlank` treats whitespace-only text as empty, so "   " shows a
                                // toast instead of sending.
                                if (content.text.isBlank()) {
                                    context.showToast("空空如也")
                                } else {
                                    onSendClick()
                                }
                            }
                        )
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp)
                .background(color = Color(0x33FFFFFF), shape = RoundedCornerShape(radius))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Selection handles and highlight use the same blue as the cursor brush below.
            CompositionLocalProvider(
                LocalTextSelectionColors provides TextSelectionColors(
                    handleColor = Color(0xFF5788F4),
                    backgroundColor = Color(0xFF5788F4),
                )
            ) {
                BasicTextField(
                    value = content,
                    onValueChange = {
                        if (it.text.length <= maxLength) {
                            onTextChange(it)
                        } else {
                            context.showToast("输入内容不能超过${maxLength}字哦")
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester)
                        .onFocusChanged { },
                    textStyle = singleChatTextStyle,
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(Color(0xFF5788F4)),
                ) {
                    // The decoration box only draws the inner field, so there is no placeholder or
                    // extra styling around the text.
                    it()
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Reads `content` directly, e.g. "120/500". Because over-limit edits never reach the
            // caller, it exceeds `maxLength` only if the caller passes longer text in.
            Text(
                text = "${content.text.length}/${maxLength}",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.Start),
            )
        }
    }
}
