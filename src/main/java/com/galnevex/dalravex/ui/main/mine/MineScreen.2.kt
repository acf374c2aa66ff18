package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavHostController
import app.deeplink.DeepLinkRouter
import app.deeplink.Route
import deeplink.gotoLoginAfterLogout
import deeplink.goToWebPage2
import deeplink.navigateTo
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.CharacterStatus
import com.galnevex.dalravex.data.model.toCharacterStatus
import com.galnevex.dalravex.data.model.MyCharacterInfo
import com.galnevex.dalravex.ui.components.IOSMenuItem
import com.galnevex.dalravex.ui.components.IOSStyleBottomSheet
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.main.mine.invite.InviteBottomSheet
import com.galnevex.dalravex.ui.share.ShareHelper
import com.galnevex.dalravex.utils.showToast

/**
 * 我的页面
 */
@Composable
fun MineScreen(
    navController: NavHostController,
    model: MineViewModel = hiltViewModel(),
    isVisitor: Boolean = false,
    characterId: Long = 0L
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val showInviteSheet = remember { mutableStateOf(false) }
    val showActionSheet = remember { mutableStateOf(false) }
    val selectedCharacter: MutableState<MyCharacterInfo?> = remember { mutableStateOf(null) }
    val showAbandonConfirm = remember { mutableStateOf(false) }
    // Holds the sendIntent from inside MviScreen so menu and dialog callbacks defined outside that
    // lambda can dispatch actions. It is null until MviScreen's content first composes, and every
    // callback calls it with ?.invoke, so an action before then is silently dropped.
    val sendIntentCallback = remember { mutableStateOf<((MineAction) -> Unit)?>(null) }

    // Keyed on context so MviScreen gets the same handler instance across recompositions. It is
    // rebuilt only when the context changes.
    val effectHandler = remember(context) {
        val handler: suspend (MineNavigationEvent) -> Unit = { event ->
            when (event) {
                is MineNavigationEvent.ShowToast -> showToast(context, event.message)
                is MineNavigationEvent.NavigateToLogin -> gotoLoginAfterLogout(context)
            }
        }
        handler
    }

    // Status bar icon color is not set in preview or inspection mode.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(true)
    }

    MviScreen(model, effectHandler) { state, sendIntent ->
        sendIntentCallback.value = sendIntent

        val isResumed = lifecycleOwner.lifecycle.currentStateAsState().value.isAtLeast(Lifecycle.State.RESUMED)
        // Keyed on isResumed and isVisitor, so data reloads each time the screen returns to
        // RESUMED. characterId is not a key, so changing it alone does not reload.
        LaunchedEffect(isResumed, isVisitor) {
            refreshOnResume(isResumed, sendIntent, isVisitor, characterId)
        }

        if (state.showShareDialog) {
            val shareCharacterId = state.shareCharacterId

            // Visitors get an inline full-width dialog and owners get ShareHelper's dialog. Both
            // close by sending Share(false).
            if (isVisitor) {
                Dialog(
                    onDismissRequest = {
                        sendIntent(MineAction.Share(false))
                    },
                    properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
                ) {
                    ShareContent(
                        state = state,
                        sendIntent = sendIntent
                    )
                }
            } else {
                ShareHelper.ShareDialog(
                    visible = true,
                    characterId = shareCharacterId,
                    onDismiss = {
                        sendIntent(MineAction.Share(false))
                    }
                )
            }
        }

        // The action sheet is not composed at all while a share dialog is open.
        if (!state.showShareDialog) {
                val info = selectedCharacter.value
                // The sheet stays hidden unless a character is selected, even if the flag is set.
                val sheetVisible = showActionSheet.value && info != null

                val items = mutableListOf<IOSMenuItem>()
                if (info != null) {
                    // Pin needs an owner and a status other than DRAFT, REVIEWING or AUDIT_REJECT.
                    // Share uses the same status rule but visitors may share. Abandon needs an
                    // owner and only excludes REVIEWING, so drafts and rejected characters can
                    // still be abandoned.
                    val status = toCharacterStatus(info.status)
                    val canPin = !isVisitor &&
                        status != CharacterStatus.DRAFT &&
                        status != CharacterStatus.REVIEWING &&
                        status != CharacterStatus.AUDIT_REJECT
                    val canShare = status != CharacterStatus.DRAFT &&
                        status != CharacterStatus.REVIEWING &&
                        status != CharacterStatus.AUDIT_REJECT
                    val canAbandon = !isVisitor &&
                        status != CharacterStatus.REVIEWING

                    if (canPin) {
                        items.add(
                            IOSMenuItem(
                                text = if (selectedCharacter.value!!.pinStatus == 1) "取消置顶" else "置顶",
                                onClick = { togglePinCharacter(selectedCharacter, sendIntentCallback, showActionSheet) }
                            )
                        )
                    }
                    if (canAbandon) {
                        items.add(
                            IOSMenuItem(
                                text = "放弃角色",
                                onClick = { requestAbandonCharacter(showActionSheet, showAbandonConfirm) }
                            )
                        )
                    }
                    if (canShare) {
                        items.add(
                            IOSMenuItem(
                                text = "分享",
                                onClick = { shareCharacter(showActionSheet, sendIntentCallback, selectedCharacter) }
                            )
                        )
                    }
                    // Report is offered only to visitors.
                    if (isVisitor) {
                        items.add(
                            IOSMenuItem(
                                text = "举报",
                                onClick = { reportCharacter(model, context, showActionSheet, selectedCharacter) }
                            )
                        )
                    }
                }
                IOSStyleBottomSheet(
                    visible = sheetVisible,
                    menuItems = items,
                    onDismiss = { dismissActionSheet(showActionSheet, selectedCharacter) }
                )
        }

        MineContent(
            state,
            { sendIntent(MineAction.Refresh) },
            { navigateTo(navController, Route.Settings) },
            { showInviteSheet.value = true },
            { navigateTo(navController, Route.CreateCharacter) },
            {
                val userInfo = state.userInfo
                if (userInfo != null) {
                    navigateTo(
                        navController,
                        Route.EditProfile(userInfo.nickname ?: "", userInfo.avatar ?: "", userInfo.gender ?: 0)
                    )
                } else {
                    showToast(context, "获取用户信息失败")
                }
            },
            { DeepLinkRouter.navigate(navController, state.userInfo?.profileUrl ?: "") },
            sendIntent,
            { character ->
                selectedCharacter.value = character
                showActionSheet.value = true
            },
            navController,
            isVisitor,
            characterId
        )

        if (showInviteSheet.value) {
            InviteBottomSheet(
                onDismiss = { showInviteSheet.value = false }
            )
        }

        // Shown only while both the flag and a selected character exist, so clearing either one
        // hides the dialog.
        val abandonInfo = selectedCharacter.value
        if (showAbandonConfirm.value && abandonInfo != null) {
            val message = "确定要放弃角色\"${abandonInfo.nickname}\"吗？"
            CommonDialog(
                message = message,
                note = "删除后将无法恢复角色及聊天记录",
                confirmText = "确定",
                cancelText = "取消",
                onConfirm = {
                    confirmAbandonCharacter(selectedCharacter, sendIntentCallback, showAbandonConfirm)
                },
                onCancel = {
                    dismissAbandonDialog(showAbandonConfirm, selectedCharacter)
                }
            )
        }
    }
}

// ==================== 分享回调 ====================

private fun shareCharacter(showActionSheet: MutableState<Boolean>, sendIntentCallback: MutableState<((MineAction) -> Unit)?>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showActionSheet.value = false
        val sendIntent = sendIntentCallback.value
        // The id must be read before the selection is cleared on the next line. The !! throws if
        // the selection is already null.
        sendIntent?.invoke(MineAction.Share(true, selectedCharacter.value!!.characterId))
        selectedCharacter.value = null
    }
}

// ==================== 置顶回调 ====================

private fun togglePinCharacter(selectedCharacter: MutableState<MyCharacterInfo?>, sendIntentCallback: MutableState<((MineAction) -> Unit)?>, showActionSheet: MutableState<Boolean>): Any {
    return run {
        // 已置顶则取消置顶，否则置顶
        val pin = selectedCharacter.value!!.pinStatus != 1
        val sendIntent = sendIntentCallback.value
        sendIntent?.invoke(MineAction.TogglePin(selectedCharacter.value!!.characterId, pin))
        showActionSheet.value = false
        selectedCharacter.value = null
    }
}

// ==================== 举报回调 ====================

private fun reportCharacter(model: MineViewModel, context: Context, showActionSheet: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showActionSheet.value = false
        goToWebPage2(context, model.reportUrl())
        selectedCharacter.value = null
    }
}

// ==================== 放弃角色回调 ====================

private fun requestAbandonCharacter(showActionSheet: MutableState<Boolean>, showAbandonConfirm: MutableState<Boolean>): Any {
    // Unlike the other menu actions, this leaves selectedCharacter set, because the confirm dialog
    // below needs it. Clearing it here would keep the dialog from ever showing.
    return run {
        showActionSheet.value = false
        showAbandonConfirm.value = true
    }
}

private fun confirmAbandonCharacter(selectedCharacter: MutableState<MyCharacterInfo?>, sendIntentCallback: MutableState<((MineAction) -> Unit)?>, showAbandonConfirm: MutableState<Boolean>): Any {
    return run {
        // With no selection, no intent is sent, but the dialog still closes and the selection is
        // reset.
        selectedCharacter.value?.let { c ->
            val sendIntent = sendIntentCallback.value
            sendIntent?.invoke(MineAction.AbandonCharacter(c.characterId))
        }
        showAbandonConfirm.value = false
        selectedCharacter.value = null
    }
}

private fun dismissAbandonDialog(showAbandonConfirm: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showAbandonConfirm.value = false
        selectedCharacter.value = null
    }
}

/**
 * Dismissing the sheet also drops the selection, so a later sheet never reuses a stale character.
 */
private fun dismissActionSheet(showActionSheet: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showActionSheet.value = false
        selectedCharacter.value = null
    }
}

// ==================== 刷新回调 ====================

private suspend fun refreshOnResume(isResumed: Boolean, sendIntent: (MineAction) -> Unit, isVisitor: Boolean, characterId: Long) {
    // When not resumed, nothing is sent. The effect just restarts when the state changes.
    if (isResumed) {
        if (isVisitor) {
            sendIntent(MineAction.LoadVisitorData(characterId))
        } else {
            sendIntent(MineAction.LoadData)
        }
    }
}
