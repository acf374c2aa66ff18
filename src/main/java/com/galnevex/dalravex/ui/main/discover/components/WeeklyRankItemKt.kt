/*
 * Renders one row of a weekly ranking list as a fixed-height, transparent, flat card that passes
 * its item to onClick through ClickWrapper when tapped. Ranks 1 to 3 switch the background image,
 * the cover frame color and the title color to the top variants; every other rank, including zero
 * or negative, gets the bottom variants. A background image is stacked under a row holding the
 * framed cover with an optional badge and a text column of title, tags, description and author
 * info. Data flows one way from the ContentItem, and the only remembered state is the interaction
 * source.
 */
package com.galnevex.dalravex.ui.main.discover.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.components.ScalableImage
import com.galnevex.dalravex.ui.components.TagsRow
import com.galnevex.dalravex.utils.ClickWrapper

/**
 * Rank is passed apart from the item and is used only to pick the styling and to build the badge's
 * content description.
 */
@Composable
fun WeeklyRankItem(
    rank: Int,
    item: DiscoverItem.ContentItem,
    onClick: (DiscoverItem.ContentItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the same source survives recomposition; together with indication = null below,
    // a tap shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Clickable comes before padding in the chain, so the tap area spans the full width, including
    // the 16dp side margins that the padding then adds around the content.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(130.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = ClickWrapper { onClick(item) })
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // For example, rank 3 gives true, while rank 4 or rank 0 gives false.
        val isTop = rank in 1..3
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // 背景
            val background = AppResources.bg_week_item_top.takeIf { isTop } ?: AppResources.bg_week_item_bottom
            // The background is the top image when isTop holds and the bottom image otherwise, and
            // it fills the whole card behind the row.
            ScalableImage(
                ImageBitmap.imageResource(background),
                Rect(300f, 50f, 800f, 340f),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 1.dp)
            )

            // 列表
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // The frame color follows the same isTop choice as the background.
                val _coverColor = if (isTop) AppColors.topBadgeColor()
                else AppColors.bottomBadgeColor()
                val _coverUrl = item.imageUrl
                val _coverDesc = item.roleName
                // Both children align BottomStart, so the 99dp color block shows as a 3dp strip to
                // the right of the 96dp cover; 128dp plus 1dp of padding above and below gives
                // 130dp, matching the card height.
                Box(
                    modifier = Modifier.padding(vertical = 1.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // 底部方形/色块（围绕封面边缘）
                    Box(
                        modifier = Modifier
                            .height(128.dp)
                            .width(99.dp)
                            .background(_coverColor, RoundedCornerShape(8.dp))
                    )
                    // Drawn after the color block so it sits on top of it; Crop fills the 96 by
                    // 128dp area, and the clip rounds its corners to the same 8dp radius as the
                    // block.
                    CoilCacheAsyncImage(
                        imageUrl = _coverUrl,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .width(96.dp)
                            .height(128.dp),
                        scale = ContentScale.Crop,
                        contentDescription = _coverDesc
                    )

                    // The badge appears only when rankTagUrl is not null; the 11dp bottom padding
                    // lifts it above the cover's lower left corner.
                    item.rankTagUrl?.let { badge ->
                        CoilCacheAsyncImage(
                            imageUrl = badge,
                            contentDescription = "TOP $rank",
                            modifier = Modifier.padding(bottom = 11.dp)
                        )
                    }
                }
                // 标题
                val _titleText = item.roleName
                // Top ranks use the top title color, and all others use white.
                val _titleColor = AppColors.topTitleColor().takeIf { isTop } ?: Color.White
                val _textStyle = TextStyle(color = _titleColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // weight(1f) gives this column whatever width the cover box leaves, and its
                // children are placed 8dp apart.
                Column(
                    modifier = Modifier
                        .weight(1f) // 填充剩余宽度
                        .padding(start = 12.dp, end = 16.dp, top = 14.dp, bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // 标题
                    Text(
                        text = _titleText,
                        style = _textStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // 标签
                    if (item.tagList.isNotEmpty()) {
                        // Skipped entirely for an empty tag list, so no empty row or extra 8dp gap
                        // appears.
                        TagsRow(
                            tags = item.tagList,
                            textColor = AppColors.tagTextColor(),
                            backgroundColor = AppColors.tagBackgroundColor(),
                            tagHeight = 16.dp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.height(16.dp)
                        )
                    }
                    // 简介
                    val desc = item.desc.orEmpty()
                    val descColor = AppColors.subtitleColor()
                    val descStyle = TextStyle(color = descColor, fontSize = 12.sp, lineHeight = 16.sp)
                    // A null description has already become an empty string. The fixed 32dp height
                    // holds two 16sp lines at default font scale, so the block keeps one height
                    // for an empty, one-line or two-line text.
                    Text(
                        text = desc,
                        modifier = Modifier.height(32.dp),
                        style = descStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // The item's chatCount is passed in as the comment count shown next to the
                    // comment icon.
                    AuthorInfoRow(
                        authorName = item.authorName,
                        commentCount = item.chatCount,
                        authorNameColor = AppColors.authorColor(),
                        commentIconResId = AppResources.ic_discover_comment_week
                    )
                }
            }
        }
    }
}
