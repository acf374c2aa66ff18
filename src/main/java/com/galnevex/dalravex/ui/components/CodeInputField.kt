/*
 * Shows a fixed-length numeric code as a row of slots, each holding one digit above a short
 * underline. Typing goes to a 1dp BasicTextField with transparent text and cursor. Its changes are
 * filtered to digits, cut to `length` and passed up through onCodeChange. The caller owns `code`
 * and passes it back in, and both the hidden field and the slots display it. Tapping the slot row
 * refocuses the hidden field and shows the keyboard, and with autoFocus that also happens 100 ms
 * after the effect starts.
 */
package com.galnevex.dalravex.ui.components

import app.chat.config.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CodeInputField(
        code: String,
        onCodeChange: (String) -> Unit,
        length: Int = 6,
        autoFocus: Boolean = true,
        textColor: Color = Color.White,
        boxColor: Color = AppColors.indicatorColor(),
        containerColor: Color = Color.Transparent,
        modifier: Modifier = Modifier
) {
    // One remembered FocusRequester is shared by the hidden field, the auto-focus effect and the
    // tap handler, so all of them target the same field across recompositions.
    val focusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current

    // 输入处理逻辑
    fun onCodeTextChanged(newValue: String) {
        // For example, "12a3456789" with length 6 gives "123456".
        val filtered =
                newValue.filter { it.isDigit() }.take(length) // 只接受数字且不超过指定长度
        // The field is controlled by `code`, so input that filters back to the current value, such
        // as a typed letter, fires no callback and the field keeps showing `code`.
        if (filtered != code) {
            onCodeChange(filtered)
        }
    }

    // 自动获取焦点（只有在 autoFocus 为 true 时）
    if (autoFocus) {
        // The Unit key runs this effect once per entry into composition. onDispose hides the
        // keyboard when the field leaves composition or when autoFocus turns false and this branch
        // is dropped.
        DisposableEffect(Unit) {
            scope.launch {
                delay(100) // 延迟 100ms 后请求焦点
                focusRequester.requestFocus()
                keyboardController?.show()
            }
            onDispose { keyboardController?.hide() }
        }
    }

    // 槽位无障碍描述
    fun SemanticsPropertyReceiver.setSlotDescription(digit: String, index: Int) {
        // Index is zero-based, so the first slot is announced as position 1.
        contentDescription = if (digit.isEmpty()) {
            "空输入位置 ${index + 1}"
        } else {
            "输入位置 ${index + 1}，数字 $digit"
        }
    }

    // 单个输入槽位：数字及其下方的横条
    @Composable
    fun InputCharacterSlot(digit: String, index: Int) {
        // Padding comes after the 46 dp width, so the content and the background area are 40 dp
        // wide, matching the underline below.
        Column(
                modifier = Modifier.width(46.dp).padding(horizontal = 3.dp).background(containerColor, RoundedCornerShape(4.dp)),
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                    text = digit,
                    modifier = Modifier.padding(bottom = 8.dp).semantics { setSlotDescription(digit, index) },
                    style =
                            TextStyle(
                                    color = textColor,
                                    fontSize = 30.sp,
                            )
            )
            Box(
                    modifier =
                            Modifier.width(40.dp)
                                    .height(2.dp)
                                    .background(boxColor, RoundedCornerShape(1.dp))
            )
        }
    }

    Box(contentAlignment = Alignment.TopStart) {
        // This field keeps the keyboard connection and the real text, while the visible slots are
        // drawn only from `code`.
        BasicTextField(
                value = code,
                onValueChange = ::onCodeTextChanged,
                modifier = Modifier.size(1.dp).focusRequester(focusRequester),
                textStyle = TextStyle(Color.Transparent),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                cursorBrush = SolidColor(Color.Transparent)
        )
    }

    // 点击后请求焦点并弹出键盘
    fun requestFocusAndShowKeyboard() {
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    // Passing indication = null with its own interaction source makes the tap show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
            modifier =
                    modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = ::requestFocusAndShowKeyboard
                    ).padding(vertical = 8.dp),
            contentAlignment = Alignment.TopStart
    ) {
        Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
        ) {
            // Slots past code.length are empty. For example, "12" with length 6 shows 1, 2 and
            // four blanks. If the caller passes a longer code, only the first `length` characters
            // are shown.
            repeat(length) { index ->
                val digit = if (index < code.length) code[index].toString() else ""
                InputCharacterSlot(digit, index)
            }
        }
    }
}
