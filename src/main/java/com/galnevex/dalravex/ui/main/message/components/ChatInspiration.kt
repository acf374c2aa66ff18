/*
 * Renders a panel of tappable suggestion strings for the chat screen, showing a loading, error or
 * list state chosen from the caller's flags. ChatInspiration picks the state and lays out the
 * list, while ChatInspirationItem draws each card and reports taps through lambdas bound to that
 * card's own string. The error flag takes priority: when hasError is true, neither the list nor
 * the placeholders are drawn.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.shape.RoundedCornerShape

import app.shimmer.ShimmerConfig
import app.shimmer.shimmer

import emptystate.ErrorStateComponent

import app.chat.config.AppColors

import com.galnevex.dalravex.R
import com.galnevex.dalravex.utils.DelegatingInvoker

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 灵感列表
 * 加载中且列表为空时显示三个加载态占位项
 *
 * @param inspirationList 灵感列表
 * @param isLoading 是否正在加载
 * @param onItemEditClicked 灵感编辑事件
 * @param onItemSelected 灵感选中事件
 * @param onRetryClicked 错误狀態下重试事件
 * @param hasError 为 true 时显示错误状态
 */
@Composable
fun ChatInspiration(
    inspirationList: List<String>,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    isLoading: Boolean = false,
    hasError: Boolean = false,
    onItemEditClicked: (String) -> Unit,
    onItemSelected: (String) -> Unit,
    onRetryClicked: () -> Unit
) {
    // When loading with nothing to show yet, three placeholder entries fill the list so three
    // shimmering cards appear. If loading and the list already has entries, those entries are used
    // instead, but they are still drawn as loading cards because every item receives the same
    // isLoading flag.
    val loadingList = if (isLoading && inspirationList.isEmpty()) {
        mutableListOf("", "", "")
    } else inspirationList
    // The spacing between all list items, including the two empty spacer items at the top and
    // bottom of the list.
    val spacing = 8.dp
    Column(
        modifier = modifier
            .background(backgroundColor)
            .padding(horizontal = 14.dp)
    ) {
        // A 0.5dp top divider whose gradient is transparent at both edges and a faint white from
        // 10% to 90% of the width, so the line fades out toward the sides.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(
                    brush = Brush.horizontalGradient(
                        0f to Color(0x00FFFFFF),
                        0.1f to Color(0x1AFFFFFF),
                        0.9f to Color(0x1AFFFFFF),
                        1f to Color(0x00FFFFFF)
                    )
                )
        )
        // The error state replaces the list entirely, and the inspiration list is ignored in this
        // branch.
        if (hasError) {
            ErrorStateComponent(
                message = "",
                buttonText = stringResource(R.string.chat_inspiration_error_hint),
                onRetry = { onRetryClicked() }
            )
        } else {
            // The navigation bar insets pad the list so the last card is not hidden behind the
            // system bar.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.navigationBars),
                verticalArrangement = Arrangement.spacedBy(spacing)
            ) {
                // With spacedBy, this zero-size item produces an 8dp gap above the first card; the
                // matching item at the end gives 8dp below the last card.
                item { Spacer(modifier = Modifier) }
                // Each entry becomes its own item, so duplicate strings produce separate cards,
                // and both callbacks receive the entry's string rather than its index.
                loadingList.forEach { inspiration ->
                    item {
                        ChatInspirationItem(
                            inspirationItem = inspiration,
                            isLoading = isLoading,
                            onItemEditClicked = { onItemEditClicked(inspiration) },
                            onItemClicked = { onItemSelected(inspiration) }
                        )
                    }
                }
                item { Spacer(modifier = Modifier) }
            }
        }
    }
}

/**
 * @param inspirationItem 每项灵感
 * @param isLoading 是否正在加载
 * @param onItemEditClicked 灵感编辑事件
 * @param onItemClicked 灵感选中事件
 */
@Composable
private fun ChatInspirationItem(
    inspirationItem: String,
    isLoading: Boolean,
    onItemEditClicked: () -> Unit,
    onItemClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The rounded dark background is drawn before the 10dp padding, so the padding sits inside the
    // card, and the shimmer and click handler after it apply to the inner area. The height is
    // IntrinsicSize.Min so the divider, which fills the max height, stretches to match the tallest
    // child. Taps show no ripple because indication is null.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(
                color = Color(0x4D000000),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(10.dp)
            .shimmer(
                isLoading = isLoading,
                config = ShimmerConfig(
                    contentColor = Color(0x0AFFFFFF),
                    highlightColor = Color(0x0FFFFFFF),
                    intensity = 0.05f,
                    dropOff = 0.1f,
                    tilt = 0f,
                    duration = 1500f,
                    delay = 150f
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = DelegatingInvoker { onItemClicked() }
            ),
        verticalAlignment = Alignment.Top
    ) {
        // 加载态
        if (isLoading) {
            // The placeholder bar is 30dp tall with 7dp vertical and 6dp horizontal padding
            // applied before the white background. The visible bar is therefore 16dp tall and 12dp
            // narrower than the row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .padding(
                        horizontal = 6.dp,
                        vertical = 7.dp
                    )
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(4.dp)
                    )
            )
        } else {
            // This column is top-aligned, so with multi-line text the edit icon stays at the top
            // of the card while the text is centered vertically.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                Spacer(modifier = Modifier.height(3.dp))

                // 编辑图标
                val editIcon = painterResource(R.drawable.ic_chat_inspiration_edit)
                // The icon is sized 27dp and then padded 4dp, leaving a 19dp image inside a 27dp
                // tap target. Its clickable sits inside the card's clickable, so a tap here
                // reports an edit rather than a selection.
                Image(
                    painter = editIcon,
                    contentDescription = stringResource(R.string.chat_inspiration_edit),
                    modifier = Modifier
                        .size(27.dp)
                        .padding(4.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = DelegatingInvoker { onItemEditClicked() }
                        )
                )
            }

            // 分割线
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 11.dp)
                    .width(0.5.dp)
                    .fillMaxHeight()
                    .background(
                        color = Color(0x33FFFFFF)
                    )
                    .padding(vertical = 2.dp)
            )

            // 灵感文案
            Text(
                text = inspirationItem,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                style = TextStyle(
                    color = AppColors.getPrimaryTextColor(),
                    fontSize = 12.sp
                )
            )
            // This spacer keeps the text 2dp away from the card's right-hand inner padding.
            Spacer(modifier = Modifier.width(2.dp))
        }
    }
}

// region - 预览 -
@Preview
@Composable
fun PreviewInspiration() {
    // A preview of the normal list state, using three sample entries.
    ChatInspiration(
        backgroundColor = Color(0xFF0F1D25),
        inspirationList = listOf(
            "听到「生意」二字，眼底划过一丝冷漠。",
            "听到「生意」二字，眼底划过一丝玩味，手上的力度并未放松，声音冰冷刺骨，“什么生意非得你亲自去谈？嗯？”",
            "看着你那双清澈的眸子，心中升起一股莫名的烦躁感，手上的力道加重了几分，压迫感十足地质问道，“不能透露？我是你什么人？”"
        ),
        onItemEditClicked = {},
        onItemSelected = {},
        onRetryClicked = {}
    )
}

@Preview
@Composable
fun PreviewInspirationError() {
    // A preview with hasError set; the supplied list is passed in but not drawn, because the error
    // state takes its place.
    ChatInspiration(
        backgroundColor = Color(0xFF0F1D25),
        hasError = true,
        inspirationList = listOf(
            "听到「生意」二字，眼底划过一丝冷漠。冷着脸朝你走来，一把揪住你的头发把你拽到面前，“那么忙，又要出门？”",
            "听到「生意」二字，眼底划过一丝玩味，手上的力度并未放松，声音冰冷刺骨，“什么生意非得你亲自去谈？嗯？”",
            "看着你那双清澈的眸子，心中升起一股莫名的烦躁感，手上的力道加重了几分，压迫感十足地质问道，“不能透露？我是你什么人？”"
        ),
        onItemEditClicked = {},
        onItemSelected = {},
        onRetryClicked = {}
    )
}
// endregion - 预览 -
