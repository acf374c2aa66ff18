/*
 * Compose pieces for a chat list: AI reply bubbles, user bubbles, shimmer placeholders, suggestion
 * chips and centred rule notices. The caller owns all message state. Loading, error, vote and edit
 * flags arrive as parameters, and user actions go back out through callbacks. The only state
 * AiItem and MineItem keep is for their long-press popup: where the press landed, the bubble's
 * window bounds, and whether the item's top sits above its parent's top. All three are handed to
 * ChatPopupMenu. RuleItem turns a JSON or plain string into a notice line, and the preview
 * functions render sample states.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.em
import com.galnevex.dalravex.R
import com.galnevex.dalravex.ui.components.CommonFadeEdgeText
import com.galnevex.dalravex.ui.components.WebpAnimationImage
import com.galnevex.dalravex.utils.debouncedClick
import app.chat.config.AppColors.aiBubble
import app.chat.config.AppColors.bubbleEnd
import app.chat.config.AppColors.bubbleStart
import app.shimmer.ShimmerConfig
import app.shimmer.shimmer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

//region AI 消息
@Composable
fun AiItem(
    modifier: Modifier = Modifier,
    message: AnnotatedString = AnnotatedString(""),
    fadeEdge: Boolean = false,
    liked: Boolean = false,
    disliked: Boolean = false,
    inspirationList: List<AnnotatedString>? = null,
    showInspiration: Boolean = false,
    showLoading: Boolean = false,
    showSolutionError: Boolean = false,
    showRequestError: Boolean = false,
    canRetry: Boolean = false,
    canEdit: Boolean = false,
    onRetry: () -> Unit = {},
    onEdit: () -> Unit = {},
    onCopy: () -> Unit = {},
    onUpvoteChange: (Boolean) -> Unit = {},
    onRespondChange: (Boolean) -> Unit = {},
    onInspirationClick: (String) -> Unit = {}
) {
    // Drives the popup's visibility. A long press sets it, and it is cleared by the dismiss
    // request or, for the vote items, 100 ms after their callback.
    var popupOpen by remember { mutableStateOf(false) }
    // The long-press position as handed over by detectTapGestures, which reports it in the
    // bubble's own coordinates rather than window coordinates.
    var anchorOffset by remember { mutableStateOf(Offset.Zero) }
    // The bubble's window bounds, refreshed on each layout pass, so the menu gets both the local
    // press point and where the bubble is on screen.
    var anchorBounds by remember { mutableStateOf(Rect.Zero) }
    // The column's y inside its parent, used only to derive isAboveParent.
    var parentY by remember { mutableStateOf(0f) }
    // True once the item's top is past its parent's top: y = -40f gives true, while 0f or 12f give
    // false. It is passed to ChatPopupMenu as `above`.
    var isAboveParent by remember { mutableStateOf(false) }
    // Used only to close the popup after a delay. The scope belongs to this composition, so a
    // pending close is dropped if AiItem leaves it.
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                // Runs after every placement, so the flag follows the item as it scrolls.
                parentY = it.positionInParent().y
                isAboveParent = parentY < 0f
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start   // 确保子元素也靠左
    ) {
        // The bubble is capped at 311dp wide. While loading it is at least 60dp wide, because its
        // only content is the 22dp animation, which would otherwise leave a tiny bubble. The
        // top-start corner is square so the bubble points toward the left edge.
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth()
                .align(Alignment.Start)
                .widthIn(min = if (showLoading) 60.dp else 0.dp, max = 311.dp)
                .shadow(
                    elevation = 6.dp,
                    spotColor = Color(0x26000000),
                    ambientColor = Color(0x26000000)
                )
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 16.dp,
                        bottomEnd = 16.dp,
                        bottomStart = 16.dp
                    )
                )
                .background(aiBubble())
                .onGloballyPositioned { anchorBounds = it.boundsInWindow() }
                .pointerInput(showLoading, showRequestError) {
                    // pointerInput is keyed on showLoading and showRequestError. That restarts the
                    // gesture block when either changes; with a constant key the lambda would keep
                    // the flags from its first run. The press position is always stored, but the
                    // menu opens only when the bubble is neither loading nor in error.
                    detectTapGestures(
                        onLongPress = { offset ->
                            anchorOffset = Offset(offset.x, offset.y)
                            popupOpen = !showLoading && !showRequestError
                        }
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The branches are checked in order, so loading wins. With showLoading and
            // showRequestError both true, only the animation shows.
            when {
                showLoading -> {
                    // The content description comes from a string resource, so the loading state
                    // is still described for accessibility even though no text is drawn.
                    WebpAnimationImage(
                        R.drawable.ic_chat_msg_ai_loading,
                        true,
                        Modifier
                            .padding(vertical = 10.dp)
                            .size(22.dp)
                            .align(Alignment.Center),
                        stringResource(R.string.chat_ai_loading)
                    )
                }

                // The error state shows the message as plain red text, with no fade and no medium
                // weight.
                showRequestError -> {
                    Row(
                        modifier = Modifier
                            .padding(
                                horizontal = 20.dp,
                                vertical = 10.dp
                            )
                            .align(Alignment.Center),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Keeps this text from being selected if an enclosing SelectionContainer
                        // exists. The long press is used by the popup instead.
                        DisableSelection {
                            Text(
                                text = message,
                                style = TextStyle(
                                    fontSize = 14.sp,
                                    lineHeight = (1.4).em,
                                    color = Color(0xFFFF4B4B)
                                ),
                            )
                        }
                    }
                }

                else -> {
                    // Fading needs both fadeEdge and showSolutionError. With fadeEdge = true and
                    // showSolutionError = false, the text renders without fade.
                    DisableSelection {
                        CommonFadeEdgeText(
                            text = message,
                            modifier = Modifier
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            style = TextStyle(
                                fontSize = 14.sp,
                                lineHeight = (1.4).em,
                                fontWeight = FontWeight.Medium,
                                color = Color(0xE6FFFFFF)
                            ),
                            fadeEnabled = fadeEdge && showSolutionError
                        )
                    }
                }
            }
            // The menu is placed inside the bubble Box so it is composed with the bubble. Copy
            // uses the item defaults. Both vote items set dismissOnClick = false and close the
            // menu themselves.
            ChatPopupMenu(
                visible = popupOpen,
                onDismissRequest = {
                    popupOpen = false
                },
                menuItems = listOf(
                    ChatPopupMenuItem(
                        text = "复制",
                        onClick = {
                            onCopy()
                        }
                    ),
                    ChatPopupMenuItem(
                        text = "赞",
                        icon = if (liked) R.drawable.ic_chat_menu_upvote_selected else R.drawable.ic_chat_menu_upvote,
                        dismissOnClick = false,
                        onClick = {
                            onUpvoteChange(!liked)
                            scope.launch {
                                // The menu stays open for 100 ms after the callback. If the caller
                                // recomposes with the new liked value in that time, the selected
                                // icon can show before the menu closes.
                                delay(100)
                                popupOpen = false
                            }
                        }
                    ),
                    ChatPopupMenuItem(
                        text = "踩",
                        icon = if (disliked) R.drawable.ic_chat_menu_respond_selected else R.drawable.ic_chat_menu_respond,
                        dismissOnClick = false,
                        onClick = {
                            onRespondChange(!disliked)
                            scope.launch {
                                // The same delayed close as for upvote. The callback receives the
                                // requested state: disliked = true sends false. This item does not
                                // change liked, so keeping the two votes exclusive is left to the
                                // caller.
                                delay(100)
                                popupOpen = false
                            }
                        }
                    )
                ),
                gap = 14.dp,
                anchor = anchorOffset, // 使用长按位置
                anchorBounds = anchorBounds,
                above = isAboveParent
            )
        }
        // The action row and its 6dp gap appear only if at least one button is enabled. They do
        // not depend on showLoading, so a loading bubble can still show Retry and Edit.
        if (canRetry || canEdit) {
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.align(Alignment.Start),
                verticalAlignment = Alignment.Top
            ) {
                if (canRetry) {
                    EditButton(
                        icon = R.drawable.ic_chat_retry,
                        text = "重试",
                        onClick = onRetry
                    )
                }
                // The 8dp gap is added only when both buttons are present, so a single button sits
                // flush left.
                if (canRetry && canEdit) {
                    Spacer(modifier = Modifier.width(8.dp))
                }
                if (canEdit) {
                    EditButton(
                        icon = R.drawable.ic_chat_edit,
                        text = "编辑",
                        onClick = onEdit
                    )
                }
            }
        }
        // A null list shows nothing even when showInspiration is true. The first chip sits 12dp
        // below the content above it, and each later chip 8dp below the previous one.
        if (showInspiration) {
            inspirationList?.forEachIndexed { index, item ->
                Spacer(modifier = Modifier.height(if (index == 0) 12.dp else 8.dp))
                // The click passes item.text, so any styling in the AnnotatedString is dropped
                // from what the callback receives.
                InspirationItem(
                    content = item,
                    onClicked = { onInspirationClick(item.text) }
                )
            }
        }
    }
}
//endregion

//region 用户消息
@Composable
fun MineItem(
    modifier: Modifier = Modifier,
    message: AnnotatedString = AnnotatedString(""),
    showLoading: Boolean = false,
    showRequestError: Boolean = false,
    showEditBtn: Boolean = false,
    showHeart: Boolean = false,
    onRetry: () -> Unit = {},
    onEdit: () -> Unit = {},
    onCopy: () -> Unit = {}
) {
    // The same popup state as AiItem, but there is no coroutine scope, because the only menu item
    // here is copy.
    var popupOpen by remember { mutableStateOf(false) }
    var anchorOffset by remember { mutableStateOf(Offset.Zero) }
    var anchorBounds by remember { mutableStateOf(Rect.Zero) }
    var parentY by remember { mutableStateOf(0f) }
    var isAboveParent by remember { mutableStateOf(false) }

    // The placement callback works as in AiItem, feeding isAboveParent for the popup's `above`
    // argument.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                parentY = it.positionInParent().y
                isAboveParent = parentY < 0f
            }
    ) {
        // 发送状态与气泡
        Row(
            modifier = Modifier.align(Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The status indicator sits left of the bubble and loading takes precedence. In the
            // error state the warning icon is the retry target; the bubble itself has no retry
            // action.
            if (showLoading) {
                WebpAnimationImage(
                    R.drawable.ic_chat_msg_mine_loading,
                    true,
                    Modifier.size(22.dp)
                )
                // This gap and the 11dp one after the warning icon apply only when an indicator is
                // shown, so a plain message sits against the right edge.
                Spacer(modifier = Modifier.width(12.dp))
            } else if (showRequestError) {
                // The empty content description gives no spoken label for this tappable icon.
                Image(
                    painter = painterResource(id = R.drawable.ic_chat_warning),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .debouncedClick { onRetry() },
                )
                Spacer(modifier = Modifier.width(11.dp))
            }
            // The outer Box lets the heart overlap the bubble. In the inner bubble, the gradient
            // offsets use Float.POSITIVE_INFINITY, which linearGradient resolves to the drawing
            // size, so the colours run from the bottom-left corner to the top-right whatever the
            // bubble's size.
            Box {
                // 主体气泡
                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .wrapContentWidth()
                        .widthIn(max = 311.dp)
                        .shadow(
                            elevation = 6.dp,
                            spotColor = Color(0x26000000),
                            ambientColor = Color(0x26000000)
                        )
                        .clip(
                            RoundedCornerShape(
                                topStart = 16.dp,
                                topEnd = 0.dp,
                                bottomEnd = 16.dp,
                                bottomStart = 16.dp
                            )
                        )
                        .background(
                            Brush.linearGradient(
                                colors = listOf(bubbleStart(), bubbleEnd()),
                                start = Offset(0f, Float.POSITIVE_INFINITY),
                                end = Offset(Float.POSITIVE_INFINITY, 0f)
                            )
                        )
                        .onGloballyPositioned { anchorBounds = it.boundsInWindow() }
                        .pointerInput(Unit) {
                            // Keyed on Unit, so the gesture block is set up once. It reads no
                            // changing flags, so unlike AiItem a long press opens the copy menu
                            // even while loading or in error.
                            detectTapGestures(
                                onLongPress = { offset ->
                                    anchorOffset = Offset(offset.x, offset.y) // 记录长按位置
                                    popupOpen = true
                                }
                            )
                        }
                ) {
                    // Selection is disabled as in AiItem, so the long press reaches the popup.
                    DisableSelection {
                        Text(
                            text = message,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            style = TextStyle(
                                color = Color(0xFFFFFFFF),
                                fontWeight = FontWeight.Medium,
                                fontSize = 14.sp,
                                lineHeight = (1.4).em
                            )
                        )
                    }
                    ChatPopupMenu(
                        visible = popupOpen,
                        onDismissRequest = { popupOpen = false },
                        menuItems = listOf(
                            ChatPopupMenuItem(
                                text = "复制",
                                onClick = {
                                    onCopy()
                                }
                            )
                        ),
                        gap = 14.dp,
                        anchor = anchorOffset, // 使用长按位置
                        anchorBounds = anchorBounds,
                        above = isAboveParent
                    )
                }

                // The heart is pinned to the outer Box's top-start corner and shifted 6dp up and
                // left, so it sticks out past the bubble's rounded corner.
                if (showHeart) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_chat_heart),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .offset(x = (-6).dp, y =  (-6).dp)
                    )
                }
            }
        }
        // The edit button is right-aligned under the bubble, matching the bubble's side.
        if (showEditBtn) {
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.align(Alignment.End)
            ) {
                EditButton(
                    icon = R.drawable.ic_chat_edit,
                    text = "编辑",
                    onClick = onEdit
                )
            }
        }
    }
}
//endregion

@Composable
private fun EditButton(
    modifier: Modifier = Modifier,
    icon: Int,
    text: String = "",
    onClick: () -> Unit
) {
    // `text` is used only as the image's content description and is never drawn. The button's only
    // label is the icon.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0x4D000000))
            .debouncedClick {
                onClick()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The 34x28dp size with 8dp by 5dp padding leaves an 18x18dp area for the icon inside the
        // dark pill.
        Image(
            painter = painterResource(id = icon),
            contentDescription = text,
            modifier = Modifier
                .size(width = 34.dp, height = 28.dp)
                .padding(horizontal = 8.dp, vertical = 5.dp)
        )
    }
}

/**
 * Two placeholder bubbles, one on each side, separated by 16dp. aiFirst chooses which side comes
 * first. Both share one shimmer config and one fill colour so they look alike.
 */
@Composable
fun FetchingItem(
    modifier: Modifier = Modifier,
    aiFirst: Boolean = false
) {
    // A fresh ShimmerConfig is created on each composition and handed to both bubbles.
    val shimmerConfig = ShimmerConfig()
    val color = Color(0xE0131313)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // 第一个消息气泡
        if (!aiFirst) {
            FetchingItemMine(
                shimmerConfig = shimmerConfig,
                color = color,
                modifier = Modifier.align(Alignment.End)
            )
        } else {
            FetchingItemAi(
                shimmerConfig = shimmerConfig,
                color = color,
                modifier = Modifier.align(Alignment.Start)
            )
        }
        // This spacer sits between the two placeholders in both orderings.
        Spacer(modifier = Modifier.height(16.dp))
        // 第二个消息气泡
        if (!aiFirst) {
            FetchingItemAi(
                shimmerConfig = shimmerConfig,
                color = color,
                modifier = Modifier.align(Alignment.Start)
            )
        } else {
            FetchingItemMine(
                shimmerConfig = shimmerConfig,
                color = color,
                modifier = Modifier.align(Alignment.End)
            )
        }
    }
}

/**
 * A fixed 200x50dp AI-side placeholder with the AI corner shape. isLoading is hard-wired to true,
 * so the shimmer always runs while this is shown.
 */
@Composable
private fun FetchingItemAi(
    shimmerConfig: ShimmerConfig,
    color: Color,
    modifier: Modifier
) {
    // The shimmer modifier goes on the outer Box, so it covers the shadowed, clipped block inside.
    Box(
        modifier = modifier
            .shimmer(
                isLoading = true,
                config = shimmerConfig
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .size(width = 200.dp, height = 50.dp)
                .shadow(
                    elevation = 6.dp,
                    spotColor = Color(0x26000000),
                    ambientColor = Color(0x26000000)
                )
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 16.dp,
                        bottomEnd = 16.dp,
                        bottomStart = 16.dp
                    )
                )
                .background(color)
        )
    }
}

/**
 * Mirrors FetchingItemAi for the user side. The only difference is that the square corner is
 * top-end instead of top-start.
 */
@Composable
private fun FetchingItemMine(
    shimmerConfig: ShimmerConfig,
    color: Color,
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .shimmer(
                isLoading = true,
                config = shimmerConfig
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .size(width = 200.dp, height = 50.dp)
                .shadow(
                    elevation = 6.dp,
                    spotColor = Color(0x26000000),
                    ambientColor = Color(0x26000000)
                )
                .clip(
                    RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 0.dp,
                        bottomEnd = 16.dp,
                        bottomStart = 16.dp
                    )
                )
                .background(color)
        )
    }
}

//region 文案灵感
@Composable
fun InspirationItem(
    content: AnnotatedString,
    onClicked: () -> Unit,
) {
    // The same interaction source goes to debouncedClick, so presses handled there update
    // isPressed here.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The background is lighter while pressed and darker otherwise. It is drawn before the
    // padding, so the whole 290dp chip changes colour.
    Row(
        modifier = Modifier
            .width(290.dp)
            .heightIn(min = 42.dp)
            .background(
                color = Color(if (isPressed) 0xC2929292 else 0xE6484848),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(12.dp)
            .debouncedClick(interactionSource = interactionSource) { onClicked() }
    ) {
        // weight(1f) lets long text wrap inside the remaining width, so the send icon stays at the
        // right edge.
        Text(
            text = content,
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            style = TextStyle(
                color =  Color(0xFFFFFFFF),
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
        )
        // The gap keeps the wrapped text 8dp away from the 18dp send icon.
        Spacer(modifier = Modifier.width(8.dp))
        Image(
            painter = painterResource(id = R.drawable.ic_chat_inspiration_send),
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .align(Alignment.CenterVertically)
        )
    }
}
//endregion

@Composable
fun RuleItem(
    content: String,
    modifier: Modifier = Modifier
) {
    // content 为 JSON 时解析出文案与类型，解析失败则原样显示
    val (text, type) = remember(content) {
        // Parsing is remembered per content string, so it reruns only when the string changes. A
        // missing "content" key falls back to the whole raw string, and a missing "type" key gives
        // 1. Input that is not JSON, such as "hello", becomes ("hello", 1) through the catch
        // block.
        try {
            val obj = JSONObject(content)
            obj.optString("content", content) to obj.optInt("type", 1)
        } catch (e: Exception) {
            content to 1
        }
    }

    // The Box fills the width with 14dp side margins, and the Row inside is centred, so short
    // notices appear as a centred pill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x66000000))
                .padding(horizontal = 12.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only type 2 adds the small heart and its 4dp gap. Any other value, including the
            // fallback 1, shows text only.
            if (type == 2) {
                Image(
                    painter = painterResource(id = R.drawable.ic_chat_heart_small),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
            }

            // Centring matters only when the text wraps onto several lines inside the pill.
            Text(
                text = text,
                style = TextStyle(
                    color = Color(0xB3FFFFFF), // 70% 透明度的白色
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Center
                )
            )
        }
    }

}

// Preview 函数

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewMineItem() {
    // A plain user bubble with no indicator, heart or edit button.
    MineItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewMineEditItem() {
    // Adds the right-aligned edit button under the bubble.
    MineItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
        showEditBtn = true,
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewMineErrorItem() {
    // Shows the warning icon to the left of the bubble, the icon that triggers onRetry.
    MineItem(
        message = AnnotatedString("我说呢"),
        showRequestError = true,
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewAiItem() {
    // A plain AI bubble with no fade, buttons or suggestions.
    AiItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewAiEditItem() {
    // Edit only, so the row has no 8dp spacer.
    AiItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
        canEdit = true,
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewAiEditAndRetryItem() {
    // Both buttons, with the 8dp spacer between them.
    AiItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
        canRetry = true,
        canEdit = true
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewAiLoadingItem() {
    // Loading wins over the message, so only the animation shows in a bubble at least 60dp wide.
    // The Retry and Edit buttons still appear below it.
    AiItem(
        message = AnnotatedString("自从上次下山历练，违背师命，背负背信弃义"),
        showLoading = true,
        showRequestError = false,
        canRetry = true,
        canEdit = true
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF322824)
@Composable
fun PreviewAiErrorItem() {
    // The error branch with the default empty message, so the red text line is empty.
    // Long-pressing does not open the menu.
    AiItem(
        showRequestError = true,
        canRetry = false
    )
}

@Preview
@Composable fun PreviewRuleItem() {
    // Type 1 renders the notice text without the heart.
    RuleItem(
        content = "{\"content\":\"内容为AI生成，使用时请遵守平台社区公约\",\"type\":1}"
    )
}

@Preview
@Composable fun PreviewHeartItem() {
    // Type 2 renders the small heart before the text.
    RuleItem(
        content = "{\"content\":\"桑延的心跳漏了一拍\",\"type\":2}"
    )
}
