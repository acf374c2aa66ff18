/*
 * Lays out the chat screen by filling the slots of ChatLayout with the background, toolbar, bottom
 * bar, inspiration panel, message list, a fade gradient, a tap-catcher, a drawer dimming overlay
 * and a message-edit dialog, then floats a heart animation above them. ChatMainContent adapts the
 * values ChatScreen holds: it wraps the header and input panel heights in remembered int states,
 * reports their changes back through LaunchedEffect, and turns more-menu items into navigation or
 * intents. It then builds ChatScreenLayoutContent and invokes it straight away on every
 * recomposition. The header height state is handed to both the toolbar and the list, and the input
 * panel height state goes to the bottom bar and sets the heart's offset.
 */
package com.galnevex.dalravex.ui.main.message.screens

import app.chat.intent.ChatIntent
import app.chat.intent.ChatMoreMenuId
import app.chat.intent.ChatState

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import app.chat.config.AppColors

import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.WebpAnimationImage
import com.galnevex.dalravex.ui.main.message.components.ChatLayout
import com.galnevex.dalravex.ui.main.message.components.ChatMoreItemType
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.ui.main.message.contract.ChatContract
import com.galnevex.dalravex.utils.ClickAction

import kotlinx.coroutines.CoroutineScope

/**
 * Holds every input as a constructor value so that invoke() can build the whole tree without
 * threading parameters through nested lambdas; ChatMainContent creates a new instance each time it
 * recomposes and calls it at once.
 */
private class ChatScreenLayoutContent(
    private val modifier: Modifier,
    private val chatState: ChatState,
    private val eventHandler: (ChatIntent) -> Unit,
    private val onBack: () -> Unit,
    private val navController: NavController,
    private val onSheetChange: (Boolean, Boolean, (() -> Unit)?) -> Unit,
    private val showHeaderActions: Boolean,
    private val onInputTap: () -> Unit,
    private val bottomBarFocusRequester: FocusRequester,
    private val isInputEnabled: Boolean,
    private val onRetry: () -> Unit,
    private val context: android.content.Context,
    private val inputBarHeight: State<Dp>,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val overlayAlpha: Float,
    private val inputFocusRequester: FocusRequester,
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val onSend: () -> Unit,
    private val scope: CoroutineScope,
    private val heartState: ChatContract.HeartAnimationState,
    private val density: Density,
    private val onHeartAnimationEnd: () -> Unit,
    private val heightState: MutableIntState,
    private val scrollIndexState: MutableIntState,
    private val interactionSource: MutableInteractionSource,
    private val draftState: MutableState<TextFieldValue>,
    private val onMoreItemClick: (ChatMoreMenuId) -> Unit,
) {

    /**
     * Being a composable invoke operator, an instance is rendered by calling it like a function,
     * as in ChatScreenLayoutContent(...)().
     */
    @Composable
    operator fun invoke() {
        // The outer Box lets the heart animation be drawn over ChatLayout and aligned to its
        // bottom-start corner; with propagateMinConstraints set to false, children keep their own
        // sizes.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            ChatLayout(
                backgroundColor = Color(0xFF212935),
                modifier = modifier
            ) {
                // Drawn first, under the chat area
                setMenuSlot {
                    ChatBackgroundSlot(chatState = chatState, onIntent = eventHandler)
                }

                // The measured top bar height goes to heightState, which the list reads as its
                // header height, so the list offset follows the top bar's size.
                topBar = {
                    ChatToolbarSlot(
                        state = heightState,
                        chatState = chatState,
                        onBack = onBack,
                        onIntent = eventHandler,
                        navController = navController,
                        onOptions = onSheetChange
                    )
                }

                // ChatBottomBarSlot(...) builds an object and the trailing () renders it. Its
                // keyboardVisible value comes from isKeyboardVisible, and onSend is
                // onHideKeyboard. The bottomBarWidth state is the same one later used in the
                // heart's bottom padding.
                emptyBar = {
                    ChatBottomBarSlot(
                        keyboardVisible = showHeaderActions,
                        state = chatState,
                        bottomBarWidth = scrollIndexState,
                        onEvent = eventHandler,
                        onSend = onInputTap,
                        requester = bottomBarFocusRequester,
                        keyboardShown = isInputEnabled,
                        onRetryClick = onRetry,
                        context = context
                    )()
                }

                // The panel's height follows inputBarHeight, so it changes whenever the
                // bottom placeholder is resized.
                setTopBarSlot {
                    // Positional arguments are, in order, the input bar height state, the chat
                    // state, the intent handler and the more-menu handler built in
                    // ChatMainContent.
                    ChatInspirationSlot(inputBarHeight, chatState, eventHandler, onMoreItemClick)()
                }

                // The retry callback given to the list calls onInputTap only while the chat input
                // is focused and does nothing otherwise. The shared interactionSource is the one
                // the empty-area click-catcher uses too.
                list = {
                    ChatListSlot(
                        state = chatState,
                        listState = listState,
                        onEvent = eventHandler,
                        interactionSource = interactionSource,
                        onRetry = {
                            if (chatState.chatInputFocused) {
                                onInputTap()
                            }
                        },
                        scrollOffset = heightState
                    )()
                }

                // With eight colours and no explicit stops, the gradient places them evenly at i/7
                // of the 303dp height. Because the last three colours are identical, the band from
                // about 216dp down to 303dp (the bottom 2/7) is solid dominantColor. Each copy
                // replaces dominantColor's alpha rather than scaling it.
                listLoadMoreBar = {
                     Box(
                         modifier = Modifier
                             .fillMaxWidth()
                             .height(303.dp)
                             .background(
                                 brush = Brush.verticalGradient(
                                     colors = listOf(
                                         chatState.dominantColor.copy(alpha = 0f),
                                         chatState.dominantColor.copy(alpha = 0.2f),
                                         chatState.dominantColor.copy(alpha = 0.4f),
                                         chatState.dominantColor.copy(alpha = 0.7f),
                                         chatState.dominantColor.copy(alpha = 0.8f),
                                         chatState.dominantColor,
                                         chatState.dominantColor,
                                         chatState.dominantColor
                                     )
                                 )
                             )
                     )
                }

                 // A full-size click-catcher without ripple exists only while the input is focused
                 // or the inspiration or more panel is open. In every other case a Spacer fills
                 // the slot, so taps reach the content underneath.
                 empty = {
                     if (chatState.chatInputFocused || chatState.inspirationSelected || chatState.moreSelected) {
                         Box(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .clickable(interactionSource = interactionSource, indication = null) {
                                     // Focus takes priority: a tap while the input is focused only
                                     // calls onInputTap and leaves any open panel as it is.
                                     if (chatState.chatInputFocused) {
                                         onInputTap()
                                     } else {
                                         // Both hide intents are sent on every such tap, even when
                                         // only one of the two panels is open.
                                         eventHandler(ChatIntent.HideInspiration)
                                         eventHandler(ChatIntent.HideMore)
                                     }
                                 }
                         )
                    } else {
                        Spacer(modifier = Modifier)
                    }
                }

                // drawerProgress drives the dimming: the title colour is drawn at half that value,
                // so a progress of 0.6 gives alpha 0.3. At exactly 0 a Spacer takes its place, so
                // there is no click-catcher to block the chat.
                complaintOverlay = {
                    if (overlayAlpha > 0f) {
                         // This remembered source shadows the class field, so overlay presses are
                         // not shared with the list or the empty-area catcher. It sits inside the
                         // if branch, so a new one is created each time the overlay appears again.
                         val interactionSource = remember { MutableInteractionSource() }
                         Box(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .background(AppColors.titleTextColor().copy(alpha = overlayAlpha * 0.5f))
                                 .clickable(
                                     interactionSource = interactionSource,
                                     indication = null,
                                     onClick = ClickAction {
                                         // Uses the same callback the toolbar receives as
                                         // onOptions, called with false, true and no completion
                                         // callback.
                                         onSheetChange(false, true, null)
                                     }
                                 )
                         )
                    } else {
                        Spacer(modifier = Modifier)
                    }
                }

                // Drawn last, above everything
                setDialogSlot {
                    // The edit dialog gets the drawer's focus requester and the shared draft
                    // TextFieldValue state. Its onHide is onHideDrawerKeyboard, passed in under
                    // the name onSend.
                    ChatEditMsgSlot(
                        chatState = chatState,
                        focusRequester = inputFocusRequester,
                        keyboardController = keyboardController,
                        textState = draftState,
                        onIntent = eventHandler,
                        onHide = onSend,
                        scope = scope
                     )
                }
            }

            // The heart is composed for every state except HIDDEN, but playing is true only in
            // PLAYING, so any other visible state shows it with playing set to false.
            if (heartState != ChatContract.HeartAnimationState.HIDDEN) {
                 // scrollIndexState holds a pixel count, so the dp values are turned into pixels,
                 // added to it, and the sum is converted back to dp. For example, at density 2
                 // with a 200px panel and a 60dp input bar: 200 + 100 + 120 = 420px, which is
                 // 210dp.
                 val bottomPadding = with(density) {
                     (scrollIndexState.intValue + 50.dp.toPx() + inputBarHeight.value.toPx()).toDp()
                 }

                 // When the animation ends, ChatMainContent's callback sends
                 // ChatIntent.EmptyAction.
                 WebpAnimationImage(
                     resId = AppResources.anim_chat_heart,
                     playing = (heartState == ChatContract.HeartAnimationState.PLAYING),
                     modifier = Modifier
                         .align(Alignment.BottomStart)
                         .padding(end = 16.dp, bottom = bottomPadding),
                     contentDescription = "Heart animation",
                     repeatCount = 0,
                     onAnimationEnd = onHeartAnimationEnd
                 )
            }
        }
    }
}

/**
 * 聊天页主体：把 ChatScreen 持有的状态与回调交给各布局槽位。
 */
@Composable
internal fun ChatMainContent(
    sessionId: String,
    modifier: Modifier,
    state: ChatState,
    sendIntent: (ChatIntent) -> Unit,
    onBackClick: () -> Unit,
    navController: NavController,
    onToggleSettingDrawer: (Boolean, Boolean, (() -> Unit)?) -> Unit,
    isKeyboardVisible: Boolean,
    onHideKeyboard: () -> Unit,
    inputFocusRequester: FocusRequester,
    keyboardRequested: Boolean,
    onShowKeyboard: () -> Unit,
    context: android.content.Context,
    bottomPlaceholderHeight: Dp,
    listState: androidx.compose.foundation.lazy.LazyListState,
    drawerProgress: Float,
    drawerFocusRequester: FocusRequester,
    keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    onHideDrawerKeyboard: () -> Unit,
    coroutineScope: CoroutineScope,
    heartAnimationState: ChatContract.HeartAnimationState,
    density: Density,
    onAvatarClick: () -> Unit,
    inputPanelHeightPx: Int,
    onInputPanelHeightChange: (Int) -> Unit,
    headerHeightPx: Int,
    onHeaderHeightChange: (Int) -> Unit,
    interactionSource: MutableInteractionSource,
    textFieldValueState: MutableState<TextFieldValue>,
) {
    // rememberUpdatedState keeps one State object across recompositions and only swaps its value,
    // so slots that read inputBarHeight.value see the latest height without receiving a new
    // object.
    val inputBarHeight = rememberUpdatedState(bottomPlaceholderHeight)
    // Without a remember key, each int state is seeded from its pixel parameter only on the first
    // composition. After that, new parameter values are not copied in, and these states keep
    // whatever the slots write.
    val headerHeight = remember { mutableIntStateOf(headerHeightPx) }
    val inputPanelHeight = remember { mutableIntStateOf(inputPanelHeightPx) }
    // 槽位写入的高度同步回 ChatScreen
    LaunchedEffect(headerHeight.intValue) { onHeaderHeightChange(headerHeight.intValue) }
    // Each effect runs once on entry, reporting the seed value, and restarts only when the int
    // changes, so a write of an equal value reports nothing.
    LaunchedEffect(inputPanelHeight.intValue) { onInputPanelHeightChange(inputPanelHeight.intValue) }
    // Some callbacks are renamed on the way in: onRetry is an empty lambda, onInputTap hides the
    // keyboard, and the heart's end handler sends EmptyAction.
    ChatScreenLayoutContent(
        modifier = modifier,
        chatState = state,
        eventHandler = sendIntent,
        onBack = onBackClick,
        navController = navController,
        onSheetChange = onToggleSettingDrawer,
        showHeaderActions = isKeyboardVisible,
        onInputTap = onHideKeyboard,
        bottomBarFocusRequester = inputFocusRequester,
        isInputEnabled = keyboardRequested,
        onRetry = {},
        context = context,
        inputBarHeight = inputBarHeight,
        listState = listState,
        overlayAlpha = drawerProgress,
        inputFocusRequester = drawerFocusRequester,
        keyboardController = keyboardController,
        onSend = onHideDrawerKeyboard,
        scope = coroutineScope,
        heartState = heartAnimationState,
        density = density,
        onHeartAnimationEnd = { sendIntent(ChatIntent.EmptyAction) },
        heightState = headerHeight,
        scrollIndexState = inputPanelHeight,
        interactionSource = interactionSource,
        draftState = textFieldValueState,
        onMoreItemClick = { item ->
            when (item) {
                // Session management needs both the character id, read from the state captured in
                // this composition, and the current sessionId. Memory management needs only the
                // sessionId.
                ChatMoreItemType.ChatManage -> navigateTo(navController, Route.SessionManage(state.characterId, sessionId))
                ChatMoreItemType.MemoryManage -> navigateTo(navController, Route.MemoryManage(sessionId))
                // A new chat is not a navigation step; it is sent as an intent for the state
                // holder to handle.
                ChatMoreItemType.NewChat -> sendIntent(ChatIntent.TryCreateNewChat)
            }
        }
    )()
}
