/*
 * Builds the rows of the discover list. The first is a banner carousel that repeats its pages so
 * it can scroll endlessly, advances itself every three seconds and shows dot indicators. The
 * second is a content card that stacks an image, a dark gradient, text and a border frame. The
 * last two are footer rows for loading more and for the end of the list. The carousel shares one
 * pager state between the auto-scroll loop and the dots, and both map the current virtual page
 * back to a real banner with a modulo.
 */
package com.galnevex.dalravex.ui.main.discover.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import app.chat.config.AppColors
import app.deeplink.DeepLinkRouter
import coil3.compose.AsyncImage
import com.galnevex.dalravex.R
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.components.ColoredSplitText
import com.galnevex.dalravex.ui.components.TagsRow
import com.galnevex.dalravex.utils.DelegatingInvoker
import com.galnevex.dalravex.utils.defaultGridItemSize
import kotlinx.coroutines.delay

/**
 * Tapping a banner with a link sends the link to onNavigateToExternalLink when it is given.
 * Otherwise the link goes to DeepLinkRouter through navController.
 */
@Composable
fun CarouselItem(
    item: DiscoverItem.BannerListItem,
    modifier: Modifier = Modifier,
    navController: NavController? = rememberNavController(),
    onNavigateToExternalLink: ((String) -> Unit)? = null,
) {
    Box(
        modifier = modifier.clip(RoundedCornerShape(10.dp)),
    ) {
        // Box is inline, so this return leaves CarouselItem and the clipped Box stays empty. It
        // also keeps the later modulo by bannerItems.size from dividing by zero.
        if (item.bannerItems.isEmpty()) return
        // Repeat the pages so the pager can scroll endlessly in both directions
        val repeatFactor = 1000
        // With 3 banners this gives 3000 virtual pages.
        val pageCount = item.bannerItems.size * repeatFactor
        // Starting at pageCount / 2 leaves room to swipe both ways. With 3 banners the start is
        // page 1500, and 1500 % 3 = 0, so the first banner shows first.
        val pagerState = rememberPagerState(pageCount = { pageCount }, initialPage = pageCount / 2)
        // Keyed on pagerState, so the loop runs once for that state and is cancelled when the
        // carousel leaves composition. The delay only starts after the previous animation ends, so
        // each step takes 3 s plus the scroll time.
        LaunchedEffect(pagerState) {
            while (true) {
                delay(3000)
                // The size is checked on each tick, so a single banner never scrolls but the loop
                // keeps waiting.
                if (item.bannerItems.size > 1) {
                    val nextPage = pagerState.currentPage + 1
                    pagerState.animateScrollToPage(nextPage)
                }
            }
        }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.aspectRatio(item.imageRatio),
        ) { page ->
            val pageItem = item.bannerItems[page % item.bannerItems.size]
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = DelegatingInvoker {
                            val link = pageItem.linkUrl
                            // A banner without a link ignores taps. The same happens when neither
                            // the callback nor navController is available.
                            if (link != null) {
                                if (onNavigateToExternalLink != null) {
                                    onNavigateToExternalLink(link)
                                } else if (navController != null) {
                                    DeepLinkRouter.navigateByUri(navController, link)
                                }
                            }
                        },
                    ),
            ) {
                AsyncImage(
                    model = pageItem.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // The dots are only drawn when there is more than one banner to switch between.
        if (item.bannerItems.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = 3.dp,
                        bottom = 8.dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                repeat(item.bannerItems.size) { index ->
                    val isSelected = index == (pagerState.currentPage % item.bannerItems.size)
                    // Only the alpha animates, between 0.3 and 0.8. Size and corner radius change
                    // at once.
                    val progress by
                        animateFloatAsState(
                            targetValue = if (isSelected) 0.8f else 0.3f,
                        )
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                            .size(if (isSelected) 6.dp else 4.dp)
                            .clip(
                                RoundedCornerShape(
                                    if (isSelected) {
                                        2.dp
                                    } else {
                                        1.dp
                                    },
                                ),
                            )
                            .background(Color.White.copy(alpha = progress)),
                    )
                }
            }
        }
    }
}

/**
 * Tapping anywhere on the card passes the whole item to onContentClick. Children are layered by
 * zIndex: the image at 0, the gradient at 1, the text column at 2 and the border frame at 3 on
 * top.
 */
@Composable
fun ImageWithTextItem(
    item: DiscoverItem.ContentItem,
    onContentClick: (DiscoverItem.ContentItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .defaultGridItemSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = DelegatingInvoker {
                    onContentClick(item)
                },
            )
            .clip(RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.BottomStart,
    ) {
        // Shows a solid blue-grey placeholder while the image loads. roleName serves as the
        // accessibility label.
        CoilCacheAsyncImage(
            imageUrl = item.imageUrl,
            modifier = Modifier.defaultGridItemSize(),
            scale = ContentScale.Crop,
            placeholder = ColorPainter(Color(0xFF86AAF5)),
            contentDescription = item.roleName,
        )
        // FillBounds stretches the border drawable to the card size whatever its aspect ratio.
        // zIndex 3 draws it over the text as well.
        AsyncImage(
            model = R.drawable.ic_recommend_border,
            contentDescription = null,
            modifier = Modifier
                .defaultGridItemSize()
                .zIndex(3f),
            contentScale = ContentScale.FillBounds,
        )
        // contentAlignment BottomStart places this 130 dp band at the bottom. It fades from fully
        // transparent to about 70% opaque dark so the text on top stays readable.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp)
                .clip(RoundedCornerShape(0.dp, 0.dp, 10.dp, 10.dp))
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0x00161616),
                            Color(0xB3161616),
                        ),
                        startY = 0f,          // 起始点
                        endY = Float.POSITIVE_INFINITY,
                    ))
                .zIndex(1f),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 14.dp)
                .zIndex(2f),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Without tags the row is left out entirely, so spacedBy adds no empty gap above the
            // text.
            if (item.tagList.isNotEmpty()) {
                TagsRow(
                    tags = item.tagList,
                    tagHeight = 16.dp,
                    textColor = AppColors.TagTextColor,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.height(16.dp),
                )
            }

            // roleName is drawn in light blue as a prefix, followed by desc in the default color.
            ColoredSplitText(
                prefix = item.roleName,
                content = item.desc,
                prefixColor = Color(0xFFA4DDFF),
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
            // The item's chatCount is shown in the count slot, passed as commentCount.
            AuthorInfoRow(
                authorName = item.authorName,
                commentCount = item.chatCount,
                authorNameColor = AppColors.AuthorInfoColor,
            )
        }
    }
}

/**
 * Footer row shown while the next page loads. It holds a fixed, centered message with 16 dp
 * padding.
 */
@Composable
fun LoadingMoreItem(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "正在加载更多...",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Footer row marking the end of the list. It has the same layout as LoadingMoreItem but a
 * different fixed message.
 */
@Composable
fun NoMoreDataItem(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "没有更多内容了",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
