/*
 * Shows the message-editing overlay over the chat, with the text, focus and coroutine scope all
 * owned by the caller. When the overlay appears, a one-shot effect fills the shared textState with
 * the message being edited, puts the cursor at its end, focuses the field and shows the keyboard.
 * Each edit updates textState and forwards the plain text as EditMsgTextChanged, and confirm sends
 * EditMsgConfirm. Cancel calls onHide at once and then, in a coroutine on the given scope, sends
 * EditMsgVisible(false).
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.ui.main.message.components.ChatEditMsg
import com.galnevex.dalravex.utils.ClickWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.chat.config.AppColors.MaskColor
import androidx.compose.ui.text.TextRange

/**
 * Full-screen editing overlay, composed only while chatState.editMsgVisible is true; otherwise
 * an empty Spacer is emitted.
 */
@Composable
internal fun ChatEditMsgSlot(
    chatState: ChatState,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    textState: MutableState<TextFieldValue>,
    onIntent: (ChatIntent) -> Unit,
    onHide: () -> Unit,
    scope: CoroutineScope
) {
    if (chatState.editMsgVisible) {
        // Keyed on Unit, so it runs once each time the overlay enters composition rather than on
        // every text change; hiding and showing the overlay again restarts it and refills the
        // field from editMsgContent.
        LaunchedEffect(Unit) {
            chatEditMsgEffect(
                textState = textState,
                chatState = chatState,
                focusRequester = focusRequester,
                keyboardController = keyboardController
            )
        }
        // imePadding keeps the bottom-aligned editor above the on-screen keyboard.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaskColor)
                .imePadding()
                // Swallows clicks on the overlay without a ripple
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = ClickWrapper { }
                )
        ) {
            ChatEditMsg(
                content = textState.value,
                focusRequester = focusRequester,
                onTextChange = { value ->
                    textState.value = value
                    onIntent(ChatIntent.EditMsgTextChanged(value.text))
                },
                onCancelClick = {
                    onHide()
                    scope.launch {
                        // By the time this runs, onHide has already been called synchronously, so
                        // the visibility intent always follows it.
                        sendChatEditMsg(onIntent)
                    }
                },
                onSendClick = {
                    onIntent(ChatIntent.EditMsgConfirm)
                },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    } else {
        Spacer(Modifier)
    }
}

// 编辑框出现时：填入原消息、光标置于末尾、聚焦并弹出键盘
private fun chatEditMsgEffect(
    textState: MutableState<TextFieldValue>,
    chatState: ChatState,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?
) {
    // Collapses the selection at the end of the text, for example content "hello" gives
    // TextRange(5), so typing appends to the original message.
    textState.value = TextFieldValue(chatState.editMsgContent, TextRange(chatState.editMsgContent.length))
    focusRequester.requestFocus()
    keyboardController?.show()
}

// 取消编辑：关闭编辑框
private fun sendChatEditMsg(onIntent: (ChatIntent) -> Unit) {
    onIntent(ChatIntent.EditMsgVisible(false))
}
