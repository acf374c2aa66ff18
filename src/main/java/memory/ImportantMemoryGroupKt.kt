/*
 * Renders a collapsible "important memories" section in Compose. A debounced header row reports
 * taps through onExpandClicked, and AnimatedVisibility then shows either each memory card or an
 * empty-state hint. The caller owns the expanded flag and the list, so the section redraws only
 * when the caller passes new values. Each card keeps one piece of local state, whether its popup
 * menu is open. The menu's three entries pass that card's Memory to the edit, delete or
 * cancel-important callback.
 */
package memory

import app.chat.config.AppColors
import app.chat.config.AppFonts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.ui.components.CustomPopupMenu
import com.galnevex.dalravex.ui.components.PopupMenuItem
import com.galnevex.dalravex.ui.components.ScalableImage
import com.galnevex.dalravex.utils.DateFormatUtils
import com.galnevex.dalravex.utils.debouncedClick

/**
 * 重要记忆 Section
 *
 * - 有数据时展示列表，空态展示引导文案
 * - 标题处有 icon，点击回调 onExpandClicked；expanded 控制是否展示列表
 * - 展开/折叠状态由调用方控制，集合由外部传入
 */
@Composable
fun ImportantMemoryGroup(
    expanded: Boolean,
    memoryList: List<Memory>,
    limit: Int = 3,
    onExpandClicked: () -> Unit,
    onEditClicked: (Memory) -> Unit,
    onDeleteClicked: (Memory) -> Unit,
    onCancelImportantClicked: (Memory) -> Unit
) {


    // 重要记忆卡片容器
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // group title container
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
                .debouncedClick(500L) {
                    // Taps are debounced at 500 ms so a double tap does not toggle twice. The
                    // section never flips expanded itself, so nothing opens or closes unless the
                    // caller changes the expanded argument.
                    onExpandClicked()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // icon_decoration
            Image(
                painter = painterResource(AppResources.ic_memory_manage_group_decor),
                contentDescription = null,
                modifier = Modifier
                    .size(width = 21.dp, height = 16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            // title
            Text(
                text = if (memoryList.isEmpty()) {
                    "重要记忆"
                } else {
                    "重要记忆（${memoryList.size}/$limit）"
                },
                style = TextStyle(
                    color = Color(0xFF6A4893),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.fontFamily,
                    lineHeight = 20.sp
                )
            )
            // The weighted spacer takes all leftover width and pins the fold/expand icon to the
            // row's end, whatever the title length.
            Spacer(modifier = Modifier.weight(1f))
            // 展开/折叠按钮
            Image(
                painter = painterResource(
                    if (expanded) AppResources.ic_memory_manage_fold else AppResources.ic_memory_manage_expand
                ),
                contentDescription = if (expanded) "收起" else "展开",
                modifier = Modifier.size(16.dp)
            )
        }

        // 展开时展示列表，折叠时完全隐藏列表
        AnimatedVisibility(
            visible = expanded
        ) {
            // show list
            if (memoryList.isNotEmpty()) {
                // The title shows the count against limit only when the list is non-empty, e.g.
                // two memories with the default limit give "重要记忆（2/3）". An empty list shows the
                // bare title and the hint below.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The limit only feeds the title text. This loop draws every entry in
                    // memoryList in order, with 8 dp between cards.
                    memoryList.forEach { memory ->
                        ImportantMemoryItem(
                            memory,
                            onEditClicked,
                            onDeleteClicked,
                            onCancelImportantClicked
                        )
                    }
                }
            } else {
                // show empty
                ImportantEmptyItem("可在每日记忆中标记重要记忆～")
            }
        }
    }
}

/**
 * Draws one memory card: a stretched background image behind a column holding a star, an optional
 * date, a menu icon and the content. The card's popup menu overlays the card inside the same Box.
 */
@Composable
private fun ImportantMemoryItem(
    memory: Memory,
    onEditClicked: (Memory) -> Unit,
    onDeleteClicked: (Memory) -> Unit,
    onCancelImportantClicked: (Memory) -> Unit
) {
    // Density is read here, during composition, so the popup's dp offsets further down can be
    // turned into whole pixels.
    val density = LocalDensity.current
    // Remembered per card instance, so each card opens and closes its own menu. The more icon sets
    // it to true and the menu's dismiss request sets it back to false.
    val menuVisible = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // matchParentSize sizes the background to the Box after the text column is measured, so
        // the image follows the content height and does not set it. The stretchRect gives the
        // bitmap area, in pixels, that ScalableImage stretches to fill that size.
        ScalableImage(
            bitmap = ImageBitmap.imageResource(AppResources.bg_memory_manage_item_important),
            stretchRect = Rect(left = 522f, top = 188f, right = 524f, bottom = 190f),
            modifier = Modifier.matchParentSize()
        )

        Column(
            modifier = Modifier
                .padding(start = 15.dp, end = 15.dp, top = 13.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(AppResources.ic_memory_manage_star_selected),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(modifier = Modifier.width(9.dp))

                // The date row entry appears only for memories whose isOptimized flag is false.
                // Otherwise the star sits directly next to the spacer and menu icon.
                if (!memory.isOptimized) {
                    Text(
                        text = DateFormatUtils.format(memory.memoryTime),
                        style = TextStyle(
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            lineHeight = 17.sp
                        )
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                // The weighted spacer before this icon keeps it at the right edge. The same 500 ms
                // debounce keeps a quick double tap from opening the menu twice.
                Image(
                    painter = painterResource(AppResources.ic_memory_manage_more),
                    contentDescription = "菜单",
                    modifier = Modifier.size(16.dp)
                        .debouncedClick(500L) { menuVisible.value = true }
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // No maxLines is set, so long content wraps onto as many lines as it needs and the
            // card and its background grow with it.
            Text(
                text = memory.content,
                style = TextStyle(
                    color = AppColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 17.sp
                )
            )
        }

        // The pixel values are truncated to Int for IntOffset. For example, at density 2.0, 3 dp
        // becomes 6 px and 28 dp becomes 56 px.
        val offsetPx = with(density) { 3.dp.toPx() }
        val offsetPy = with(density) { 28.dp.toPx() }

        // The menu is anchored to the card's top end and shifted by the offsets above. Each item's
        // action captures this card's memory, so the callbacks always get the Memory whose menu
        // was opened.
        CustomPopupMenu(
            show = menuVisible.value,
            onDismissRequest = {
                menuVisible.value = false
            },
            menuItems = listOf(
                PopupMenuItem("编辑") { onEditClicked(memory) },
                PopupMenuItem("删除") { onDeleteClicked(memory) },
                PopupMenuItem("取消重要记忆") { onCancelImportantClicked(memory) }
            ),
            alignment = Alignment.TopEnd,
            offset = IntOffset(offsetPx.toInt(), offsetPy.toInt())
        )
    }
}

/**
 * Public empty-state box, filled with a semi-transparent vertical gradient in a rounded 8 dp shape
 * and padded 14 dp on every side. It shows whatever hint string the caller passes.
 */
@Composable
fun ImportantEmptyItem(content: String) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0xB3E6F2FF),
                        Color(0xB3D7E9FF)
                    )
                ),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(14.dp),
    ) {
        // The text is centered inside the full-width box, so short hints sit in the middle instead
        // of at the start.
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = content,
            style = TextStyle(
                color = AppColors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp
            )
        )
    }
}
