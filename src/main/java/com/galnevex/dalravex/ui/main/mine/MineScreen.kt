/*
 * Builds the "mine" profile page in Compose: a header with a background image, overlays, a profile
 * block and function cards; a banner carousel; the MineScreen entry that ties an MVI view model to
 * dialogs, a per-character action sheet and navigation; and a fading top bar. MineScreen keeps
 * UI-only flags, the tapped character and the latest sendIntent in remembered MutableState
 * holders. It hands these holders to the private callbacks below, which flip the flags, send
 * MineAction intents and clear the selection. A character tap sets the selection and opens the
 * sheet. Each menu item closes the sheet and acts. Abandon first passes through a confirm dialog
 * that still needs the selection. Data is reloaded each time the lifecycle reaches RESUMED.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.UserBannerInfo
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.ui.components.UserBannerMapper
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.main.discover.components.CarouselItem
import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavHostController
import app.deeplink.Route
import app.deeplink.gotoLoginAfterLogout
import app.deeplink.goToWebPage
import app.deeplink.navigateTo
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.utils.ClickWrapper

/**
 * 个人中心顶部背景及浮动内容（用户信息、功能卡片）
 */
@Composable
internal fun MineBackgroundHeaderWithFloatingContent(
    backgroundUrl: String?,
    userInfo: UserInfo?,
    onEditClick: () -> Unit,
    isYouthModeEnabled: Boolean,
    onRechargeClick: () -> Unit,
    onBalanceClick: () -> Unit,
    isVisitorMode: Boolean = false
) {
    // Children stack in declaration order, so later layers draw over earlier ones: the 300dp
    // background first, then the profile starting 150dp down, then the cards starting 280dp down,
    // both overlapping the background's lower part.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Fixed 300dp background layer; the image and dark overlay fill it, and the gradient strip
        // is anchored to its bottom edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(300.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A null URL is turned into an empty string so the image call always gets a non-null
            // value; the same default avatar drawable is passed for both painter arguments.
            CoilCacheAsyncImage(
                backgroundUrl ?: "",
                Modifier.fillMaxSize(),
                ContentScale.Crop,
                painterResource(AppResources.ic_mine_default_avatar),
                painterResource(AppResources.ic_mine_default_avatar),
                "用户头像背景"
            )

            /*
             * 半透明遮罩层
             * 在背景图上添加半透明深色遮罩，降低图片亮度
             */
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x80111111)) // 深色半透明遮罩（约50%透明度）
            )

            /*
             * 底部渐变遮罩
             * 在背景图底部添加从透明到深色的渐变遮罩
             */
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(75.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent, // 顶部透明
                                Color(0xFF23214A)  // 底部深色（不透明）
                            )
                        )
                    )
            )
        }
        // Starts 150dp from the top, so the profile sits over the lower half of the 300dp
        // background; the 16dp side padding matches the cards layer.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(top = 150.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // userInfo may be null here; it is passed through unchanged, together with the edit
            // callback and the visitor flag.
            MineUserProfile(
                userInfo,
                onEditClick,
                isVisitorMode
            )
        }
        // Cards appear only when youth mode and visitor mode are both off; in either mode the
        // recharge and balance callbacks cannot be reached from this header.
        if (!isYouthModeEnabled && !isVisitorMode) {
            // Missing user info or a missing balance shows an empty balance text; it does not hide
            // the cards.
            val balanceText = userInfo?.balance ?: ""

            // A 280dp top offset puts the cards 20dp above the background's bottom edge, inside
            // the 75dp gradient strip, which runs from 225dp to 300dp.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .padding(top = 280.dp)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                MineFunctionCards(
                    balanceText,
                    onRechargeClick,
                    onBalanceClick
                )
            }
        }
    }
}

/**
 * 个人中心轮播组件
 *
 * 作用：显示个人中心轮播图
 * 功能：
 * - 显示 banner 列表
 *
 * @param banners 轮播图列表
 */
@Composable
internal fun MineBannerCarousel(banners: List<UserBannerInfo>?) {
    // 如果没有 banner，不显示 Banner 组件
    if (!banners.isNullOrEmpty()) {
        // The clip gives the carousel 12dp rounded corners and cuts off anything drawn beyond
        // them; this Box is composed only for a non-empty list.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The banner list goes through UserBannerMapper to build the carousel model, with the
            // fixed id "user_banner" and a fixed aspect ratio.
            CarouselItem(UserBannerMapper.toBannerModel(
                bannerList = banners,
                id = "user_banner",
                aspectRatio = 4.957143f
            ))
        }
    }
}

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
    // Captured for toasts, the login redirect and opening the report page; it is also the remember
    // key of the effect handler.
    val context = LocalContext.current
    // Read inside the content so that its lifecycle state can trigger the resume refresh.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Drives only InviteBottomSheet; set by the page's share callback and reset by the sheet's
    // dismiss.
    val showInviteSheet = remember { mutableStateOf(false) }
    // The action sheet is visible only while this flag is true and a character is selected.
    val showActionSheet = remember { mutableStateOf(false) }
    // The character the sheet and the abandon dialog act on; every menu path sets it back to null
    // when done, except the path that opens the abandon confirm.
    val selectedCharacter: MutableState<MyCharacterInfo?> = remember { mutableStateOf(null) }
    // Shows the abandon confirm dialog; it is set only after the sheet closes, so the two are not
    // shown together.
    val showAbandonConfirm = remember { mutableStateOf(false) }
    // Holds sendIntent from MviScreen's content so the private callbacks, which are defined
    // outside that lambda, can send actions. It is null until the content first composes, and the
    // callbacks use ?.invoke, so an action sent before then is dropped.
    val sendIntentCallback = remember { mutableStateOf<((MineAction) -> Unit)?>(null) }

    // Keyed on context, so the handler is rebuilt only when the context changes; it handles the
    // two one-off events: showing a toast with the event's message, and the login redirect after
    // logout.
    val effectHandler = remember(context) {
        val handler: suspend (MineNavigationEvent) -> Unit = { event ->
            when (event) {
                is MineNavigationEvent.ShowToast -> showToast(context, event.message)
                is MineNavigationEvent.NavigateToLogin -> gotoLoginAfterLogout(context)
            }
        }
        // Assigning the lambda to a typed val first makes the remember block return the suspend
        // function type that MviScreen expects.
        handler
    }

    // Skipped under LocalInspectionMode, so preview rendering does not call SystemBarIconColor,
    // which is called with true otherwise.
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(true)
    }

    // The content lambda receives the current view-model state and the sendIntent function used
    // for every MineAction on this page.
    MviScreen(model, effectHandler) { state, sendIntent ->
        // One root for the page: the home pager lays the roots of a page side by side.
        Box(modifier = Modifier.fillMaxSize()) {
        // Written on every recomposition, so the callbacks always use the sendIntent from the
        // latest composition.
        sendIntentCallback.value = sendIntent

        // currentStateAsState turns the lifecycle into Compose state; the result is true only in
        // RESUMED and false in STARTED or lower.
        val isResumed = lifecycleOwner.lifecycle.currentStateAsState().value.isAtLeast(Lifecycle.State.RESUMED)
        // The effect restarts whenever isResumed or isVisitor changes, so each return to RESUMED
        // (for example, back from settings) reloads the data; characterId is not a key, so a
        // change of it alone does not reload.
        LaunchedEffect(isResumed, isVisitor) {
            refreshOnResume(isResumed, sendIntent, isVisitor, characterId)
        }

        // The share dialog is driven by view-model state, opened and closed through
        // MineAction.Share, not by local state.
        if (state.showShareDialog) {
            val shareCharacterId = state.shareCharacterId

            // Visitors get a window Dialog showing ShareContent. usePlatformDefaultWidth = false
            // lets it span the full width, and decorFitsSystemWindows = false lets it draw under
            // the system bars. Any dismiss sends Share(false).
            if (isVisitor) {
                Dialog(
                    onDismissRequest = {
                        sendIntent(MineAction.Share(false))
                    },
                    properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
                ) {
                    ShareContent(
                        state = state,
                        onAction = sendIntent
                    )
                }
            } else {
                // Drawn inline, declared before the content: zIndex keeps it over the page.
                Box(modifier = Modifier.zIndex(1f)) {
                // isVisible is always true because this call is composed only while
                // showShareDialog is set; hiding it means sending Share(false) so the state
                // clears.
                ShareHelper.ShareDialog(
                    isVisible = true,
                    stateId = shareCharacterId,
                    onDismiss = {
                        sendIntent(MineAction.Share(false))
                    }
                )
                }
            }
        }

        // The action sheet is left out of composition while the share dialog is up; sharing from
        // the sheet relies on this, since it changes state so that showShareDialog becomes set.
        if (!state.showShareDialog) {
                val info = selectedCharacter.value
                // Clearing either the flag or the selection hides the sheet; every sheet callback
                // clears both.
                val sheetVisible = showActionSheet.value && info != null

                // Rebuilt on each recomposition from the current selection; items are added in
                // this order: pin, abandon, share, report.
                val items = mutableListOf<IOSMenuItem>()
                if (info != null) {
                    // Trace of the rules below: an owner with a DRAFT character gets only abandon.
                    // An owner with a REVIEWING character gets no items at all. A visitor viewing
                    // any other status gets share and report.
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

                    // The label depends only on pinStatus == 1; any other value, including 0,
                    // shows the pin label.
                    if (canPin) {
                        items.add(
                            IOSMenuItem(
                                text = if (selectedCharacter.value!!.pinStatus == 1) "取消置顶" else "置顶",
                                onClick = { togglePinCharacter(selectedCharacter, sendIntentCallback, showActionSheet) }
                            )
                        )
                    }
                    // Abandon is allowed for every status except REVIEWING, including DRAFT and
                    // AUDIT_REJECT, but never for visitors.
                    if (canAbandon) {
                        items.add(
                            IOSMenuItem(
                                text = "放弃角色",
                                onClick = { requestAbandonCharacter(showActionSheet, showAbandonConfirm) }
                            )
                        )
                    }
                    // Share has no visitor check; it is offered to owners and visitors alike once
                    // the status is past draft and review.
                    if (canShare) {
                        items.add(
                            IOSMenuItem(
                                text = "分享",
                                onClick = { shareCharacter(showActionSheet, sendIntentCallback, selectedCharacter) }
                            )
                        )
                    }
                    // Report is tied only to visitor mode and ignores the character's status.
                    if (isVisitor) {
                        items.add(
                            IOSMenuItem(
                                text = "举报",
                                onClick = { reportCharacter(model, context, showActionSheet, selectedCharacter) }
                            )
                        )
                    }
                }
                // Declared before the content: zIndex keeps the sheet over it.
                Box(modifier = Modifier.zIndex(1f)) {
                // The sheet stays composed in this branch, with visible toggling it; a tap outside
                // goes through dismissActionSheet, which clears both the flag and the selection.
                IOSStyleBottomSheet(
                    visible = sheetVisible,
                    menuItems = items,
                    onDismiss = { dismissActionSheet(showActionSheet, selectedCharacter) }
                )
                }
        }

        // Composed after the overlays but drawn beneath them because of their zIndex of 1. Its
        // onShare opens the invite sheet, not the share dialog, and a character tap only sets the
        // selection and opens the action sheet.
        MineContent(
            state,
            onShare = { showInviteSheet.value = true },
            onSettings = { navigateTo(navController, Route.Setting) },
            onEdit = {
                val userInfo = state.userInfo
                if (userInfo != null) {
                    // Missing nickname, avatar or gender fields are replaced by "", "" and 0, so
                    // the edit route always gets non-null arguments.
                    navigateTo(
                        navController,
                        Route.ProfileEdit(userInfo.nickname ?: "", userInfo.avatar ?: "", userInfo.gender ?: 0)
                    )
                } else {
                    // When the profile has not loaded yet, edit shows a toast and does not
                    // navigate.
                    showToast(context, "获取用户信息失败")
                }
            },
            onBalance = { navigateTo(navController, Route.ShellPurchase) },
            onAction = sendIntent,
            onCharacterClick = { character ->
                selectedCharacter.value = character
                showActionSheet.value = true
            },
            navController = navController,
            isVisitor = isVisitor,
            visitorId = characterId
        )

        // Local-only sheet: no intent is sent to open or close it.
        if (showInviteSheet.value) {
            InviteBottomSheet(
                onDismiss = { showInviteSheet.value = false }
            )
        }

        // Read into a local so the smart cast to non-null holds for building the message below.
        val abandonInfo = selectedCharacter.value
        // Both checks are needed: requestAbandonCharacter keeps the selection set, so the dialog
        // can show it and confirm can read its id.
        if (showAbandonConfirm.value && abandonInfo != null) {
            // For example, a nickname of A gives the title 确定要放弃角色"A"吗？.
            val message = "确定要放弃角色\"${abandonInfo.nickname}\"吗？"
            // Confirm sends the abandon intent and closes; dismiss only closes; both clear the
            // selection.
            CommonDialog(
                title = message,
                message = "删除后将无法恢复角色及聊天记录",
                confirmText = "确定",
                dismissText = "取消",
                onConfirm = {
                    confirmAbandonCharacter(selectedCharacter, sendIntentCallback, showAbandonConfirm)
                },
                onDismiss = {
                    dismissAbandonDialog(showAbandonConfirm, selectedCharacter)
                }
            )
        }
        }
    }
}

// ==================== 分享回调 ====================

private fun shareCharacter(showActionSheet: MutableState<Boolean>, sendIntentCallback: MutableState<((MineAction) -> Unit)?>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    // Closes the sheet, asks for the share dialog with the selected id, then clears the selection.
    return run {
        showActionSheet.value = false
        val sendIntent = sendIntentCallback.value
        // The id is read before the selection is cleared on the next line; swapping the two would
        // dereference null.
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
        // Reads the id before the selection is cleared below; the intent carries both the id and
        // the target pin state.
        sendIntent?.invoke(MineAction.ToggleCharacterPin(selectedCharacter.value!!.characterId, pin))
        showActionSheet.value = false
        selectedCharacter.value = null
    }
}

// ==================== 举报回调 ====================

private fun reportCharacter(model: MineViewModel, context: Context, showActionSheet: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    // Closes the sheet, opens model.reportUrl() in a web page, then clears the selection;
    // reportUrl() takes no argument, so no character id is passed from here.
    return run {
        showActionSheet.value = false
        goToWebPage(context, model.reportUrl())
        selectedCharacter.value = null
    }
}

// ==================== 放弃角色回调 ====================

private fun requestAbandonCharacter(showActionSheet: MutableState<Boolean>, showAbandonConfirm: MutableState<Boolean>): Any {
    // Swaps the sheet for the confirm dialog and leaves selectedCharacter set, because the
    // dialog's visibility check and the confirm step both read it.
    return run {
        showActionSheet.value = false
        showAbandonConfirm.value = true
    }
}

private fun confirmAbandonCharacter(selectedCharacter: MutableState<MyCharacterInfo?>, sendIntentCallback: MutableState<((MineAction) -> Unit)?>, showAbandonConfirm: MutableState<Boolean>): Any {
    return run {
        // If the selection is already null, no intent is sent, but the dialog is still closed
        // below.
        selectedCharacter.value?.let { c ->
            val sendIntent = sendIntentCallback.value
            sendIntent?.invoke(MineAction.AbandonCharacter(c.characterId))
        }
        showAbandonConfirm.value = false
        selectedCharacter.value = null
    }
}

/**
 * Cancel path of the abandon dialog: it closes the dialog and drops the selection so the dialog
 * cannot reappear.
 */
private fun dismissAbandonDialog(showAbandonConfirm: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showAbandonConfirm.value = false
        selectedCharacter.value = null
    }
}

/**
 * Outside-tap path of the sheet; it clears the selection as well as the flag, so a later tap
 * starts fresh.
 */
private fun dismissActionSheet(showActionSheet: MutableState<Boolean>, selectedCharacter: MutableState<MyCharacterInfo?>): Any {
    return run {
        showActionSheet.value = false
        selectedCharacter.value = null
    }
}

// ==================== 刷新回调 ====================

private suspend fun refreshOnResume(isResumed: Boolean, sendIntent: (MineAction) -> Unit, isVisitor: Boolean, characterId: Long) {
    // Does nothing when not resumed, so the effect restart on pause sends no intents.
    if (isResumed) {
        // Sent first on each refresh, so the mode intent precedes the load intents in the order
        // they are sent.
        sendIntent(MineAction.SetVisitorMode(isVisitor))
        if (isVisitor) {
            // A visitor loads only the viewed character list, using the characterId passed to
            // MineScreen.
            sendIntent(MineAction.LoadVisitorCharacterList(characterId))
        } else {
            // The owner path sends three loads in order: config, user info, then the character
            // list.
            sendIntent(MineAction.LoadConfig)
            sendIntent(MineAction.LoadUserInfo)
            sendIntent(MineAction.LoadCharacterList)
        }
    }
}

/**
 * Top bar whose background, avatar, avatar border and nickname all fade with contentAlpha, while
 * the back, invite and settings icons stay fully opaque. onOffsetChanged receives the bar's
 * measured height in pixels, including the status bar inset, every time it is positioned. For
 * example, contentAlpha 0.5 halves the background alpha and gives the avatar border 0.3 × 0.5 =
 * 0.15.
 */
@Composable
internal fun MineTopBar(
    avatarUrl: String? = null,
    nickname: String? = null,
    contentAlpha: Float = 1f,
    onOffsetChanged: (Float) -> Unit = {},
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {},
    showAddFriend: Boolean = false,
    onAddFriendClick: () -> Unit = {},
    showSettings: Boolean = false,
    onSettingsClick: () -> Unit = {}
) {
    // copy(alpha) replaces the background color's alpha with contentAlpha, so 0 makes the bar
    // background fully transparent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF23214A).copy(alpha = contentAlpha))
            .onGloballyPositioned { coordinates ->
                onOffsetChanged(coordinates.size.height.toFloat())
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 状态栏间距
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.statusBars)
        )

        // 顶部操作栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧：返回按钮（可选）+ 头像 + 昵称
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 返回按钮
                if (showBackButton) {
                    // Shown only when showBackButton is true; the remembered interaction source
                    // exists only while the button is in composition.
                    Box(contentAlignment = Alignment.Center) {
                        // Paired with indication = null, so a tap shows no ripple.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_common_back_white),
                            contentDescription = "返回",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onBackClick)
                                )
                        )
                    }
                    // The 12dp gap is present only when the back button is, so the avatar
                    // otherwise starts at the 16dp padding.
                    Spacer(modifier = Modifier.width(12.dp))
                }

                // 头像
                RoundAvatar(
                    source = AvatarSource.Network(avatarUrl ?: ""),
                    modifier = Modifier.size(32.dp).alpha(contentAlpha),
                    border = RoundAvatarBorder(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.3f * contentAlpha)
                    )
                )
                // 用户昵称
                if (!nickname.isNullOrEmpty()){
                    // The gap and the nickname are composed only for a non-empty nickname; a null
                    // or empty one leaves just the avatar.
                    Spacer(modifier = Modifier.width(8.dp))
                    // The fixed 69dp by 20dp box, together with maxLines = 1 and an ellipsis, cuts
                    // long nicknames to one line.
                    Text(modifier = Modifier.width(69.dp).height(20.dp).alpha(contentAlpha),
                        text = nickname,
                        color = Color.White,
                        fontSize = 14.sp,
                        style = TextStyle(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(0f, 1f),
                                blurRadius = 3f
                            )
                        ),
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // 右侧：邀请好友 + 设置
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The 24dp spacer after the invite icon appears only with it, so no gap remains
                // before settings when the invite icon is hidden.
                if (showAddFriend) {
                    // 添加好友按钮
                    Box(contentAlignment = Alignment.Center) {
                        // Same no-ripple click setup as the back button.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_mine_invite),
                            contentDescription = "添加好友",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onAddFriendClick)
                                )
                        )
                    }

                    // Separates the invite and settings icons when both are shown.
                    Spacer(modifier = Modifier.width(24.dp))
                }

                // Shown only when showSettings is true; when both flags are false the right side
                // of the bar is empty.
                if (showSettings) {
                    // 设置按钮
                    Box(contentAlignment = Alignment.Center) {
                        // Same no-ripple click setup, with the tap forwarded through ClickWrapper.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_mine_setting),
                            contentDescription = "设置",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onSettingsClick)
                                )
                        )
                    }
                }
            }
        }
    }
}
