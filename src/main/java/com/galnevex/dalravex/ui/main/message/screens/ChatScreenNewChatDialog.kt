/*
 * Shows the confirmation dialog for starting a new chat, taking its title, message and confirm
 * label from string resources. Confirming closes the drawer through drawerSetter, hides the dialog
 * and then emits CreateNewChat. Dismissing only emits the intent that hides the dialog.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.chat.intent.ChatIntent
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.ui.components.CommonDialog

internal class ChatScreenNewChatDialog(
    private val drawerSetter: (Boolean, Boolean, (() -> Unit)?) -> Unit,
    private val events: (ChatIntent) -> Unit
) {
    @Composable
    operator fun invoke() {
        val title = stringResource(Strings.chat_new_chat_dialog_title)
        val message = stringResource(Strings.chat_new_chat_dialog_sub_title)
        val confirmText = stringResource(Strings.chat_new_chat_dialog_confirm)

        fun onConfirm() = createNewChat(drawerSetter, events)

        fun onDismiss() = dismissNewChatDialog(events)

        CommonDialog(
            title = title,
            message = message,
            confirmText = confirmText,
            onDismiss = ::onDismiss,
            onConfirm = ::onConfirm
        )
    }

    /**
     * Runs three steps in order. It closes the drawer with no follow-up callback, sends the
     * dialog-hidden intent, and only then sends CreateNewChat.
     */
    private fun createNewChat(drawerSetter: (Boolean, Boolean, (() -> Unit)?) -> Unit, events: (ChatIntent) -> Unit) {
        drawerSetter(false, true, null)
        events(ChatIntent.NewChatDialogVisible(false))
        events(ChatIntent.CreateNewChat)
    }

    private fun dismissNewChatDialog(events: (ChatIntent) -> Unit) {
        events(ChatIntent.NewChatDialogVisible(false))
    }
}
