/*
 * Shows a full-screen card for one role. It asks the view model to load the role on entry and
 * renders each state that MviScreen hands back as a cropped background image under gradients, a
 * toolbar and the card layout. User actions go out as intents through sendIntent. One-off effects
 * come back through the effect callback, where they become toasts, navigation or a home tab
 * switch. The dominant background color is the one piece of screen-local state: it starts from
 * initialColor or a fixed default, and a palette color from the loaded image replaces it only when
 * no initialColor was given.
 */
package com.galnevex.dalravex.ui.roleinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import coil3.compose.AsyncImagePainter
import coil3.toBitmap
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.roleinfo.components.RoleInfoCardLayout
import com.galnevex.dalravex.ui.roleinfo.components.RoleInfoCardToolBar
import com.galnevex.dalravex.ui.share.ShareHelper
import com.galnevex.dalravex.utils.debouncedClick
import com.galnevex.dalravex.utils.extractPaletteColor
import com.galnevex.dalravex.utils.pickImageUrl
import com.galnevex.dalravex.utils.showToast
import app.deeplink.goToWebPage
import app.deeplink.navigateTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.launch
import app.deeplink.Route

/**
 * In inspection mode the view model comes from viewModel() instead of hiltViewModel(). By default
 * navController is a controller remembered here rather than one supplied by a host, so navigation
 * effects reach the app's graph only when the caller passes its own controller.
 */
@Composable
fun RoleInfoCardScreen(
    roleId: Long,
    cardName: String? = null,
    initialColor: Color? = null,
    hasChat: Boolean = false,
    onBackClick: () -> Unit,
    navController: NavController = rememberNavController(),
    viewModel: RoleInfoCardViewModel = if (LocalInspectionMode.current) viewModel() else hiltViewModel()
) {
    val context = LocalContext.current
    // Remembered without keys, so this value is not reset when initialColor changes on a later
    // recomposition; only the palette callback below writes it.
    val dominantColor = remember { mutableStateOf(initialColor ?: Color(0xFF322824)) }

    // Force light system bar icons outside of preview
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(dark = true)
    }

    // Load details on entry
    LaunchedEffect(roleId) {
        // Keyed on roleId, so the query runs once per roleId and not on every recomposition. A new
        // roleId cancels the previous effect and queries again.
        viewModel.queryRoleInfo(roleId)
    }

    MviScreen(
        viewModel,
        // Handle one-off effects
        { effect ->
            when (effect) {
                is RoleInfoCardEffect.ShowError -> {
                    context.showToast(effect.message)
                }
                is RoleInfoCardEffect.ChatReady -> {
                    // The session id, character id and newSession flag from the effect are passed
                    // to the Chat route unchanged.
                    navigateTo(navController, Route.Chat(effect.sessionId, effect.characterId, effect.newSession))
                }
                is RoleInfoCardEffect.NavigateToChat -> {
                    navigateTo(navController, Route.MineStandalone(effect.authorUid))
                }
                is RoleInfoCardEffect.ChatNavigationIdle -> {
                    // This is null when there is no current entry or its destination has no route.
                    // In that case the else branch navigates to Home first.
                    val currentRoute = navController.currentBackStackEntry?.destination?.route
                    if (currentRoute != null && currentRoute.startsWith("home")) {
                        // The current route already starts with "home", so the Home listener is
                        // subscribed and the tab switch can be emitted at once.
                        GlobalEventService.emitEvent(AppEvent.HomeTabEvent.HomeTabSwitch(2))
                    } else {
                        // Navigate and then try to switch tabs
                        navigateTo(navController, Route.Home(null))
                        // This scope is not tied to the composition, so the post still happens
                        // after this screen leaves. SwitchTab is posted once the Home destination
                        // is resumed: its listener subscribes when it is composed, and an event
                        // posted before that is lost.
                        CoroutineScope(Dispatchers.Main).launch {
                            // This suspends twice: first until an entry whose route starts with
                            // "home" is on top, then until that entry's lifecycle reaches RESUMED.
                            // The emit below runs only after both. If Home never becomes current,
                            // the coroutine stays suspended.
                            navController.currentBackStackEntryFlow.first { it.destination.route?.startsWith("home") == true }
                                .lifecycle.currentStateFlow.first { it.isAtLeast(Lifecycle.State.RESUMED) }
                            GlobalEventService.emitEvent(AppEvent.HomeTabEvent.HomeTabSwitch(2))
                        }
                    }
                }
            }
        }
    ) { state, sendIntent ->
        Box(modifier = Modifier
            .fillMaxSize()
            .background(dominantColor.value)
        ) {
            // Background Image
            CoilCacheAsyncImage(
                imageUrl = pickImageUrl(cardName, state.imageUrl),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onState = { state ->
                    if (initialColor == null) {
                        // Only a successful load triggers extraction. Loading and error states
                        // leave the current color unchanged.
                        if (state is AsyncImagePainter.State.Success) {
                            // When the callback writes the color, the Box background and the color
                            // passed to RoleInfoCardLayout recompose with it.
                            extractPaletteColor(state.result.image.toBitmap(), true) { color ->
                                dominantColor.value = color
                            }
                        }
                    }
                },
                scale = ContentScale.Crop
            )

            // Top gradient
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(143.dp)
                .background(Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = 0.6f), Color.Black.copy(alpha = 0f))))
                .windowInsetsPadding(WindowInsets.statusBars)
                .align(Alignment.TopCenter)
            )

            // This Column is declared after the image and the top gradient inside the Box, so the
            // toolbar and card layout are drawn on top of them, stacked from the top-start corner.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The back click is handed to the caller. The modify click opens a web page at the
                // URL the view model returns.
                RoleInfoCardToolBar(
                    state = state,
                    onBackClick = { onBackClick() },
                    onShareClick = { sendIntent(RoleInfoCardIntent.SetStartChatIntent(true)) },
                    onModifyClick = { goToWebPage(context, viewModel.getFeedbackUrl()) }
                )
                // hasBg follows hasChat. The layout is tinted with the current dominant color, so
                // it changes when a palette color arrives. Its click sends StartChatClickIntent,
                // which carries no role id.
                RoleInfoCardLayout(
                    state = state,
                    color = dominantColor.value,
                    hasBg = hasChat,
                    onClick = { sendIntent(RoleInfoCardIntent.StartChatClickIntent) }
                )
            }

            // 开始聊天 Button at bottom
            if (hasChat) {
                // The bottom gradient and the start-chat button exist only when hasChat is true.
                Box(modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0f), Color.Black.copy(alpha = 0.5f))))
                    .windowInsetsPadding(WindowInsets.statusBars)
                )
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 8.dp, end = 7.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                ) {
                    // debouncedClick wraps the click, which sends StartChatIntent with this
                    // screen's roleId.
                    Image(
                        painter = painterResource(id = R.drawable.ic_btn_start_chat),
                        contentDescription = null,
                        modifier = Modifier
                            .height(76.dp)
                            .debouncedClick { sendIntent(RoleInfoCardIntent.StartChatIntent(roleId)) },
                        contentScale = ContentScale.FillHeight
                    )
                }
            }
        }

        // Share Dialog
        if (state.showShareDialog) {
            // The dialog is composed only while state.showShareDialog is true. Dismissing it sends
            // SetStartChatIntent(false), the same intent type the toolbar's share click sends with
            // true.
            ShareHelper.ShareDialog(isVisible = true, stateId = roleId, onDismiss = { sendIntent(RoleInfoCardIntent.SetStartChatIntent(false)) })
        }
    }
}
