/*
 * Renders the profile screen as a LazyColumn under a floating top bar, along with the cards and
 * small helpers its rows use. MineContent derives the character list and total count from
 * MineState and hands them to buildMineContent. That builder emits the header, then either a
 * youth-mode notice or the description, character list and a closing creation-center row, and
 * turns list events into MineAction values sent through onAction. The top bar reports a distance
 * into bannerAlpha, and computeFadeFraction combines it with the list's scroll position into a
 * 0..1 value that goes back to the bar as contentAlpha. Tapping a character goes through
 * openCharacterEditor, which shows a toast for some statuses and otherwise navigates to the role
 * info card.
 */
package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.CharacterStatus
import com.galnevex.dalravex.data.model.CharacterStatusMapper
import com.galnevex.dalravex.data.model.MyCharacterInfo
import com.galnevex.dalravex.ui.components.ninePatchBehind
import com.galnevex.dalravex.utils.DelegatingInvoker
import com.galnevex.dalravex.utils.showToast
import app.deeplink.Route
import app.deeplink.navigateTo
import app.chat.config.AppColors
import app.chat.config.AppFonts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.galnevex.dalravex.utils.OnClickWrapper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.utils.ClickAction
import androidx.compose.ui.layout.LayoutCoordinates
import com.galnevex.dalravex.utils.copyToClipboard

private fun ignoreCharacter(it: MyCharacterInfo) {}


/**
 * These are a plain getter and setter over a MutableState<Float>. Because computeFadeFraction
 * reads the fade distance through readFloatState, each read is still recorded by an enclosing
 * snapshot observer such as derivedStateOf.
 */
private fun readFloatState(state: MutableState<Float>): Float = state.value
private fun writeFloatState(state: MutableState<Float>, value: Float) { state.value = value }

/**
 * Tappable card with a nine-patch background, an icon and a label. The interaction source is
 * remembered so it survives recomposition, indication = null removes the press ripple, and the tap
 * is forwarded through a DelegatingInvoker built around onClick.
 */
@Composable
private fun FunctionCard(
    modifier: Modifier = Modifier,
    iconId: Int,
    label: String,
    onClick:  () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Card(
        modifier = modifier.clickable(interactionSource = interactionSource, indication = null, onClick = DelegatingInvoker(onClick)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        // The background is loaded as an ImageBitmap because ninePatchBehind takes a bitmap. The
        // Rect passed as stretchRect is given as left, top, right, bottom.
        val bitmap = ImageBitmap.imageResource(AppResources.bg_mine_card)
        Box(modifier = Modifier.ninePatchBehind(bitmap = bitmap, stretchRect = Rect(30f, 30f, 200f, 70f)), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Color.Unspecified as the tint keeps the drawable's own colors instead of tinting
                // it with the content color.
                Icon(painter = painterResource(iconId), contentDescription = label, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = label, color = AppColors.textPrimary(), fontSize = 14.sp, fontFamily = AppFonts.fontFamily)
            }
        }
    }
}



// Returns 0..1 depending on how far the list has scrolled past the fade distance.
private fun computeFadeFraction(density: Density, state: LazyListState, showFadeDistance: MutableState<Float>): Float {
    // Until onOffsetChanged has stored a non-zero distance in bannerAlpha, the result stays at 0.
    if (readFloatState(showFadeDistance) == 0f) {
        return 0f
    } else {
        val threshold = with(density) { 166.dp.toPx() }
        // current is 166 dp in pixels minus the first visible item's scroll offset, so it falls as
        // the header scrolls up. With no visible items, the offset is treated as 0.
        val current = threshold - if (state.layoutInfo.visibleItemsInfo.isNotEmpty()) state.firstVisibleItemScrollOffset.toFloat() else 0f
        val fadeStart = readFloatState(showFadeDistance)
        // Multiplication binds first, so fadeEnd lies 64 dp (80 dp times 0.8) below fadeStart and
        // the fade spans 64 dp of scrolling.
        val fadeEnd = readFloatState(showFadeDistance) - with(density) { 80.dp.toPx() } * 0.8f
        // Worked example at density 1 with a distance of 150: scrolling 30 px gives current 136
        // and fadeEnd 86, so the fraction is (150 - 136) / (150 - 86) ≈ 0.22. Once the first item
        // has scrolled off entirely, the index check returns 1 whatever the offset.
        return when {
            state.firstVisibleItemIndex > 0 -> 1f
            current >= fadeStart -> 0f
            current <= fadeEnd -> 1f
            else -> ((fadeStart - current) / (fadeStart - fadeEnd)).coerceIn(0f, 1f)
        }
    }
}

/**
 * The caller must pass a State holding a Float. The as cast throws ClassCastException for any
 * other value.
 */
private fun readFloatValue(state: State<*>): Float = state.value as Float

/**
 * Decides what tapping one of the user's own characters does, based on its mapped status. DRAFT
 * and AUDIT_REJECT show the same toast and REVIEWING shows a different one. Every other status
 * opens the role info card.
 */
private fun openCharacterEditor(
    context: Context,
    controller: NavHostController,
    character: MyCharacterInfo
) {
    when (CharacterStatusMapper.fromValue(character.status)) {
        CharacterStatus.DRAFT -> {
            context.showToast("请去PC端创作中心进行编辑")
        }
        CharacterStatus.REVIEWING -> {
            context.showToast("审核中无法编辑")
        }
        CharacterStatus.AUDIT_REJECT -> {
            context.showToast("请去PC端创作中心进行编辑")
        }
        else -> {
            // The card image falls back to the avatar when imageUrl is empty. The start-chat
            // button is requested and dominantColor is left null.
            controller.navigateTo(
                Route.RoleInfoCard(
                    characterId = character.characterId,
                    characterUrl = character.imageUrl.ifEmpty { character.avatar },
                    showStartChat = true,
                    dominantColor = null
                )
            )
        }
    }
}

/**
 * Emits the list rows in a fixed order: the user header first. In youth mode a single notice then
 * replaces everything else. Otherwise come a spacer, the description (own profile only), a gap,
 * the character list, a small spacer and a closing row. The visitor flag is passed into each row,
 * so the same builder serves both the user's own profile and another user's.
 */
private fun LazyListScope.buildMineContent(
    state: MineState,
    isVisitor: Boolean,
    characters: List<MyCharacterInfo>,
    characterCount: Int,
    onCharacterClick: (MyCharacterInfo) -> Unit,
    onCharacterEdit: (MyCharacterInfo) -> Unit,
    onEditClick: () -> Unit,
    onBalanceClick: () -> Unit,
    onAction: (MineAction) -> Unit,
    itemId: Long,
    onShowToast: (String) -> Unit
) {
    item {
        UserInfoItem(
            state = state,
            onEditClick = onEditClick,
            onBalanceClick = onBalanceClick,
            isVisitorMode = isVisitor
        )
    }

    if (state.isYouthModeEnabled) {
        item { MineYouthMode() }
    } else {
        item { SpacerItem(isVisitorMode = isVisitor) }
        if (!isVisitor) {
            item { UserDescriptionItem(state = state) }
        }
        item { GapItem(isVisitorMode = isVisitor) }
        // The list's load, load-more and pin callbacks are turned into MineAction values here. The
        // visitor flag is passed as the dispatchers' first argument, so visitor requests target
        // itemId and all others target the user's own list.
        mineAgentListItems(
            characters,
            characterCount,
            state.isCharacterListLoading,
            state.isLoadingMore,
            state.characterListError,
            state.canLoadMore,
            { dispatchSelectedItemEvent(isVisitor, onAction, itemId) },
            { dispatchToggleEvent(isVisitor, onAction, itemId) },
            { id, flag -> dispatchDurationEvent(onAction, id, flag) },
            onCharacterClick,
            onShowToast = onShowToast,
            onAgentClick = onCharacterEdit,
            isOther = isVisitor
        )
        item(content = MineScreenLambdas.smallSpacerLambda)
        // A missing characterListData yields an empty URL, which fails the isNotEmpty check below.
        val creationCenterUrl = state.characterListData?.creationCenterUrl ?: ""
        // && binds tighter than ||, so the creation-center row appears when the own profile has a
        // URL, or when a visitor sees zero characters. For example, a visitor viewing 3 characters
        // gets the large spacer, and so does the own profile with an empty URL.
        if (creationCenterUrl.isNotEmpty() && !isVisitor || isVisitor && characterCount == 0) {
            item {
                // The URL goes in the nickname slot and the total count in the level slot.
                // showViolationTip is true only for visitors.
                ContentWithGapItem(nickname = creationCenterUrl, level = characterCount, showViolationTip = isVisitor)
            }
        } else {
            item(content = MineScreenLambdas.largeSpacerLambda)
        }
    }
}

/**
 * 我的页面内容：背景、角色列表与悬浮顶栏
 */
@Composable
internal fun MineContent(
    state: MineState,
    onShare: () -> Unit,
    onSettings: () -> Unit,
    onEdit: () -> Unit,
    onBalance: () -> Unit,
    onAction: (MineAction) -> Unit,
    onCharacterClick: (MyCharacterInfo) -> Unit = { },
    navController: NavHostController,
    isVisitor: Boolean = false,
    visitorId: Long = 0L
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    // 创建LazyListState监听滚动位置
    val listState = rememberLazyListState()
    // Holds the distance the top bar reports through onOffsetChanged, not an alpha. It stays 0
    // until the first report, which keeps the fade fraction at 0.
    val bannerAlpha = remember { mutableStateOf(0f) }

    // 准备角色列表数据
    val characterList = remember(state.characterListData) {
        // Keyed on characterListData, so the same list is reused until a new payload arrives. A
        // null payload becomes an empty list.
        state.characterListData?.characterList ?: emptyList()
    }

    // Visitors read the total from visitorCharacterListData and the owner reads it from
    // characterListData. A missing payload or pagination gives 0. The block is keyed on all three
    // inputs, so it recomputes when any of them changes.
    val totalCount = remember(isVisitor, state.characterListData, state.visitorCharacterListData) {
        if (isVisitor) state.visitorCharacterListData?.pagination?.total ?: 0
        else state.characterListData?.pagination?.total ?: 0
    }

    // 使用derivedStateOf计算Banner透明度
    val bannerAlphaValue by remember {
        // derivedStateOf records the reads of listState and bannerAlpha made inside
        // computeFadeFraction and recomputes when they change. It notifies readers only when the
        // resulting fraction actually differs, so scrolling beyond the fade range does not keep
        // triggering recomposition.
        derivedStateOf {
            computeFadeFraction(
                density = density,
                state = listState,
                showFadeDistance = bannerAlpha
            )
        }
    }

    // 角色点击跳转回调
    val onCharacterClickEnhanced: (MyCharacterInfo) -> Unit = remember(context, navController) {
        { character ->
            openCharacterEditor(context, navController, character)
        }
    }

    // Children are layered in order: a background fill, then the scrolling list, then the top bar
    // aligned to the top center, so the bar draws over the list.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF23214A))
        )

        // 角色列表内容
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState
        ) {
            // onCharacterClickEnhanced is passed as onCharacterEdit, which reaches the list as
            // onAgentClick, separate from onCharacterClick. visitorId becomes itemId for the
            // visitor list requests.
            buildMineContent(
                state = state,
                isVisitor = isVisitor,
                characters = characterList,
                characterCount = totalCount,
                onCharacterClick = onCharacterClick,
                onCharacterEdit = onCharacterClickEnhanced,
                onEditClick = onEdit,
                onBalanceClick = onBalance,
                onAction = onAction,
                itemId = visitorId,
                onShowToast = { context.showToast(it) }
            )

            // 底部留白
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
        }

        // 悬浮顶栏，透明渐变
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
        ) {
            // Reading bannerAlphaValue here is what subscribes this composition to the derived
            // fraction.
            val fadeFraction = bannerAlphaValue

            // The bar both consumes the fraction as contentAlpha and feeds the fade distance back
            // through onOffsetChanged, which stores it in bannerAlpha. Visitor mode shows the back
            // button and hides settings and add-friend; add-friend also requires isInviteEnabled.
            MineTopBar(
                avatarUrl = state.userInfo?.avatar,
                nickname = state.userInfo?.nickname,
                contentAlpha = fadeFraction,
                onOffsetChanged = { fadeFraction -> bannerAlpha.value = fadeFraction },
                showBackButton = isVisitor,
                onBackClick = { navController.popBackStack() },
                showAddFriend = !isVisitor && state.isInviteEnabled,
                onAddFriendClick = { onShare() },
                showSettings = !isVisitor,
                onSettingsClick = onSettings
            )
        }
    }
}

// ── 统一卡片样式 ──
private val DARK_CARD_BG = Color(0xFF202529)
private val CARD_SHAPE_20 = RoundedCornerShape(20.dp)
private val CARD_SHAPE_16 = RoundedCornerShape(16.dp)

// ═══════════════════════════════════════════════════════
// Creator info card
// ═══════════════════════════════════════════════════════

@Composable
internal fun MineCreatorInfo(
    creatorName: String,
    agentCount: Int = 0,
    isOther: Boolean = false
) {
    // 查看他人账号且没有角色时显示"TA还没有角色哦"，否则显示去电脑端创建智能体的提示
    if (isOther && agentCount == 0) {
        Text(
            "TA还没有角色哦",
            color = AppColors.secondaryColor(),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        )
    } else {
        // The Context is captured during composition because the click handler runs outside it and
        // copyText needs one.
        val ctx = LocalContext.current
        // The longer hint is used only when agentCount is 0; any other count shows the short form.
        val hintText = if (agentCount == 0) {
            "还没有智能体哦~ 去心屿电脑端创建智能体"
        } else {
            "去心屿电脑端创建智能体"
        }
        Text(
            hintText,
            color = AppColors.secondaryColor(),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
        // creatorName is limited to one line within 200 dp and ellipsized, while the copy icon
        // copies the full, unshortened string through copyText.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        ) {
            Text(
                creatorName,
                color = AppColors.primaryColor(),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(200.dp)
            )
            Image(
                painter = painterResource(AppResources.ic_mine_creator_copy),
                contentDescription = "复制网址",
                modifier = Modifier
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = OnClickWrapper { copyText(ctx, creatorName) }
                    )
                    .padding(3.dp)
            )
        }
    }
}

// ═══════════════════════════════════════════════════════
// Balance card
// ═══════════════════════════════════════════════════════

@Composable
internal fun MineFunctionCards(
    balance: String,
    onOpenFirstUse: () -> Unit,
    onOpenBalance: () -> Unit
) {
    // The Row holds only one child, whose weight of 1 makes it take the full width. spacedBy only
    // inserts gaps between several children, so it has no visible effect here.
    Row(
        horizontalArrangement = Arrangement.spacedBy(9f.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth()
    ) {
        BalanceCard(
            modifier = Modifier.weight(1f),
            balance = balance,
            onOpenBalance = onOpenBalance
        )
    }
}

@Composable
private fun BalanceCard(
    modifier: Modifier = Modifier,
    balance: String,
    onOpenBalance: () -> Unit
) {
    // Modifier order matters here. clip comes first, so the background follows the 20 dp rounded
    // shape. padding comes after clickable, so the padded area is still tappable.
    Box(
        modifier = modifier
            .clip(CARD_SHAPE_20)
            .background(DARK_CARD_BG)
            .clickable(onClick = onOpenBalance)
            .padding(16.dp)
    ) {
        Column {
            Text("余额(金币)", color = AppColors.secondaryColor(), fontSize = 14.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                balance,
                color = AppColors.primaryColor(),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The icon shares the Box with the text column and is anchored to the bottom-end corner,
        // inside the 16 dp padding.
        Icon(
            painter = painterResource(AppResources.ic_mine_balance_gold),
            contentDescription = null,
            modifier = Modifier
                .size(30.dp)
                .align(Alignment.BottomEnd)
        )
    }
}

// Profile header: the avatar, the nickname, the edit action and the copyable user ID.
@Composable
internal fun MineUserProfile(
    userInfo: UserInfo?,
    onEditClick: () -> Unit,
    hideEditIcon: Boolean = false,
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null userInfo still draws the header, with an empty avatar URL, an empty nickname and
        // a bare "UID: " label.
        RoundAvatar(
            source = AvatarSource.Network(userInfo?.avatar ?: ""),
            modifier = Modifier.size(80.dp),
            border = RoundAvatarBorder(
                width = 2.dp,
                color = AppColors.borderColor()
            )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, fill = false) lets the nickname shrink and ellipsize when it is long,
                // leaving room for the edit icon. When the nickname is short, it takes only its
                // natural width, so the icon sits right after it.
                Text(
                    text = userInfo?.nickname ?: "",
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = AppFonts.fontFamily,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(0f, 1f),
                            blurRadius = 3f
                        )
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The edit icon is drawn only when hideEditIcon is false, so the default of false
                // shows it.
                if (!hideEditIcon) {
                    // Remembered inside the branch, so the source is dropped while the icon is
                    // hidden and recreated when the icon returns.
                    val interactionSource = remember { MutableInteractionSource() }
                    Image(
                        painter = painterResource(AppResources.ic_mine_edit),
                        contentDescription = "编辑",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = ClickAction(onEditClick)
                            )
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "UID: ${userInfo?.userId ?: ""}",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(0f, 0.5f),
                            blurRadius = 1f
                        )
                    )
                )
                Spacer(modifier = Modifier.width(4.dp))
                val interactionSource = remember { MutableInteractionSource() }
                // The click calls copyUserId, which does nothing when userInfo is null.
                Image(
                    painter = painterResource(AppResources.ic_mine_copy),
                    contentDescription = "复制ID",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = ClickAction { copyUserId(userInfo, context) }
                        )
                )
            }
        }

    }
}

@Composable
private fun MineYouthMode() {
    // The 200 dp height includes the vertical padding, so the text is centered in the inner 168
    // dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "当前为青少年模式", color = Color(0xFF8A7BD9), fontSize = 16.sp)
    }
}


/**
 * Chooses the initial character list request. When the flag is true it loads the list of the user
 * identified by userId; otherwise it loads the user's own list and ignores userId.
 * buildMineContent passes its visitor flag here.
 */
fun dispatchSelectedItemEvent(isSelected: Boolean, onAction: (MineAction) -> Unit, userId: Long) {
    if (isSelected) {
        onAction(MineAction.LoadVisitorCharacterList(userId))
    } else {
        onAction(MineAction.LoadCharacterList)
    }
}


/**
 * Same split as dispatchSelectedItemEvent, but for fetching the next page of characters.
 */
fun dispatchToggleEvent(isSelected: Boolean, onAction: (MineAction) -> Unit, userId: Long) {
    if (isSelected) {
        onAction(MineAction.LoadMoreVisitorCharacters(userId))
    } else {
        onAction(MineAction.LoadMoreCharacters)
    }
}


/**
 * Forwards one character's pin toggle, passing new through unchanged as the second argument.
 */
fun dispatchDurationEvent(onAction: (MineAction) -> Unit, characterId: Long, new: Boolean) {
    onAction(MineAction.ToggleCharacterPin(characterId, new))
}

/**
 * Setting the value invalidates any composition or derived state that read this MutableState.
 */
fun updateSliderValue(state: MutableState<Float>, f: Float) {
    state.value = f
}

/**
 * popBackStack returns false without navigating when nothing is left to pop. The result is
 * discarded here.
 */
fun navigateBack(controller: NavHostController) {
    controller.popBackStack()
}

fun invokeClickAction(action: () -> Unit) {
    action()
}

/**
 * Forwards to copyToClipboard with the caller's Context. MineCreatorInfo uses it for the creator
 * URL.
 */
fun copyText(context: Context, text: String) {
    copyToClipboard(context, text)
}

// Passes the measured height of the layout (in pixels) to the callback.
fun reportMeasuredHeight(onHeightMeasured: (Float) -> Unit, coordinates: LayoutCoordinates) {
    // The Int height is converted to Float, so a zero-height layout reports 0f.
    onHeightMeasured(coordinates.size.height.toFloat())
}

/**
 * Copies the user ID as its decimal string. With a null UserInfo, nothing is copied and this
 * function gives no feedback.
 */
fun copyUserId(info: UserInfo?, context: Context) {
    if (info != null) {
        copyToClipboard(context, info.userId.toString())
    }
}
