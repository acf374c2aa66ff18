/*
 * Shows the session list for one character, turns user actions into SessionManageIntent values
 * sent to SessionManageViewModel through MviScreen, and reacts to the effects it emits with toasts
 * and navigation. SessionManageScreen keeps two pieces of local UI state for delete confirmation,
 * a pending SessionToDelete and a shown flag, and draws the dialog only when both are set.
 * SessionManageContent picks a loading, error, empty or list view from the state. It lays a bottom
 * switch button over that view, enabled according to the current selection, and puts the remark
 * editor on top while the state says editing.
 */
package com.galnevex.dalravex.ui.sessionmanage

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.SessionManageModel
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.CommonPageTopFadeMask
import com.galnevex.dalravex.ui.components.state.EmptyStateStyle
import com.galnevex.dalravex.ui.components.state.ErrorStateStyle
import com.galnevex.dalravex.ui.sessionmanage.components.EditRemarkDialog
import com.galnevex.dalravex.ui.sessionmanage.components.SessionManageCard
import com.galnevex.dalravex.ui.sessionmanage.viewmodel.SessionManageViewModel
import com.galnevex.dalravex.utils.ClickAction
import emptystate.EmptyStateComponent
import emptystate.ErrorStateComponent
import emptystate.LoadingStateComponent

/**
 * characterId and sessionId are passed unchanged into Init and into SessionManageContent; a null
 * sessionId reaches Init as null.
 */
@Composable
fun SessionManageScreen(
    navController: NavController,
    characterId: Long,
    sessionId: String? = null,
    viewModel: SessionManageViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Both holders are kept with remember, so a half-finished delete confirmation is lost if the
    // composable leaves composition or the activity is recreated.
    val deleteDialogShown = remember { mutableStateOf(false) }
    val pendingDeleteSession = remember { mutableStateOf<SessionToDelete?>(null) }

    // Keyed on both ids, so Init is sent on first composition and again whenever either id
    // changes, but not on every recomposition.
    LaunchedEffect(sessionId, characterId) {
        viewModel.postAction(SessionManageIntent.Init(characterId, sessionId))
    }

    // System back does not pop the stack here. It sends ConfirmSelection, the same intent as the
    // toolbar back arrow, and any navigation then comes from the effects handled below.
    BackHandler(onBack = {
        dispatchRefresh(viewModel)
    })

    MviScreen(
        viewModel = viewModel,
        onEffect = { effect ->
            when (effect) {
                is SessionManageEffect.ShowErrorEffect -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
                // NoSessionSelected leaves with a single pop.
                SessionManageEffect.NoSessionSelected -> {
                    navController.popBackStack()
                }
                is SessionManageEffect.SwitchSessionEffect -> {
                    // Opens chat with the ids carried by the effect, not the ones this screen was
                    // given.
                    navigateTo(navController, Route.Chat(effect.sessionId, effect.characterId, false))
                }
                // Close pops twice, leaving both this screen and the destination beneath it.
                SessionManageEffect.Close -> {
                    navController.popBackStack()
                    navController.popBackStack()
                }
            }
        }
    ) { state, dispatch ->
        val renderState = state

        // Each callback maps to one intent, except onEnable, which only stages a pending delete
        // for the dialog below. onRemarkSubmitted sends SwitchSession.
        SessionManageContent(
            state = renderState,
            sessionId = sessionId,
            characterId = characterId,
            onBack = { dispatch(SessionManageIntent.ConfirmSelection) },
            onSelect = { sd: SessionManageModel -> dispatch(SessionManageIntent.SelectSession(sd.sessionId)) },
            onPin = { sid, pinned -> dispatch(SessionManageIntent.PinSession(sid, pinned)) },
            onRemark = { sid, name -> dispatch(SessionManageIntent.EditRemark(sid, name)) },
            onEnable = { sid, enable ->
                // Ask for confirmation before the delete intent is sent
                setPendingDelete(pendingDeleteSession, SessionToDelete(sid, enable))
                setDialogShown(deleteDialogShown, true)
            },
            onRemarkChanged = { tfv: TextFieldValue -> dispatch(SessionManageIntent.UpdateRemarkText(tfv)) },
            onConfirmRemark = { dispatch(SessionManageIntent.ConfirmRemark) },
            onDismissRemark = { dispatch(SessionManageIntent.CancelRemark) },
            onRemarkSubmitted = { sid -> dispatch(SessionManageIntent.SwitchSession(sid)) },
            onRetry = { dispatch(SessionManageIntent.Init(characterId, sessionId)) }
        )

        // The dialog needs both the flag and a pending session. On confirm it sends the staged
        // values, so confirming a row whose status is 0 sends DeleteSession(id, true). Both
        // confirm and dismiss then clear the pending value and the flag.
        if (isDialogShown(deleteDialogShown) && getPendingDelete(pendingDeleteSession) != null) {
            CommonDialog(
                title = "确认要删除对话吗",
                confirmText = "确认删除",
                onConfirm = {
                    val sd = getPendingDelete(pendingDeleteSession)
                    if (sd != null) {
                        dispatch(SessionManageIntent.DeleteSession(sd.sessionId, sd.isInProgress))
                    }
                    setPendingDelete(pendingDeleteSession, null)
                    setDialogShown(deleteDialogShown, false)
                },
                onDismiss = {
                    setPendingDelete(pendingDeleteSession, null)
                    setDialogShown(deleteDialogShown, false)
                }
            )
        }
    }
}

/**
 * Holds no state of its own. Everything it draws comes from state, and every interaction goes out
 * through the callbacks.
 */
@Composable
private fun SessionManageContent(
    state: SessionManageState,
    sessionId: String?,
    characterId: Long,
    onBack: () -> Unit,
    onSelect: (SessionManageModel) -> Unit,
    onPin: (String, Boolean) -> Unit,
    onRemark: (String, String?) -> Unit,
    onEnable: (String, Boolean) -> Unit,
    onRemarkChanged: (TextFieldValue) -> Unit,
    onConfirmRemark: () -> Unit,
    onDismissRemark: () -> Unit,
    onRemarkSubmitted: (String) -> Unit,
    onRetry: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painter = painterResource(id = R.drawable.bg_common_blur),
                contentScale = ContentScale.Crop
            )
    ) {
        CommonPageTopFadeMask()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            CommonPageToolBar(
                title = stringResource(id = R.string.session_manage_title),
                onBackClick = onBack
            )

            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // Branch order sets priority. Loading hides an error, and an error hides the list
                // even when sessions is non-empty. The empty view appears only when not loading
                // and with no error message.
                when {
                    state.isLoading -> {
                        LoadingStateComponent()
                    }
                    state.errorMessage != null -> {
                        ErrorStateComponent(
                            title = "加载失败",
                            message = state.errorMessage,
                            style = ErrorStateStyle.LIGHT,
                            onRetry = onRetry
                        )
                    }
                    state.sessions.isEmpty() -> {
                        EmptyStateComponent(
                            text = "暂无对话记录",
                            style = EmptyStateStyle.LIGHT
                        )
                    }
                    else -> {
                        // The 100dp bottom padding lets the last card scroll above the switch
                        // button, whose area reaches 50dp + 36dp = 86dp from the bottom.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(top = 8.dp, bottom = 100.dp)
                        ) {
                            populateSessionList(
                                state = state,
                                onSelect = onSelect,
                                onPin = onPin,
                                onRemark = onRemark,
                                onEnable = onEnable
                            )
                        }
                    }
                }

                // currentSession is null when nothing is selected or the selected id is not in the
                // list. In that case only the null-id check can disable the button. Example:
                // selectedSessionId "a" with session a at status 0 gives a disabled button drawn
                // at half alpha.
                val currentSession = state.sessions.find { sm -> sm.sessionId == state.selectedSessionId }
                val isButtonDisabled = state.selectedSessionId == null ||
                        (currentSession != null && currentSession.status == 0)

                // Placed outside the when, so the button shows over every branch, including
                // loading and error.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(start = 26.dp, end = 26.dp, bottom = 50.dp)
                ) {
                    // The gradient keeps the same two colours in both states. Disabling only
                    // halves their alpha.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp)
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        if (isButtonDisabled) Color(0xFF7368FF).copy(alpha = 0.5f) else Color(0xFF7368FF),
                                        if (isButtonDisabled) Color(0xFF4488FF).copy(alpha = 0.5f) else Color(0xFF4488FF)
                                    )
                                ),
                                shape = RoundedCornerShape(22.dp)
                            )
                            .then(
                                if (!isButtonDisabled) {
                                    // The clickable is attached only when the button is enabled,
                                    // so a disabled button takes no taps. A null indication turns
                                    // off the press ripple.
                                    Modifier.clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = ClickAction {
                                            // Sends SwitchSession for the selected id through the
                                            // onRemarkSubmitted callback.
                                            notifySelectedSessionId(state, onRemarkSubmitted)
                                        }
                                    )
                                } else Modifier
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label alpha follows the gradient: 0.5 when disabled, 1 otherwise.
                        Text(
                            text = "切换对话",
                            style = TextStyle(
                                color = Color.White.copy(alpha = if (isButtonDisabled) 0.5f else 1f),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                        )
                    }
                }
            }
        }

        // Drawn last in the outer Box, so the editor sits above the toolbar, list and button while
        // isEditingRemark is true.
        if (state.isEditingRemark) {
            EditRemarkDialog(
                content = state.remarkText,
                onTextChange = onRemarkChanged,
                onConfirm = onConfirmRemark,
                onDismiss = onDismissRemark,
                12
            )
        }
    }
}

private fun LazyListScope.populateSessionList(
    state: SessionManageState,
    onSelect: (SessionManageModel) -> Unit,
    onPin: (String, Boolean) -> Unit,
    onRemark: (String, String?) -> Unit,
    onEnable: (String, Boolean) -> Unit
) {
    // onPinClick passes the row's current isPinned, not a toggled value. onDeleteClick passes
    // status == 0 as the in-progress flag, which the delete dialog later forwards.
    items(
        items = state.sessions
    ) { session ->
        SessionManageCard(
            session = session,
            isSelected = state.selectedSessionId == session.sessionId,
            isPinned = session.isPinned,
            onCardClick = { onSelect(session) },
            onPinClick = { onPin(session.sessionId, session.isPinned) },
            onEditRemarkClick = { onRemark(session.sessionId, session.remarkName) },
            onDeleteClick = { onEnable(session.sessionId, session.status == 0) }
        )
    }
}

/**
 * This and the next three helpers only read or write .value on the remembered holders. Writing
 * through them triggers recomposition just as direct access would.
 */
private fun getPendingDelete(ref: androidx.compose.runtime.MutableState<SessionToDelete?>): SessionToDelete? {
    return ref.value
}

private fun setPendingDelete(ref: androidx.compose.runtime.MutableState<SessionToDelete?>, value: SessionToDelete?) {
    ref.value = value
}

private fun isDialogShown(ref: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return ref.value
}

private fun setDialogShown(ref: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    ref.value = value
}

/**
 * The target is the selected id, or the first session's id when nothing is selected.
 */
private fun notifySelectedSessionId(
    state: SessionManageState,
    onRemarkSubmitted: (String) -> Unit
) {
    // Falls back to the first session when none is selected
    val targetId = state.selectedSessionId ?: state.sessions.firstOrNull()?.sessionId
    // The target is null only when nothing is selected and the list is empty; then nothing is
    // sent.
    if (targetId != null) {
        onRemarkSubmitted(targetId)
    }
}

/**
 * Called only from the BackHandler, so system back behaves the same as the toolbar back arrow.
 */
private fun dispatchRefresh(viewModel: SessionManageViewModel) {
    viewModel.postAction(SessionManageIntent.ConfirmSelection)
}
