/*
 * Hosts the chat page. ChatScreen loads the session through ChatViewModel and keeps the keyboard,
 * drawer and list state. It wires MviScreen so that view-model effects can scroll the list, toggle
 * the keyboard, close the drawer, show toasts or navigate, then passes state and callbacks down to
 * ChatScreenContent. ChatScreenContent adds the animated bottom spacer, the right-side drawer
 * built by mirroring the layout direction, and the dialogs. Callbacks for opening and closing the
 * drawer are stored before the drawer moves, and a snapshotFlow collector fires them once the
 * drawer settles. Results from the identity edit and model selection pages come back through the
 * back stack entry's SavedStateHandle and become intents.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DismissibleNavigationDrawer
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import app.chat.intent.ChatAction
import app.data.mapper.Gender
import app.deeplink.goToWebPage
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonBottomSheetMenuDialog
import com.galnevex.dalravex.ui.components.KeyboardStateEffect
import com.galnevex.dalravex.ui.components.SheetMenuItem
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.main.message.contract.ChatContract
import com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModel
import com.galnevex.dalravex.ui.share.ShareHelper
import com.galnevex.dalravex.ui.shell.ShellPurchaseBottomSheet
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.showToast
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.deeplink.Route
import app.deeplink.navigateTo

/**
 * Owns the screen-wide UI state (keyboard, drawer, list position) and turns view-model effects and
 * user actions into calls on that state; the layout itself is delegated to ChatScreenContent.
 */
@Composable
fun ChatScreen(
    controlSystemBarIcons: Boolean,
    sessionId: String,
    isFromHistoryList: Boolean,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    conversationId: Long = 0L,
    navController: NavController = rememberNavController(),
    viewModel: ChatViewModel = if (LocalInspectionMode.current) viewModel() else hiltViewModel()
) {
    // Set by KeyboardStateEffect; the bottom spacer in ChatScreenContent only reserves keyboard
    // space while this is true.
    var isKeyboardVisible by remember { mutableStateOf(false) }
    var keyboardHeight by remember { mutableStateOf(0.dp) }
    // Set by showKeyboard and cleared only when the keyboard reports it is hidden, so it stays
    // true for the whole time a requested keyboard is up.
    var keyboardRequested by remember { mutableStateOf(false) }
    var isSettingDrawerOpen by remember { mutableStateOf(false) }
    // One-shot callbacks stored by showSettingDrawer and hideSettingDrawer and consumed by the
    // currentValue collector further down.
    var onDrawerOpened by remember { mutableStateOf<(() -> Unit)?>(null) }
    var onDrawerClosed by remember { mutableStateOf<(() -> Unit)?>(null) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current

    val drawerWidth = 300.dp
    // Truncated to whole pixels; at density 2 this is 600, the divisor for drawerProgress.
    val drawerWidthPx = with(density) { drawerWidth.toPx() }.toInt()

    // Share of the drawer width currently revealed, clamped to 0..1
    val drawerProgress by remember {
        // Traced with a width of 600 px: an offset of -600 gives 0, -300 gives 0.5 and 0 gives 1,
        // and anything outside that range is clamped.
        derivedStateOf {
            ((drawerState.currentOffset + drawerWidthPx) / drawerWidthPx).coerceIn(0f, 1f)
        }
    }
    // Dark system bar icons are used while less than half of the drawer is revealed, so the icons
    // switch at the 0.5 point of a drag.
    val useDarkSystemBarIcons = remember(drawerProgress) { drawerProgress < 0.5f }

    val inputFocusRequester = remember { FocusRequester() }
    val drawerFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val listState = rememberLazyListState()

    // The callback is stored before the drawer starts moving, so the collector can run it when
    // currentValue becomes Open. If the drawer is already open, currentValue does not change, and
    // the callback waits until the next transition to Open.
    fun showSettingDrawer(animate: Boolean, onOpened: (() -> Unit)?) {
        coroutineScope.launch {
            onDrawerOpened = onOpened
            if (animate) {
                drawerState.open()
            } else {
                drawerState.snapTo(DrawerValue.Open)
            }
        }
    }

    // Mirror of showSettingDrawer; the callback runs when the collector sees currentValue become
    // Closed.
    fun hideSettingDrawer(animate: Boolean = true, onClosed: (() -> Unit)? = null) {
        coroutineScope.launch {
            onDrawerClosed = onClosed
            if (animate) {
                drawerState.close()
            } else {
                drawerState.snapTo(DrawerValue.Closed)
            }
        }
    }

    // Negative indexes are ignored. The scroll runs in the composition's coroutine scope, so
    // callers return before it completes.
    fun scrollChatListTo(animate: Boolean, index: Int) {
        if (index < 0) {
            return
        }
        LogModule.ChatList.debug("scrollChatListTo($animate, $index)")
        coroutineScope.launch {
            if (animate) {
                listState.animateScrollToItem(index)
            } else {
                listState.scrollToItem(index)
            }
        }
    }

    fun scrollChatListToBottom(animate: Boolean, state: ChatState) {
        if (state.chatMessages.isEmpty()) {
            return
        }
        LogModule.ChatList.debug("scrollChatListToBottom($animate)")
        // The target index is the message count, plus one more when chatMessagesHasMore is set.
        // For example, 10 messages with more available scroll to index 11, and without more to
        // index 10.
        scrollChatListTo(animate, if (state.chatMessagesHasMore) state.chatMessages.size + 1 else state.chatMessages.size)
    }

    fun showKeyboard() {
        inputFocusRequester.requestFocus()
        // The controller can be null, in which case only focus is requested; keyboardRequested is
        // still set either way.
        keyboardController?.show()
        keyboardRequested = true
    }

    fun hideKeyboard() {
        // Does not reset keyboardRequested; that happens when KeyboardStateEffect reports the
        // keyboard as hidden.
        inputFocusRequester.freeFocus()
        keyboardController?.hide()
    }

    fun hideDrawerKeyboard() {
        drawerFocusRequester.freeFocus()
        keyboardController?.hide()
    }

    // Keyed only on sessionId, so a change to conversationId or isFromHistoryList alone does not
    // reload; their values are read when the effect starts.
    LaunchedEffect(sessionId) {
        viewModel.loadData(sessionId, conversationId, isFromHistoryList)
    }

    // Results handed back by the identity edit page
    LaunchedEffect(navController) {
        // Uses the entry that is current when the effect starts, which is this screen's entry, so
        // the edit page writes its results into this handle.
        val entry = navController.currentBackStackEntry ?: return@LaunchedEffect
        // combine emits whenever any of the three keys changes, but only a non-null name triggers
        // the update, so a gender or description written alone is held until the name arrives.
        combine(
            entry.savedStateHandle.getStateFlow<String?>("identity_name", null),
            entry.savedStateHandle.getStateFlow<Int?>("identity_gender_value", null),
            entry.savedStateHandle.getStateFlow<String?>("identity_desc", null)
        ) { name, genderValue, desc ->
            Triple(name, genderValue, desc)
        }.collect { (name, genderValue, desc) ->
            if (name != null) {
                viewModel.postAction(ChatIntent.UpdateIdentity(name, Gender.fromCode(genderValue), desc))
                // Removing the keys stops the same result from being applied again on a later
                // collection; the null values these removals emit are ignored by the name check.
                entry.savedStateHandle.remove<String>("identity_name")
                entry.savedStateHandle.remove<Int>("identity_gender_value")
                entry.savedStateHandle.remove<String>("identity_desc")
            }
        }
    }

    // Results handed back by the model selection page
    LaunchedEffect(navController) {
        val entry = navController.currentBackStackEntry ?: return@LaunchedEffect
        combine(
            entry.savedStateHandle.getStateFlow<String?>("selected_model_id", null),
            entry.savedStateHandle.getStateFlow<String?>("selected_model_name", null)
        ) { modelId, modelName ->
            modelId to modelName
        }.collect { (modelId, modelName) ->
            if (modelId != null) {
                // A missing model name is sent as an empty string; the keys are then cleared, just
                // as for the identity result.
                viewModel.postAction(ChatIntent.UpdateLLMModel(modelId, modelName ?: ""))
                entry.savedStateHandle.remove<String>("selected_model_id")
                entry.savedStateHandle.remove<String>("selected_model_name")
            }
        }
    }

    // Skipped in preview rendering and when the caller manages the bar icons itself.
    if (controlSystemBarIcons && !LocalInspectionMode.current) {
        SystemBarIconColor(useDarkSystemBarIcons)
    }

    MviScreen(
        viewModel,
        { effect ->
            when (effect) {
                is ChatAction.ScrollChatListToBottom -> scrollChatListTo(effect.animate, effect.index)
                is ChatAction.ShowChatKeyboard -> showKeyboard()
                is ChatAction.HideChatKeyboard -> hideKeyboard()
                is ChatAction.CloseDrawer -> drawerState.close()
                is ChatAction.ShowToast -> {
                    // Blank messages are dropped instead of showing an empty toast.
                    if (!effect.content.isBlank()) {
                        showToast(context, effect.content, effect.short)
                    }
                }
                is ChatAction.NavigateToLLMModelScreen ->
                    navigateTo(navController, Route.AltaRexModel(effect.sessionId, effect.hasActiveChat))
                is ChatAction.NavigateToSessionManage ->
                    navigateTo(navController, Route.SessionManage(effect.characterId, effect.sessionId))
                is ChatAction.NavigateToNewSession ->
                    navigateTo(navController, Route.Chat(effect.sessionId, effect.characterId, effect.newSession))
                is ChatAction.NavigateToMemoryManage ->
                    navigateTo(navController, Route.MemoryManage(effect.sessionId))
                is ChatAction.NavigateToWebView -> goToWebPage(context, effect.url)
            }
        }
    ) { state, sendIntent ->
        val heartAnimationState = state.heartAnimationState

        // Each back press closes only the topmost layer, in the order drawer, inspiration panel,
        // more panel, message editor; only when none is open does it leave the screen.
        BackHandler {
            if (isSettingDrawerOpen) {
                hideSettingDrawer()
            } else if (state.inspirationSelected) {
                sendIntent(ChatIntent.HideInspiration)
            } else if (state.moreSelected) {
                sendIntent(ChatIntent.HideMore)
            } else if (state.editMsgVisible) {
                sendIntent(ChatIntent.EditMsgVisible(false))
            } else {
                onBackClick()
            }
        }

        KeyboardStateEffect(
            { keyboardHeight = it },
            { visible ->
                isKeyboardVisible = visible
                // The keyboard and the inspiration or more panels are never shown together, so
                // both panels are hidden whenever the keyboard appears.
                if (visible) {
                    sendIntent(ChatIntent.HideInspiration)
                    sendIntent(ChatIntent.HideMore)
                } else {
                    keyboardRequested = false
                }
            },
            {
                // This third callback drops focus from the input and tells the view model that the
                // input is no longer focused, which also re-enables drawer gestures.
                focusManager.clearFocus()
                sendIntent(ChatIntent.ChatInputFocused(false))
            }
        )

        LaunchedEffect(drawerState) {
            // snapshotFlow emits the current value on start and then only on change. It also gets
            // updates for drags, not just programmatic open or close.
            snapshotFlow { drawerState.currentValue }.collect { value ->
                val open = value == DrawerValue.Open
                // Follows the settled value, not the drag position, and is what BackHandler checks
                // to decide whether back should close the drawer.
                isSettingDrawerOpen = open
                if (open) {
                    // Each stored callback runs at most once and is then cleared, so a later drag
                    // that opens or closes the drawer does not repeat it.
                    onDrawerOpened?.invoke()
                    onDrawerOpened = null
                } else {
                    onDrawerClosed?.invoke()
                    onDrawerClosed = null
                }
            }
        }

        // All mutable state stays in ChatScreen; the content receives plain values and lambdas and
        // reports changes back through onToggleSettingDrawer and the keyboard callbacks.
        ChatScreenContent(
            sessionId = sessionId,
            state = state,
            listState = listState,
            sendIntent = sendIntent,
            navController = navController,
            drawerWidth = drawerWidth,
            drawerState = drawerState,
            drawerProgress = drawerProgress,
            isKeyboardVisible = isKeyboardVisible,
            keyboardHeight = keyboardHeight,
            keyboardRequested = keyboardRequested,
            keyboardController = keyboardController,
            inputFocusRequester = inputFocusRequester,
            drawerFocusRequester = drawerFocusRequester,
            heartAnimationState = heartAnimationState,
            onBackClick = onBackClick,
            onToggleSettingDrawer = { show, animate, callback ->
                if (show) {
                    // Arguments arrive as (show, animate, callback); the callback fires only after
                    // the drawer settles in the requested position.
                    showSettingDrawer(animate, callback)
                } else {
                    hideSettingDrawer(animate, callback)
                }
            },
            onShareClick = { sendIntent(ChatIntent.ShareDialogVisible(true)) },
            onShowKeyboard = { showKeyboard() },
            onHideKeyboard = { hideKeyboard() },
            onHideDrawerKeyboard = { hideDrawerKeyboard() },
            onAvatarClick = {
                navigateTo(navController, Route.RoleInfoCard(state.characterId, state.bgUrl, false, state.dominantColor.value))
            },
            onScrollToBottom = { animate -> scrollChatListToBottom(animate, state) },
            modifier = modifier
        )

        if (state.showShareDialog) {
            // Closing the dialog goes through the view model, so visibility always follows
            // state.showShareDialog.
            ShareHelper.ShareDialog(true, state.characterId) {
                sendIntent(ChatIntent.ShareDialogVisible(false))
            }
        }
    }
}

/**
 * Lays out the drawer, the main chat content and the dialogs, and computes the animated bottom
 * spacer that sits below the input.
 */
@Composable
private fun ChatScreenContent(
    sessionId: String,
    state: ChatState,
    listState: LazyListState,
    sendIntent: (ChatIntent) -> Unit,
    navController: NavController,
    drawerWidth: Dp,
    drawerState: DrawerState,
    drawerProgress: Float,
    isKeyboardVisible: Boolean,
    keyboardHeight: Dp,
    keyboardRequested: Boolean,
    keyboardController: SoftwareKeyboardController?,
    inputFocusRequester: FocusRequester,
    drawerFocusRequester: FocusRequester,
    heartAnimationState: ChatContract.HeartAnimationState,
    onBackClick: () -> Unit,
    onToggleSettingDrawer: (Boolean, Boolean, (() -> Unit)?) -> Unit,
    onShareClick: () -> Unit,
    onShowKeyboard: () -> Unit,
    onHideKeyboard: () -> Unit,
    onHideDrawerKeyboard: () -> Unit,
    onAvatarClick: () -> Unit,
    onScrollToBottom: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Seeded once from state.chatInputText; because remember has no key, later changes to
    // chatInputText do not replace this value.
    val textFieldValueState = remember { mutableStateOf(TextFieldValue(state.chatInputText)) }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var inputPanelHeightPx by remember { mutableIntStateOf(0) }
    var headerHeightPx by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    var bottomPlaceholderHeight by remember { mutableStateOf(0.dp) }
    var keepKeyboardSpace by remember { mutableStateOf(false) }

    LaunchedEffect(keyboardRequested, state.chatInputFocused) {
        // Keyboard space is kept while a keyboard has been requested or the input has focus, even
        // if one of the two has already turned false.
        keepKeyboardSpace = keyboardRequested || state.chatInputFocused
    }

    LaunchedEffect(
        state.inspirationSelected,
        state.moreSelected,
        state.editMsgVisible,
        keepKeyboardSpace,
        keyboardHeight
    ) {
        // Priority is: inspiration panel 226 dp, more panel 176 dp, the live keyboard height only
        // when space is kept, the keyboard is visible and the editor is hidden, otherwise 0.
        // isKeyboardVisible is read here but is not a key, so a change to it alone does not rerun
        // this.
        bottomPlaceholderHeight = if (state.inspirationSelected) {
            226.dp
        } else if (state.moreSelected) {
            176.dp
        } else if (keepKeyboardSpace && isKeyboardVisible && !state.editMsgVisible) {
            keyboardHeight
        } else {
            0.dp
        }
    }

    // Animates between spacer heights so opening or closing a panel resizes the layout smoothly
    // instead of jumping.
    val bottomPlaceholderAnimateHeight by animateDpAsState(bottomPlaceholderHeight, label = "height")

    // Reruns on every animation frame. While the spacer is taller than zero, each frame snaps the
    // list to the bottom without animation, so the last message keeps pace with the growing space
    // below it.
    LaunchedEffect(bottomPlaceholderAnimateHeight) {
        if (bottomPlaceholderAnimateHeight > 0.dp) {
            LogModule.ChatList.debug(
                "执行ChatScreen滚动触发 - bottomPlaceholderAnimateHeight: " + bottomPlaceholderAnimateHeight +
                    ", keyboardVisible: " + isKeyboardVisible +
                    ", inspirationSelected: " + state.inspirationSelected +
                    ", moreSelected: " + state.moreSelected
            )
            // Non-animated on purpose: an animated scroll started on every frame would be
            // restarted before it could finish.
            onScrollToBottom(false)
        }
    }

    // The drawer may only be dragged while no input panel is active
    val gesturesEnabled = !state.chatInputFocused && !state.inspirationSelected &&
        !state.moreSelected && !state.editMsgVisible

    // Right-to-left so that the setting drawer slides in from the right edge
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Inside the Rtl scope the drawer's start edge is the right side of the screen, so it
        // opens from the right; the sheet is given a fixed drawerWidth.
        DismissibleNavigationDrawer(
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // ChatScreenDrawerSheet returns a composable that is invoked right away by the
                    // trailing call. Its onDismissed hook is wired to onShareClick, which opens
                    // the share dialog.
                    ChatScreenDrawerSheet(
                        width = drawerWidth,
                        chatState = state,
                        drawerSetter = onToggleSettingDrawer,
                        navController = navController,
                        events = sendIntent,
                        onDismissed = onShareClick
                    )()
                }
            },
            drawerState = drawerState,
            gesturesEnabled = gesturesEnabled
        ) {
            // The main content is also switched back to Ltr, so only the drawer placement is
            // mirrored.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The animated spacer height and the hoisted header and input panel heights are
                // passed down so the child can lay out around them and report size changes back
                // here.
                ChatMainContent(
                    sessionId = sessionId,
                    modifier = modifier,
                    state = state,
                    sendIntent = sendIntent,
                    onBackClick = onBackClick,
                    navController = navController,
                    onToggleSettingDrawer = onToggleSettingDrawer,
                    isKeyboardVisible = isKeyboardVisible,
                    onHideKeyboard = onHideKeyboard,
                    inputFocusRequester = inputFocusRequester,
                    keyboardRequested = keyboardRequested,
                    onShowKeyboard = onShowKeyboard,
                    context = context,
                    bottomPlaceholderHeight = bottomPlaceholderAnimateHeight,
                    listState = listState,
                    drawerProgress = drawerProgress,
                    drawerFocusRequester = drawerFocusRequester,
                    keyboardController = keyboardController,
                    onHideDrawerKeyboard = onHideDrawerKeyboard,
                    coroutineScope = coroutineScope,
                    heartAnimationState = heartAnimationState,
                    density = density,
                    onAvatarClick = onAvatarClick,
                    inputPanelHeightPx = inputPanelHeightPx,
                    onInputPanelHeightChange = { inputPanelHeightPx = it },
                    headerHeightPx = headerHeightPx,
                    onHeaderHeightChange = { headerHeightPx = it },
                    interactionSource = interactionSource,
                    textFieldValueState = textFieldValueState
                )
            }
        }

        // Shown inside the Rtl scope, so it needs its own Ltr provider; it receives
        // onToggleSettingDrawer so it can open or close the drawer.
        if (state.showNewChatDialog) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                ChatScreenNewChatDialog(onToggleSettingDrawer, sendIntent)()
            }
        }

        if (state.showChargeDialog) {
            // The callbacks are, in order: dismiss, go to the purchase page (the sheet is closed
            // first), and a purchase result that closes the sheet and shows the returned message
            // as a long toast.
            ShellPurchaseBottomSheet(
                true,
                { sendIntent(ChatIntent.ChargeDialogVisible(false)) },
                {
                    sendIntent(ChatIntent.ChargeDialogVisible(false))
                    navigateTo(navController, Route.ShellPurchase)
                },
                { success: Boolean, message: String ->
                    sendIntent(ChatIntent.ChargeDialogVisible(false))
                    if (success) {
                        showToast(context, message, false)
                    } else {
                        showToast(context, message, false)
                    }
                }
            )
        }

        // Resolved during composition because stringResource is composable and cannot be called
        // inside the menu item's click lambda.
        val retryText = stringResource(R.string.chat_send_retry)
        // Visibility is driven by state.showResendMsgConfirmDialog. Choosing retry sends
        // RetrySendMsgConfirm, and dismissing sends the flag back as false.
        CommonBottomSheetMenuDialog(
            state.showResendMsgConfirmDialog,
            listOf(SheetMenuItem(retryText) { sendIntent(ChatIntent.RetrySendMsgConfirm) })
        ) {
            sendIntent(ChatIntent.RetrySendMsgConfirmDialogVisible(false))
        }
    }
}
