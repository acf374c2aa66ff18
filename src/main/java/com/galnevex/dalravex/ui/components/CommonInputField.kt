/*
 * Renders a rounded, fixed-height text input that copies a caller-owned string into its own
 * TextFieldValue state, so the cursor and selection survive recomposition, and reports each edit
 * upward through onTextChange. CommonInputField picks a single-line Row or a multi-line Column
 * layout and works out paddings and spacing from singleLine and maxLength. It places the private
 * InputField, a wrapper around BasicTextField, next to an optional length counter. InputField
 * sends every edit through filterMaxLength before it reaches the shared state, and its focus
 * changes set a flag that turns the border on. The small read and write helpers are the only code
 * that touches the two MutableState holders.
 */
package com.galnevex.dalravex.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller keeps the text in value and must write each onTextChange result back into it; the
 * counter reads value.length, not the internal state, so it only moves when the caller updates
 * value. focusRequester has no default and is attached to the inner field, so the caller can
 * request focus from code.
 */
@Composable
fun CommonInputField(
    modifier: Modifier = Modifier,
    value: String = "",
    hint: String = "",
    singleLine: Boolean = true,
    maxLength: Int? = null,
    showBorder: Boolean = false,
    cornerRadius: Dp = 12.dp,
    backgroundColor: Color = Color(0xFFFFFFFF),
    borderColor: Color = Color(0xFF555BFF),
    focusRequester: FocusRequester,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    onTextChange: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit = ::ignoreBooleanState,
) {
    // Tracks focus only to decide whether the border is drawn; the onFocusChanged callbacks set
    // it, and the keyboard effect below resets it.
    val isFocused = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // Seeded from value once; later changes to value reach it only through the LaunchedEffect
    // below.
    val textFieldState = remember { mutableStateOf(TextFieldValue(value)) }


    // Restarts whenever value changes and copies it in only when the text differs. An echo of the
    // user's own edit therefore keeps the current selection, while an outside change such as
    // clearing the field replaces the whole TextFieldValue.
    LaunchedEffect(value) {
        if (currentTextFieldValue(textFieldState).text != value) {
            storeTextFieldValue(textFieldState, TextFieldValue(value))
        }
    }

    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // The lambda clears focus through the FocusManager and also resets the local flag;
    // KeyboardStateEffect decides when it is called.
    KeyboardStateEffect {
        clearFocusAndReset(focusManager, isFocused)
    }

    val lineHeight = 20.sp
    val commonTextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = lineHeight,
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both
        )
    )
    // Single-line mode has no vertical padding because the 40dp row centers the text vertically;
    // multi-line mode pads 10dp at the top.
    val paddingHorizontal = if (singleLine) 16.dp else 12.dp
    val paddingVertical = if (singleLine) 0.dp else 10.dp
    val counterEnd = if (singleLine) 10.dp else 12.dp
    // Bottom padding is 0dp for a single line; in multi-line mode it is 8dp when a counter is
    // shown and 10dp otherwise.
    val bottomTextPadding = when {
        singleLine -> 0.dp
        maxLength != null -> 8.dp
        else -> 10.dp
    }


    // Height is fixed at 40dp for a single line and 180dp for multi-line, whatever the length of
    // the text.
    val outerModifier = modifier
        .fillMaxWidth()
        .then(
            if (singleLine) {
                Modifier.height(40.dp)
            } else {
                Modifier.height(180.dp)
            }
        )


    // The border appears only while showBorder is true and the field has focus; reading the state
    // here makes the Box recompose when focus flips.
    val borderModifier = if (showBorder && readFocusedFlag(isFocused)) {
        Modifier.border(1.dp, borderColor, RoundedCornerShape(cornerRadius))
    } else {
        Modifier
    }

    // 合并所有修饰符
    val finalModifier = outerModifier
        .then(borderModifier)
        .background(backgroundColor, RoundedCornerShape(cornerRadius))

    // The end padding is counterEnd in both modes, so in single-line mode the counter sits that
    // far from the right edge.
    val innerContentModifier = Modifier
        .fillMaxSize()
        .padding(
            start = paddingHorizontal,
            top = paddingVertical,
            end = counterEnd,
            bottom = bottomTextPadding
        )

    Box(
        modifier = finalModifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (singleLine) {

            Row(
                modifier = innerContentModifier,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // weight(1f) gives the field all the width left after the spacer and the counter.
                InputField(
                    value = readTextFieldValue(textFieldState),
                    hint = hint,
                    singleLine = true,
                    maxLength = maxLength,
                    onValueChange = {
                        updateTextAndNotify(onTextChange, textFieldState, it)
                    },
                    context = context,
                    textStyle = commonTextStyle,
                    interactionSource = interactionSource,
                    focusRequester = focusRequester,
                    modifier = Modifier.weight(1f).fillMaxHeight(), // 输入框占满剩余空间，计数器靠右
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    onFocusChange = {
                        setFocusAndNotify(onFocusChange, isFocused, it)
                    }
                )

                // 计数器
                Spacer(Modifier.size(if (maxLength == null) 6.dp else 10.dp))
                // Shows text such as 3/24 for a three-character value with maxLength 24.
                if (maxLength != null) {
                    Text(
                        text = "${value.length}/$maxLength",
                        fontSize = 12.sp,
                        color = Color(0xFF999999)
                    )
                }
            }
        } else {

            // In multi-line mode the field takes the height left over after the spacer, and the
            // counter sits underneath it.
            Column(
                modifier = innerContentModifier,
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // 输入框
                InputField(
                    value = readTextFieldValue(textFieldState),
                    hint = hint,
                    singleLine = false,
                    maxLength = maxLength,
                    onValueChange = {
                        updateTextValueAndNotify(onTextChange, textFieldState, it)
                    },
                    context = context,
                    textStyle = commonTextStyle,
                    interactionSource = interactionSource,
                    focusRequester = focusRequester,
                    modifier = Modifier.weight(1f),
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    onFocusChange = {
                        updateFocusAndNotify(onFocusChange, isFocused, it)
                    }
                )

                // The gap below the field is 8dp when a counter follows and 10dp when it does not.
                Spacer(Modifier.size(if (maxLength == null) 10.dp else 8.dp))
                if (maxLength != null) {
                    Text(
                        text = "${value.length}/$maxLength",
                        fontSize = 12.sp,
                        color = Color(0xFF999999),
                        modifier = Modifier.align(Alignment.Start)
                    )
                }
            }
        }
    }
}

/**
 * Wraps BasicTextField with a hint overlay, a cursor color and a max-length gate. value comes from
 * the parent's state, and onValueChange must store the accepted value, because BasicTextField
 * shows only the value it is given.
 */
@Composable
private fun InputField(
    value: TextFieldValue,
    hint: String,
    singleLine: Boolean,
    maxLength: Int?,
    onValueChange: (TextFieldValue) -> Unit,
    context: Context,
    textStyle: TextStyle,
    interactionSource: MutableInteractionSource,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    onFocusChange: (Boolean) -> Unit = ::ignoreBoolean,
) {
    // focusRequester and onFocusChanged sit on the same chain, so focus gained through a request
    // is also reported.
    val decoratedModifier = modifier
        .focusRequester(focusRequester)
        .onFocusChanged { onFocusChange(it.isFocused) }

    // Every edit passes through filterMaxLength first; a rejected edit never reaches
    // onValueChange, so the previous value stays on screen.
    BasicTextField(
        value = value,
        onValueChange = { newText ->
            filterMaxLength(maxLength, onValueChange, value, context, newText)
        },
        modifier = decoratedModifier,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(Color(0xFFD8D8D8)), // 光标颜色
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart // 单行垂直居中，多行靠上
            ) {
                // 占位符
                if (value.text.isEmpty()) {
                    // The hint is drawn only while the text is empty, in the same Box as
                    // innerTextField and before it, so the field is drawn over the hint.
                    Text(
                        text = hint,
                        style = textStyle.copy(color = Color(0xFF999999), fontWeight = FontWeight.Normal),
                        textAlign = TextAlign.Start
                    )
                }
                innerTextField()
            }
        }
    )
}

/**
 * No-op default for onFocusChange in CommonInputField; ignoreBoolean below does the same for
 * InputField.
 */
private fun ignoreBooleanState(value: Boolean) {}

private fun ignoreBoolean(value: Boolean) {}

/**
 * No-op text callbacks used by the previews.
 */
private fun ignorePreviewString(value: String) {}

private fun ignoreStringValue(value: String) {}

/**
 * Both steps matter for the border: clearFocus changes focus in the UI tree, while the flag write
 * updates isFocused directly.
 */
private fun clearFocusAndReset(
    focusManager: FocusManager,
    isFocused: MutableState<Boolean>,
) {
    focusManager.clearFocus()
    writeFocusedFlag(isFocused, false)
}

/**
 * Stores the value before notifying, so the field already holds the new value and its selection
 * when the caller echoes the text back through value; the LaunchedEffect then finds equal text and
 * leaves the state alone.
 */
private fun updateTextAndNotify(
    onTextChange: (String) -> Unit,
    textFieldState: MutableState<TextFieldValue>,
    newValue: TextFieldValue,
) {
    writeTextFieldValue(textFieldState, newValue)
    onTextChange(newValue.text)
}

/**
 * Used by the single-line branch; it updates the border flag, then forwards the focus state to the
 * caller.
 */
private fun setFocusAndNotify(
    onFocusChange: (Boolean) -> Unit,
    isFocused: MutableState<Boolean>,
    focus: Boolean,
) {
    writeFocusedFlag(isFocused, focus)
    onFocusChange(focus)
}

/**
 * Accepts an edit when there is no limit, when the new text fits in maxLength, or when it is no
 * longer than the current text. With maxLength 24, typing a 25th character gives 25 > 24 and 25 >
 * 24, so the edit is dropped. If value already holds 30 characters, deleting one gives 29 <= 30
 * and is accepted. A paste that would pass the limit is rejected whole, not cut short.
 */
private fun filterMaxLength(
    maxLength: Int?,
    onValueChange: (TextFieldValue) -> Unit,
    currentValue: TextFieldValue,
    context: Context,
    newValue: TextFieldValue,
) {
    if (maxLength == null) {
        onValueChange(newValue)
    } else if (newValue.text.length <= maxLength || newValue.text.length <= currentValue.text.length) {
        onValueChange(newValue)
    } else {
        // Nothing is written on this path, so BasicTextField keeps showing currentValue while the
        // toast names the limit.
        Toast.makeText(context, "输入内容不能超过${maxLength}字哦", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Same steps as updateTextAndNotify, used by the multi-line branch.
 */
private fun updateTextValueAndNotify(
    onTextChange: (String) -> Unit,
    textFieldState: MutableState<TextFieldValue>,
    newValue: TextFieldValue,
) {
    writeTextFieldValue(textFieldState, newValue)
    onTextChange(newValue.text)
}

/**
 * Same steps as setFocusAndNotify, used by the multi-line branch.
 */
private fun updateFocusAndNotify(
    onFocusChange: (Boolean) -> Unit,
    isFocused: MutableState<Boolean>,
    focus: Boolean,
) {
    writeFocusedFlag(isFocused, focus)
    onFocusChange(focus)
}

/**
 * Reading .value during composition subscribes the caller to this state, so the border is
 * recomposed when focus changes.
 */
private fun readFocusedFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFocusedFlag(state: MutableState<Boolean>, newValue: Boolean) {
    state.value = newValue
}

private fun readTextFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun writeTextFieldValue(state: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    state.value = newValue
}

/**
 * Alias over readTextFieldValue used by the sync effect; storeTextFieldValue forwards to
 * writeTextFieldValue in the same way.
 */
private fun currentTextFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = readTextFieldValue(state)

private fun storeTextFieldValue(state: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    writeTextFieldValue(state, newValue)
}

// 多行输入框Preview
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
fun PreviewMultipleLineInput() {
    // Multi-line preview with a 24-character limit; the no-op callback never feeds text back into
    // value, so the counter stays at 0/24.
    CommonInputField(
        value = "",
        hint = "年龄、性格、外貌与角色之间的关系（如男女关系）以及一起经历的回忆等",
        singleLine = false, // 多行模式
        maxLength = 24, // 限制最大长度
        focusRequester = FocusRequester(),
        onTextChange = ::ignoreStringValue
    )
}

// 单行输入框Preview
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
fun PreviewSingleInput() {
    // Single-line preview using the default mode, with the same limit and a no-op callback.
    CommonInputField(
        value = "",
        hint = "请输入与角色对话的人的名字",
        maxLength = 24, // 限制最大长度
        focusRequester = FocusRequester(),
        onTextChange = ::ignorePreviewString
    )
}
