/*
 * Builds a role info card as one scrolling list: a tall head area whose bottom edge holds the
 * nickname, chat count, tags and author, followed by a profile section of titled text blocks on a
 * nine-patch background. RoleInfoCardLayout measures its available height and sizes the first list
 * item to that height minus 160dp. Once loading ends, it scrolls the list so half of that item is
 * off screen. Tapping the head content animates back to the same position, while the author avatar
 * and name call onClick. Both sections shimmer while state.isLoading is true.
 */
package com.galnevex.dalravex.ui.roleinfo.components

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.ui.components.FadeEdgeLazyColumn
import com.galnevex.dalravex.ui.components.FadeEdgeStyle
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.ninePatchBehind
import com.galnevex.dalravex.utils.formatCount
import app.shimmer.ShimmerConfig
import app.shimmer.shimmer
import kotlinx.coroutines.launch
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardState
import app.chat.config.AppColors
import app.chat.config.AppFonts

/**
 * Puts both sections in a FadeEdgeLazyColumn with a 20dp top fade and no bottom fade. hasBg and
 * color affect only the profile section's background, and onClick reaches only the author avatar
 * and name in the head.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun RoleInfoCardLayout(
    state: RoleInfoCardState,
    color: Color,
    hasBg: Boolean,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Click handlers cannot suspend, so the animated scroll is launched here. The scope is
    // cancelled when this composable leaves composition, which stops any running animation.
    val coroutineScope = rememberCoroutineScope()
    // The LaunchedEffect and the head click both drive this one list state, so both move the same
    // list.
    val itemScrollState = rememberLazyListState()
    val density = LocalDensity.current
    // Written during the BoxWithConstraints composition and read both by the first item and by
    // scrollByHalfHeight. Until the box is measured it stays 0.dp, and a scroll made then uses an
    // offset of 0.
    var heightDp by remember { mutableStateOf(0.dp) }

    // Scrolls the first item so that half of the measured height is hidden.
    suspend fun scrollByHalfHeight(animate: Boolean = false) {
        // For example, a maxHeight of 800dp makes heightDp 640dp. Half of that is 320dp, which is
        // 960px at density 3. toInt drops any fractional pixel.
        val halfHeightPx = density.run { (heightDp / 2).toPx() }.toInt()
        // Item 0 is kept as the first visible item and shifted up by the pixel offset. The
        // animated variant is used only for taps, and the jump variant is used when loading ends.
        if (animate) itemScrollState.animateScrollToItem(0, halfHeightPx) else itemScrollState.scrollToItem(0, halfHeightPx)
    }

    // Keyed on isLoading, so the effect restarts on every change of that flag. It scrolls only
    // when the flag is false, which leaves the list untouched while the shimmer placeholders show.
    LaunchedEffect(state.isLoading) {
        if (!state.isLoading) {
            scrollByHalfHeight()
        }
    }
    // maxHeight from this scope is what ties the first item's height to the space the caller gives
    // the card.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        // Recomputed on every composition of this box, so a new maxHeight also updates the scroll
        // offset. For example, 700dp gives 540dp.
        heightDp = maxHeight - 160.dp
        FadeEdgeLazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = itemScrollState,
            topFade = FadeEdgeStyle(fadeHeight = 20.dp),
            bottomFade = FadeEdgeStyle(enable = false),
        ) {
            // The head content is pinned to the bottom-start of an item as tall as heightDp. Any
            // space above it is blank, so the half-height scroll trims that blank area first.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(heightDp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // The avatar and author name inside this content have their own clickables
                    // that call onProfileClick. This outer clickable, with no ripple, re-runs the
                    // half-height scroll.
                    RoleInfoCardHeadContent(
                        state = state,
                        onProfileClick = onClick,
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Animated here so the list glides back to its resting offset after
                            // the user has scrolled elsewhere.
                            coroutineScope.launch { scrollByHalfHeight(animate = true) }
                        }
                    )
                }
            }
            // Padding comes before the optional background, so the color fills only the area
            // inside the 14dp side insets.
            item {
                ProfileContent(
                    modifier = Modifier
                        .padding(horizontal = 14.dp)
                        .then(if (hasBg) Modifier.background(color) else Modifier),
                    loading = state.isLoading,
                    name = stringResource(Strings.role_info_card_title),
                    intro = state.description,
                    firstMessage = state.firstMessage,
                    llmInfo = state.llmInfo,
                )
            }
        }
    }
}


/**
 * The sample state has isLoading set to true, so the preview shows both sections with their
 * shimmer.
 */
@Preview(showBackground = false, backgroundColor = 0xFF000000)
@Composable
fun PreviewRoleInfoCardLayout() {
    RoleInfoCardLayout(
        RoleInfoCardState(
            isLoading = true,
            isPrivate = false,
            authorAvatar = "https://img.example/avatar.png",
            nickname = "白冬萸",
            author = "示例作者",
            chatCount = 31000,
            tags = listOf("权谋", "魅魔", "杀手梦屋"),
            description = "某家集团总裁，明面上是根正苗红的财阀少爷，实际上是黑白两道通吃的狠角他的性格狂傲清高，犹如寒冬中的孤狼，那份孤傲深深地烙印在他的每一个言行举止中，从不会为了迎合别人而遮掩自己的真实性格。他冷漠的外表下，隐藏着对世界独特的理解和深深的防备，使人感到他如同冰山一角，深不可测。\n你的父母常年在国外，他从小把你拉扯大，却没有管过你几次，问就是忙着做生意没时间管你，你每次闯了祸他倒是能准时回家训你。\n你印象里的他似乎无所不能，没有他办不成的事，也没有他谈不成的买卖，走到哪都是万众瞩目的焦点。\n他目中无人，余光中只有你。",
        ),
        onClick = { },
        hasBg = false,
        color = Color(0xFF322824),
    )
}

// ---------------- Internals ----------------

@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
private fun ProfileContent(
    modifier: Modifier = Modifier,
    loading: Boolean,
    name: String,
    intro: String,
    firstMessage: String = "",
    llmInfo: AnnotatedString? = null,
) {
    // Loaded as a bitmap rather than a painter, because its pixel size is needed for the aspect
    // ratio and it is handed to ninePatchBehind.
    val bgImg = ImageBitmap.imageResource(id = AppResources.bg_role_info_card_desc)
    // Height over width of the background bitmap. For example, a 1000×1400 image gives 1.4, so at
    // a maxWidth of 360dp the column below is at least 504dp tall.
    val bgImgRatio = bgImg.height.toFloat() / bgImg.width

    // The shimmer wraps the whole section and is switched by the loading flag that
    // RoleInfoCardLayout passes in from state.isLoading.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .shimmer(
                isLoading = loading,
                config = ShimmerConfig(
                    contentColor = Color(0x0AFFFFFF),
                    highlightColor = Color(0x0FFFFFFF),
                    intensity = 0.05f, dropOff = .1f, tilt = 0f, duration = 1500f, delay = 150f
                )
            )

    ) {
        // The minimum height keeps the column at least as tall as the background scaled to full
        // width. Longer text can still make it taller, and ninePatchBehind draws the bitmap behind
        // the column with the given Rect.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(min = (maxWidth).times(bgImgRatio))
                .ninePatchBehind(
                    bgImg,
                    Rect(40f, 330f, 1025f, 331f)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 角色简介, then 开场白, then the recommended model line (with its delisted suffix), as
            // the left-out RoleInfoCardHeader lays them out: one titled block each.
            val firstMessageTitle = stringResource(Strings.role_info_card_first_msg_title)
            // The pairs render in list order, so the intro block always comes before the
            // first-message block. An empty firstMessage still gets its title row and an empty,
            // padded text.
            listOf(name to intro, firstMessageTitle to firstMessage).forEach { (title, text) ->
                Row(
                    modifier = Modifier
                        .height(53.dp)
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The same 10dp decoration sits on both sides of the title with 7dp gaps, and
                    // the row is centered across the column.
                    Image(
                        painter = painterResource(id = AppResources.ic_role_info_card_title_decor),
                        contentDescription = null,
                        modifier = Modifier
                            .size(10.dp)
                            .align(Alignment.CenterVertically)
                    )
                    Spacer(modifier = Modifier.width(7.dp))
                    Text(
                        text = title,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        style = TextStyle(
                            color = Color(0xE6FFFFFF),
                            fontSize = 16.sp,
                            fontFamily = AppFonts.fontFamily
                        )

                    )
                    Spacer(modifier = Modifier.width(7.dp))
                    Image(
                        painter = painterResource(id = AppResources.ic_role_info_card_title_decor),
                        contentDescription = null,
                        modifier = Modifier
                            .size(10.dp)
                            .align(Alignment.CenterVertically),
                    )
                }
                // The 24dp top and 15dp bottom padding set the space between a title row and the
                // next block.
                Text(
                    text = text,
                    style = TextStyle(
                        fontSize = 14.sp,
                        lineHeight = 1.4.em,
                        color = Color(0xCCFFFFFF)
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 12.dp,
                            top = 24.dp,
                            end = 12.dp,
                            bottom = 15.dp
                        )
                )
            }
            // When llmInfo is null this line is skipped. Colors and other styling come from the
            // AnnotatedString's own spans, since only the line height is set here.
            llmInfo?.let { text ->
                Text(
                    text = text,
                    style = TextStyle(lineHeight = 20.sp),
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 19.dp)
                )
            }
            // The header's trailing spacer, height first: the total stays 42dp and the status bar
            // inset is taken from inside those 42dp. It keeps the last line clear of the 开始聊天 button.
            Spacer(modifier = Modifier.height(42.dp).statusBarsPadding())
        }

    }
}

/**
 * Lays out three rows in order: nickname and chat count, then tags, then author. The whole column
 * shimmers with the same settings as the profile section.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RoleInfoCardHeadContent(
    state: RoleInfoCardState,
    onProfileClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .padding(horizontal = 14.dp)
            .shimmer(
                isLoading = state.isLoading,
                config = ShimmerConfig(
                    contentColor = Color(0x0AFFFFFF),
                    highlightColor = Color(0x0FFFFFFF),
                    intensity = 0.05f, dropOff = .1f, tilt = 0f, duration = 1500f, delay = 150f
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 第一排
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight(1f, fill = false), a long nickname shrinks to leave room for the chat
            // count. A short one keeps its natural width, so SpaceBetween pushes the count to the
            // right edge.
            Row(
                modifier = Modifier.weight(1f, fill = false),
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    text = state.nickname,
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 28.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = AppFonts.fontFamily,
                        shadow = Shadow(
                            color = Color(0xFF000000),
                            offset = Offset(0f, 1f),
                            blurRadius = 3f
                        ),
                        lineHeight = 40.sp
                    ),
                )

                // Shown only for private roles. The 3dp bottom padding lifts the smaller label
                // inside a row that aligns its children to the bottom.
                if (state.isPrivate) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "(私密)",
                        style = TextStyle(
                            color = AppColors.privateTextColor(),
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        ),
                        modifier = Modifier.padding(bottom = 3.dp)
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = AppResources.ic_role_info_card_chat_count),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(4.dp))
                // state.chatCount goes through formatCount before display, with false passed as
                // its second argument.
                Text(
                    text = formatCount(state.chatCount, false),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 18.sp,
                        fontWeight = FontWeight(500),
                        shadow = Shadow(
                            color = Color(0x80000000),
                            offset = Offset(x = 0.0f, y = 0.5f),
                            blurRadius = 1f
                        ),
                        lineHeight = 25.sp
                    )
                )
                Spacer(Modifier.width(2.dp))
            }
        }

        // 第二排 tags
        Spacer(Modifier.height(8.dp))
        // Wraps tags onto new lines with 4dp gaps both across and down. An empty tag list leaves
        // an empty FlowRow, but the 8dp spacer above it remains.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            state.tags.forEach { tag ->
                Text(
                    text = tag,
                    style = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 10.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 14.sp
                    ),
                    modifier = Modifier
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xE6ADF1FF), Color(0xE6D1BFFF))),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                )
            }
        }

        // 第三排 作者
        Spacer(Modifier.height(16.dp))
        // The avatar and the author name are separate tap targets with no ripple. Each remembers
        // its own interaction source, and both call onProfileClick.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("作者：", style = TextStyle(color = Color(0xFFBDBDBD), fontSize = 14.sp))
            RoundAvatar(
                source = AvatarSource.Network(state.authorAvatar),
                modifier = Modifier
                    .size(30.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onProfileClick() }
                    )
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = state.author,
                style = TextStyle(
                    color = Color(0xFFC8B9FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500)
                ),
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onProfileClick() }
                )
            )
        }
        // Bottom gap of the head content. Because the parent aligns to the bottom, this gap is the
        // space between the author row and the edge of the first list item.
        Spacer(Modifier.height(12.dp))
    }
}
