/*
 * Shows the message sessions screen, either as a split layout or as a list that navigates to
 * detail screens. The view model is refreshed once per model instance, its toast effects become
 * Android toasts, and its state drives AdaptiveMessageLayout. Session actions go back to the model
 * through dispatch. Deletion is a two-step local flow: the delete callback stores a character id
 * and raises a flag, and the confirmation dialog then sends a delayed delete-by-character action.
 */
package com.galnevex.dalravex.ui.main.message

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.chat.intent.SessionAction
import app.chat.intent.ToastEvent
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.main.message.screens.AdaptiveMessageLayout
import com.galnevex.dalravex.ui.main.message.screens.ChatScreen
import com.galnevex.dalravex.ui.main.message.screens.SessionScreen
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModel
import com.galnevex.dalravex.ui.notice.SystemNoticeScreen
import com.galnevex.dalravex.utils.showToast

/**
 * The split layout is used when the configured screen width is at least 840dp by default, so a
 * width of 900dp gives a split view and 600dp does not.
 */
@Composable
fun MessageScreen(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    // Expanded 宽度（>= 840dp）时左右分栏
    isWideScreen: Boolean = LocalConfiguration.current.screenWidthDp >= 840,
    navController: NavController,
    model: MessageViewModel = if (LocalInspectionMode.current) viewModel() else hiltViewModel()
) {
    val context = LocalContext.current
    val showDialog = remember { mutableStateOf(false) }
    // Holds the characterId of the session waiting to be deleted, not its session id. Inside the
    // chatScreen lambda this name refers to that lambda's String parameter instead.
    val selectedSessionId = remember { mutableStateOf<Long?>(null) }

    // Icon colour is only set while the screen is visible and not in a preview.
    if (visible && !LocalInspectionMode.current) {
        SystemBarIconColor(true)
    }
    // Keyed on the model, so refresh runs again only if a different model instance is passed in.
    LaunchedEffect(model) {
        model.refresh()
    }

    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when(effect) {
                is ToastEvent.ShowToast -> {
                    showToast(context, effect.content)
                }
            }
        },
        content = { state, dispatch ->
            AdaptiveMessageLayout(
                modifier = modifier,
                isSplit = isWideScreen,
                sessionId = state.selectedSessionId,
                unreadCount = state.selectedSessionType,
                chatId = state.selectedSessionCharacterId,
                sessionScreen = { func, sessionId ->
                    SessionScreen(
                        state = state,
                        onSessionExpandChanged = { session, enabled ->
                            dispatch(SessionAction.ExpandSession(session, enabled))
                        },
                        onSessionSelected = { session ->
                            if (func) {
                                // When func is true, the in-state selection is cleared and the
                                // detail is opened by navigation below.
                                dispatch(SessionAction.SelectSession(null))
                            } else {
                                dispatch(SessionAction.SelectSession(session))
                            }
                            dispatch(SessionAction.MarkSessionAsRead(session.sessionId))
                            if (func) {
                                // Session type 0 opens the system notice route. Every other type
                                // opens Chat with the session's characterId.
                                if (session.sessionType == 0) {
                                    navController.navigateTo(
                                        Route.SystemNotice(session.sessionId)
                                    )
                                } else {
                                    navController.navigateTo(
                                        Route.Chat(session.sessionId, session.characterId)
                                    )
                                }
                            }
                        },
                        onSessionDeleted = { session ->
                            selectedSessionId.value = session?.characterId
                            showDialog.value = true
                        },
                        sessionId = sessionId,
                        sendIntent = dispatch
                    )
                },
                chatScreen = { func: Boolean, selectedSessionId: String, selectedSessionType: Int, selectedSessionCharacterId: Long ->
                    val onBack: () -> Unit = {
                        if (func) {
                            // When func is true, the detail was reached by navigation, so back
                            // pops it. Otherwise back clears the selection to return to the list
                            // pane.
                            navController.popBackStack()
                        } else {
                            dispatch(SessionAction.SelectSession(null))
                        }
                    }

                    if (selectedSessionType == 0) {
                        // The same type 0 rule as the list callback picks the notice screen here.
                        SystemNoticeScreen(
                            sessionId = selectedSessionId,
                            onBackClick = onBack,
                            controller = navController
                        )
                    } else {
                        // The character id from the layout is passed as the conversation id.
                        ChatScreen(
                            controlSystemBarIcons = func,
                            sessionId = selectedSessionId,
                            isFromHistoryList = false,
                            onBackClick = onBack,
                            conversationId = selectedSessionCharacterId,
                            navController = navController
                        )
                    }
                }
            )

            // 显示删除确认对话框
            if (showDialog.value && selectedSessionId.value != null) {
                // The label switches while the model reports that a deletion is running. While
                // that flag is true, confirming does nothing.
                val confirmText = if (state.isDeletingCharacterSessions) {
                    "删除中..."
                } else {
                    "确认删除"
                }
                CommonDialog(
                    title = "删除会话将会删除包括对话管理中的全部历史聊天记录。确认要删除吗？",
                    confirmText = confirmText,
                    onConfirm = {
                        if (!state.isDeletingCharacterSessions) {
                            // The id is captured by the posted block before it is cleared below,
                            // so the delayed dispatch still deletes the right character.
                            selectedSessionId.value?.let { id ->
                                // 添加延迟150ms，让Dialog有时间关闭
                                Handler(Looper.getMainLooper()).postDelayed({
                                    dispatch(SessionAction.DeleteAllSessionsByCharacter(id))
                                }, 150)
                            }

                            // Both values are reset at once, so the dialog leaves composition
                            // straight away while the delete waits for the delay.
                            selectedSessionId.value = null
                            showDialog.value = false
                        }
                    },
                    onDismiss = {
                        if (!state.isDeletingCharacterSessions) {
                            // Dismissal is ignored while a deletion is running, so the dialog
                            // stays open until that finishes.
                            selectedSessionId.value = null
                            showDialog.value = false
                        }
                    }
                )
            }
        })
}
