package com.galnevex.dalravex.ui.main.message.screens

import app.chat.intent.ChatIntent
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
import androidx.compose.runtime.remember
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
import com.galnevex.dalravex.ui.main.message.contract.ChatContract
import com.galnevex.dalravex.utils.ClickAction

import kotlinx.coroutines.CoroutineScope

/**
 * This class holds every input the chat screen needs, and invoke composes the layout slots from
 * them.
 */
private class ChatScreenLayoutContent(
    private val modifier: Modifier,
    private val chatState: ChatState,
    private val eventHandler: (ChatIntent) -> Unit,
    private val onBack: () -> Unit,
    private val navController: NavController,
    private val onSheetChange: (Boolean, Boolean, Float?) -> Unit,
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
) {

    @Composable
    operator fun invoke() {
        // The heart is declared after ChatLayout, so it is drawn above every chat slot, including
        // both overlays.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            ChatLayout(
                backgroundColor = Color(0xFF212935),
                modifier = modifier
            ) {
                header {
                    ChatHeader(state = chatState, onIntent = eventHandler)
                }

                topBar {
                    var localChatTopBarHeight = heightState

                    ChatTopBar(
                        state = chatState,
                        onBackClick = onBack,
                        onIntent = eventHandler,
                        navController = navController,
                        modifier = Modifier.onGloballyPositioned {
                            // Stores the measured top bar height in pixels in heightState.
                            // ChatList reads that value as its headerHeight, so the list offset
                            // follows the top bar's size after each layout pass.
                            localChatTopBarHeight.intValue = it.size.height
                        },
                        sheetHandler = onSheetChange
                    )
                }

                bottomBar {
                    ChatBottomBar(
                        state = chatState,
                        onIntent = eventHandler,
                        onInputTap = onInputTap,
                        focusRequester = bottomBarFocusRequester,
                        onRetry = onRetry,
                        showHeaderActions = showHeaderActions,
                        inputEnabled = isInputEnabled,
                        heightState = scrollIndexState,
                        context = context
                    )
                }

                // The panel's footer height follows inputBarHeight, so it changes whenever the
                // input bar is resized.
                inspiration {
                    InspirationPanel(
                        visible = chatState.inspirationSelected,
                        state = chatState,
                        onIntent = eventHandler,
                        footerHeight = inputBarHeight.value
                    )
                }

                list {
                    ChatList(
                        state = chatState,
                        listState = listState,
                        onIntent = eventHandler,
                        interactionSource = interactionSource,
                        onMessageClick = {
                            if (chatState.chatInputFocused) {
                                // A message tap does something only while the input is focused. It
                                // takes the same path as tapping the overlay.
                                onInputTap()
                            }
                        },
                        headerHeight = heightState.intValue
                    )
                }

                decoration {
                     // The eight colour stops are spaced evenly across 303dp, at sevenths. The
                     // last three are opaque, so everything below about 216dp (303 × 5/7) is solid
                     // dominantColor.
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

                 overlay {
                     // The full-size tap catcher exists only while the input is focused or the
                     // inspiration or more panel is open. Otherwise a Spacer takes its place, so
                     // taps reach the list.
                     if (chatState.chatInputFocused || chatState.inspirationSelected || chatState.moreSelected) {
                         Box(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .clickable(interactionSource = interactionSource, indication = null) {
                                     // While the input is focused, a tap goes to onInputTap and
                                     // the panels are left alone. Otherwise both hide intents are
                                     // sent, because either panel may be the open one.
                                     if (chatState.chatInputFocused) {
                                         onInputTap()
                                     } else {
                                         eventHandler(ChatIntent.HideInspiration)
                                         eventHandler(ChatIntent.HideMore)
                                     }
                                 }
                         )
                    } else {
                        Spacer(modifier = Modifier)
                    }
                }

                overlay2 {
                    // The scrim is drawn only while overlayAlpha is above zero, at half that
                    // alpha. For example, 1.0 gives 0.5 and 0.4 gives 0.2.
                    if (overlayAlpha > 0f) {
                         // This is remembered inside the branch, so each time the scrim reappears
                         // it gets a new source, separate from the class-level one.
                         val interactionSource = remember { MutableInteractionSource() }
                         Box(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .background(AppColors.TextPrimary.copy(alpha = overlayAlpha * 0.5f))
                                 .clickable(
                                     interactionSource = interactionSource,
                                     indication = null,
                                     onClick = ClickAction {
                                         // A scrim tap reports through onSheetChange with these
                                         // fixed arguments.
                                         onSheetChange(false, true, null)
                                     }
                                 )
                         )
                    } else {
                        Spacer(modifier = Modifier)
                    }
                }

                footer {
                    ChatInput(
                        state = chatState,
                        focusRequester = inputFocusRequester,
                        keyboardController = keyboardController,
                        messageDraft = draftState,
                        onIntent = eventHandler,
                        onSend = onSend,
                        scope = scope
                     )
                }
            }

            // The heart stays on screen in every state but HIDDEN. It animates only while PLAYING
            // and otherwise shows still.
            if (heartState != ChatContract.HeartAnimationState.HIDDEN) {
                 // Adds scrollIndexState's int value, taken as pixels, to 50dp and the input bar
                 // height, then converts back to dp. At density 2 with a value of 100 and a 56dp
                 // bar: 100 + 100 + 112 = 312px, giving 156dp.
                 val bottomPadding = with(density) {
                     (scrollIndexState.intValue + 50.dp.toPx() + inputBarHeight.value.toPx()).toDp()
                 }

                 WebpAnimationImage(
                     id = AppResources.anim_chat_heart,
                     isAnimated = (heartState == ChatContract.HeartAnimationState.PLAYING),
                     modifier = Modifier
                         .align(Alignment.BottomStart)
                         .padding(end = 16.dp, bottom = bottomPadding),
                     contentDescription = "Heart animation",
                     loopCount = 0,
                     onAnimationEnd = onHeartAnimationEnd
                 )
            }
        }
    }
}
