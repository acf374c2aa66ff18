/*
 * Builds the agent grid that sits inside a lazy list. mineAgentListItems adds a title item and a
 * spacer. It then adds exactly one of four states: error, first-load spinner, empty message or the
 * grid. A footer spinner and an invisible load-more trigger may follow. The grid splits agentList
 * into rows of three. AgentRow gives each card an equal share of the width. AgentCard draws the
 * image, badges, author overlay and description, and passes taps and long presses back through the
 * callbacks that mineAgentListItems received.
 */
package com.galnevex.dalravex.ui.main.mine

import app.chat.config.AppColors
import app.chat.config.AppFonts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.CharacterStatus
import com.galnevex.dalravex.data.model.MyCharacterInfo
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.main.discover.components.AuthorInfoRow

/**
 * One card. A tap always calls onAgentClick. A long press first vibrates, then chooses an action
 * from isOther and status. For example, if your own card has the REVIEWING status, a long press
 * shows a toast. For any other status, or on another user's card, it opens the menu.
 */
@Composable
fun AgentCard(
    character: MyCharacterInfo,
    isOther: Boolean = false,
    onTogglePin: (Long, Boolean) -> Unit = { _, _ -> },
    onShowMenu: (MyCharacterInfo) -> Unit = {},
    onShowToast: (String) -> Unit = {},
    onAgentClick: (MyCharacterInfo) -> Unit = {}
) {
    // ① 从 CompositionLocal 读取震动管理器
    val haptic = LocalHapticFeedback.current

    // The background has rounded corners, but the card itself is not clipped. The image Box below
    // clips its own top corners so the picture follows the same 10dp rounding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                color = AppColors.cardBackground(),
                shape = RoundedCornerShape(10.dp)
            )
            .combinedClickable(
                onLongClick = {
                    // ② 长按震动反馈
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                    if (isOther) {
                        // When viewing someone else's list, status is ignored, so the menu opens
                        // for any status.
                        onShowMenu.invoke(character)
                    } else if (character.status == CharacterStatus.REVIEWING.value) {
                        // The card is your own and still under review, so only the toast text is
                        // sent and the menu is not opened.
                        onShowToast.invoke("审核中")
                    } else {
                        // Covers your own cards in every status except REVIEWING.
                        onShowMenu.invoke(character)
                    }
                },
                onClick = {
                    onAgentClick.invoke(character)
                },
                onClickLabel = "查看智能体",
                onLongClickLabel = "显示菜单"
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            // 图片区域
            Box(modifier = Modifier.clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))) {
                // An empty imageUrl falls back to the avatar. imageUrl is read without a null
                // check, so the model must supply a non-null value.
                val imageUrl = if (character.imageUrl.isNotEmpty()) character.imageUrl else character.avatar
                // With an aspect ratio of 0.8, height is width divided by 0.8. For example, a card
                // 100dp wide gets an image 125dp tall. Crop scaling fills that box and trims any
                // overflow.
                CoilCacheAsyncImage(
                    imageUrl = imageUrl,
                    contentDescription = character.nickname,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.8f),
                    scale = ContentScale.Crop
                )

                // 左上角图标行
                Row(
                    modifier = Modifier.padding(6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The pin icon appears only when pinStatus is exactly 1. Any other value shows
                    // nothing.
                    if (character.pinStatus == 1) {
                        Image(
                            painter = painterResource(AppResources.ic_mine_pin),
                            contentDescription = "置顶"
                        )
                    }
                    // Only your own cards show a status badge. On another user's cards this row
                    // holds at most the pin icon.
                    if (!isOther) {
                        CharacterStatusIcon(character.status)
                    }
                }

                // 底部渐变黑色遮罩
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(50.dp)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color(0x01616161), Color(0xB3161616))
                            )
                        ),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // This sits at the bottom of a 50dp gradient, from nearly transparent to dark,
                    // so the white name and count stay readable over the image. chatCount is
                    // converted with toInt() and passed in as the comment count.
                    AuthorInfoRow(
                        authorName = character.nickname,
                        commentCount = character.chatCount.toInt(),
                        authorNameColor = Color.White,
                        commentCountColor = Color.White,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(6.dp),
                        fontFamily = AppFonts.fontFamily
                    )
                }
            }

            // 描述文本区域
            Text(
                text = character.openDescription,
                fontSize = 10.sp,
                lineHeight = 14.sp,
                color = Color(0xFFE2D7FF),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(6.dp),
                maxLines = 2
            )
        }
    }
}

/**
 * The list should hold at most three items. mineAgentListItems makes sure of this with chunked(3),
 * and the spacer count below assumes it.
 */
@Composable
private fun AgentRow(
    list: List<MyCharacterInfo>,
    isOther: Boolean = false,
    isLast: Boolean = false,
    onTogglePin: (Long, Boolean) -> Unit = { _, _ -> },
    onShowMenu: (MyCharacterInfo) -> Unit = {},
    onShowToast: (String) -> Unit = {},
    onAgentClick: (MyCharacterInfo) -> Unit = {}
) {
    // Every row except the last gets 8dp of bottom padding. This keeps an 8dp gap between rows
    // without adding space after the final row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = if (isLast) 0.dp else 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each card sits in a Box with weight 1, so the cards split the width left after the 8dp
        // gaps evenly.
        list.forEach { info ->
            Box(modifier = Modifier.weight(1f)) {
                AgentCard(
                    character = info,
                    isOther = isOther,
                    onTogglePin = onTogglePin,
                    onShowMenu = onShowMenu,
                    onShowToast = onShowToast,
                    onAgentClick = onAgentClick
                )
            }
        }
        // 补空位
        repeat(3 - list.size) {
            // This fills empty slots. For example, a last row with 2 cards gets one weighted
            // Spacer, so its cards keep the same width as cards in full rows. Without it, the two
            // cards would each stretch to half the row.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Matches the status against CharacterStatus values. A status that matches none of the four
 * branches draws no badge.
 */
@Composable
private fun CharacterStatusIcon(status: Int) {
    when (status) {
        // Draft and public use a bare icon. Reviewing and rejected use a labelled pill from
        // StatusLabel.
        CharacterStatus.DRAFT.value -> {
            Image(
                painter = painterResource(AppResources.ic_mine_draft),
                contentDescription = "草稿"
            )
        }
        CharacterStatus.REVIEWING.value -> {
            StatusLabel(
                iconRes = AppResources.ic_mine_reviewing,
                label = "审核中"
            )
        }
        CharacterStatus.AUDIT_REJECT.value -> {
            StatusLabel(
                iconRes = AppResources.ic_mine_reject,
                label = "审核未通过"
            )
        }
        CharacterStatus.PUBLIC.value -> {
            Image(
                painter = painterResource(AppResources.ic_mine_recommond),
                contentDescription = "推荐"
            )
        }
    }
}

/**
 * Draws a small pill: a semi-transparent black background with an 11dp icon and one line of 8sp
 * text. The icon has no content description because the label text sits next to it.
 */
@Composable
private fun StatusLabel(iconRes: Int, label: String) {
    Box(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(11.dp)
            )
            Text(
                text = label,
                fontSize = 8.sp,
                lineHeight = 8.sp,
                color = Color.White,
                maxLines = 1
            )
        }
    }
}

/**
 * This is an extension on LazyListScope, so it is called inside a LazyColumn or LazyRow content
 * block and adds items to it. The fixed keys used here, such as agent_title and agent_error, must
 * not clash with keys of other items in the same list.
 */
fun LazyListScope.mineAgentListItems(
    agentList: List<MyCharacterInfo>,
    totalCount: Int = 0,
    isLoading: Boolean = false,
    isLoadingMore: Boolean = false,
    errorMessage: String? = null,
    hasMore: Boolean = false,
    onRetry: () -> Unit = {},
    onLoadMore: () -> Unit = {},
    onTogglePin: (Long, Boolean) -> Unit = { _, _ -> },
    onShowMenu: (MyCharacterInfo) -> Unit = {},
    onShowToast: (String) -> Unit = {},
    onAgentClick: (MyCharacterInfo) -> Unit = {},
    isOther: Boolean = false
) {
    // "我的智能体(n)" 标题 + 指示器
    item(key = "agent_title") {
        Box(
            modifier = Modifier.padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The count shown is totalCount from the caller, not agentList.size. It can be
                // larger than the number of loaded items. The title prefix switches on isOther.
                Text(
                    text = "${if (isOther) "Ta的角色(" else "我的智能体("}${totalCount}${")"}",
                    fontSize = 16.sp,
                    color = AppColors.titleText(),
                    fontFamily = AppFonts.fontFamily
                )
                Image(
                    painter = painterResource(AppResources.ic_mine_indicator),
                    contentDescription = "指示器"
                )
            }
        }
    }

    // This spacer has no key, so the list tracks it by position.
    item { Spacer(modifier = Modifier.height(16.dp)) }

    when {
        // The branches are checked in order. An error takes priority even when agentList already
        // holds items, so an error after a later page replaces the whole grid with the retry view.
        errorMessage != null -> {
            item(key = "agent_error") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "加载失败",
                            fontSize = 16.sp,
                            color = Color.White,
                            fontFamily = AppFonts.fontFamily
                        )
                        Text(
                            text = errorMessage,
                            fontSize = 14.sp,
                            color = Color(0xFFB0B0B0),
                            textAlign = TextAlign.Center
                        )
                        Button(
                            onClick = onRetry,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF8A7BD9)
                            )
                        ) {
                            Text("重试", color = Color.White)
                        }
                    }
                }
            }
        }

        // The centred spinner appears only when there is nothing to show yet. If loading starts
        // while items are already present, this branch is skipped and the grid stays on screen.
        isLoading && agentList.isEmpty() -> {
            item(key = "agent_loading") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Color(0xFF6BA8E9), modifier = Modifier.size(32.dp))
                }
            }
        }

        // Reached only when there is no error and no loading, and the list is empty.
        agentList.isEmpty() -> {
            item(key = "agent_empty") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "暂无数据",
                            fontSize = 16.sp,
                            color = Color.White,
                            fontFamily = AppFonts.fontFamily
                        )
                        Text(
                            text = "您还没有创建智能体，快去发现更多有趣的好友吧",
                            fontSize = 14.sp,
                            color = Color(0xFF80A0B0),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        else -> {
            // 分行渲染，每行最多3个
            val rows = agentList.chunked(3)
            // Example: 7 agents split into rows of 3, 3 and 1. Each row key joins its
            // characterIds, such as agent_row_5-9-12. An insert or removal that shifts items
            // between rows changes the keys of every row after it.
            items(
                count = rows.size,
                key = { idx -> "agent_row_${rows[idx].joinToString("-") { it.characterId.toString() }}" }
            ) { rowIndex ->
                Box(modifier = Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
                    // isLast is true only for the final row index, which drops that row's bottom
                    // padding.
                    AgentRow(
                        list = rows[rowIndex],
                        isOther = isOther,
                        isLast = rowIndex == rows.size - 1,
                        onTogglePin = onTogglePin,
                        onShowMenu = onShowMenu,
                        onShowToast = onShowToast,
                        onAgentClick = onAgentClick
                    )
                }
            }
        }
    }

    // 加载更多指示器
    if (isLoadingMore && agentList.isNotEmpty()) {
        // The footer spinner appears only when items already exist. During the first load, the
        // centred spinner in the branch above is shown instead.
        item(key = "load_more_indicator") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF6BA8E9), modifier = Modifier.size(24.dp))
            }
        }
    }

    // 加载更多触发器
    if (hasMore && agentList.isNotEmpty() && !isLoadingMore && agentList.size >= 6) {
        // The trigger is shown only when more pages exist, nothing is loading and at least 6 items
        // are loaded. Its key includes the list size, so each new page creates a fresh item and a
        // fresh effect. Example: at 12 items the key is load_more_trigger_12. Once a page loads
        // and the list holds 24 items, a new trigger item with key load_more_trigger_24 replaces
        // it. While isLoadingMore is true, the trigger is left out, so onLoadMore is not requested
        // again.
        item(key = "load_more_trigger_${agentList.size}") {
            // The effect starts when the lazy list composes this item, which happens once it
            // scrolls near the end of the list. It restarts if agentList.size changes while the
            // item stays composed.
            LaunchedEffect(agentList.size) {
                // This repeats the outer 6-item threshold inside the effect before requesting the
                // next page.
                if (agentList.size >= 6) {
                    onLoadMore()
                }
            }
            // The 1dp Box gives the trigger item a real size, so the list lays it out after the
            // last row and composes it there.
            Box(modifier = Modifier.fillMaxWidth().height(1.dp))
        }
    }
}
