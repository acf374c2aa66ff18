/*
 * Jetpack Compose building blocks for a memory screen: a tinted hint card, an empty state with a
 * button that leads to chat, a per-day group with merge controls, a single memory card with an
 * action menu, and a section title with a counter. NormalMemoryGroup draws the day header and then
 * either a loading placeholder or one NormalMemoryItem per memory, passing its edit, delete and
 * important callbacks down unchanged. None of these functions change data themselves. Each user
 * action is sent upward through a lambda, and the only local state is each memory card's
 * popup-open flag.
 */
package memory

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.R
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup
import com.galnevex.dalravex.ui.components.CircleLoading
import com.galnevex.dalravex.ui.components.CustomPopupMenu
import com.galnevex.dalravex.ui.components.PopupMenuItem
import com.galnevex.dalravex.utils.DateFormatUtils
import com.galnevex.dalravex.utils.debouncedClick
import app.chat.config.AppColors
import app.chat.config.AppFonts

/**
 * Renders the given text inside a full-width rounded card with a translucent tint and 14dp inner
 * padding; the text wraps freely with no line limit.
 */
@Composable
fun MemoryHintItem(content: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0x80ECF5FF), shape = RoundedCornerShape(10.dp))
            .padding(14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = content,
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 17.sp,
                fontWeight = FontWeight.Medium,
                color = AppColors.textPrimary
            )
        )
    }
}

/**
 * Empty-state layout whose only interaction is the outlined button, which calls onGoToChatClicked;
 * the caller's modifier is applied to the outer Column before fillMaxWidth.
 */
@Composable
fun NormalEmptyItem(
    modifier: Modifier = Modifier,
    onGoToChatClicked: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 170dp top gap pushes the message down from the top of the parent rather than
        // centering it vertically.
        Spacer(modifier = Modifier.height(170.dp))

        Text(
            text = "与角色对话可自动形成记忆哦～",
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 17.sp,
                color = AppColors.textPrimary
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Pill button: the 1.5dp border uses the primary color at half alpha, and the same 22dp
        // corner radius is repeated for the background and the border so their outlines match.
        Box(
            modifier = Modifier
                .background(AppColors.background, shape = RoundedCornerShape(22.dp))
                .border(
                    width = 1.5.dp,
                    color = AppColors.primary.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(22.dp)
                )
                .padding(horizontal = 30.dp, vertical = 8.dp)
                .debouncedClick {
                    onGoToChatClicked()
                },
            contentAlignment = Alignment.TopStart

        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "去聊天",
                style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppColors.primary
                )
            )
        }
    }
}

/**
 * Renders one MemoryGroup. The header and the body both branch on memoryGroup.merging, and the
 * header also checks merged, so a group shows one of three states: merging (empty header slot plus
 * placeholder body), merged (detail link plus memory list) or neither (merge button plus memory
 * list).
 */
@Composable
fun NormalMemoryGroup(
    memoryGroup: MemoryGroup,
    onMergeClicked: (MemoryGroup) -> Unit,
    onDetailClicked: (MemoryGroup) -> Unit,
    onEditClicked: (Memory) -> Unit,
    onDeleteClicked: (Memory) -> Unit,
    onImportantClicked: (Memory) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 日期标题
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // memoryGroup.time is shown exactly as provided, with no formatting applied here.
            Text(
                text = memoryGroup.time,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                    color = AppColors.time
                )
            )

            // The weighted spacer takes up the leftover width so the status control sits at the
            // right edge of the header.
            Spacer(modifier = Modifier.weight(1f))

            if (memoryGroup.merging) {

            } else {
                // In the merged state the label and arrow form one tappable Row, so tapping either
                // of them calls onDetailClicked with the whole group.
                if (memoryGroup.merged) {
                    Row(
                        modifier = Modifier.debouncedClick {
                            onDetailClicked(memoryGroup)
                        },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        Text(
                            text = "已优化",
                            style = TextStyle(
                                fontSize = 12.sp,
                                lineHeight = 17.sp,
                                color = Color(0xFF666666)
                            )
                        )

                        Image(
                            painter = painterResource(R.drawable.ic_memory_manage_right_arrow),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                } else {
                    // 优化按钮
                    Text(
                        modifier = Modifier
                            .border(1.dp, Color(0x808355E0), RoundedCornerShape(12.dp))
                            .padding(horizontal = 9.dp, vertical = 3.dp)
                            .debouncedClick {
                                // Sends the whole group rather than single memories, so the caller
                                // decides which memories to merge and when to set the merging flag
                                // that replaces this button.
                                onMergeClicked(memoryGroup)
                            },
                        text = "合并优化",
                        style = TextStyle(
                            fontSize = 11.sp,
                            lineHeight = 16.sp,
                            fontWeight = FontWeight.Medium,
                            color = Color(0xFF8355E0)
                        )
                    )
                }
            }
        }

        // While merging, the memory list is not drawn at all; a fixed 105dp box with a spinner and
        // status text takes its place.
        if (memoryGroup.merging) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(105.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // matchParentSize makes this background layer copy the Box's size without
                // affecting it, so the 105dp height alone decides the placeholder's size.
                Spacer(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            color = Color(0xCCECE5FF),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = Color(0xCC9EC2EF),
                            shape = RoundedCornerShape(10.dp)
                        )
                )


                Row(
                    modifier = Modifier
                        .align(alignment = Alignment.Center),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircleLoading(
                        modifier = Modifier
                            .size(22.dp)
                    )

                    Spacer(modifier = Modifier.width(7.dp))

                    Text(
                        text = "正在汇总记忆...",
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 17.sp,
                            color = Color(0xFF8355E0)
                        )
                    )
                }
            }
        } else {
            // 记忆列表
            memoryGroup.memories.forEach { memory ->
                NormalMemoryItem(
                    memory = memory,
                    onEditClicked = onEditClicked,
                    onDeleteClicked = onDeleteClicked,
                    onImportantClicked = onImportantClicked
                )
            }
        }
    }
}

/**
 * Card for one memory. A star and a time may appear before the menu icon, and the content text
 * follows below. The icon opens a popup whose three entries each pass this memory to the matching
 * callback.
 */
@Composable
fun NormalMemoryItem(
    memory: Memory,
    onEditClicked: (Memory) -> Unit,
    onDeleteClicked: (Memory) -> Unit,
    onImportantClicked: (Memory) -> Unit,
    modifier: Modifier = Modifier
) {
    // 弹出菜单相关状态
    val density = LocalDensity.current
    // Popup visibility belongs to this card instance. Inside NormalMemoryGroup's forEach there is
    // no key, so Compose ties this remembered flag to the card's position in the list rather than
    // to a particular memory.
    var showPopupMenu by remember { mutableStateOf(false) }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize lets this gradient-and-border layer stretch to whatever height the
        // Column below measures, so long content grows the card and the background follows it.
        Spacer(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0xCCF7FBFF),
                            Color(0xCCECF5FF)
                        )
                    ),
                    shape = RoundedCornerShape(10.dp)
                )
                .border(
                    width = 1.dp,
                    color = Color(0xCC9EC2EF),
                    shape = RoundedCornerShape(10.dp)
                )
        )

        Column(
            modifier = Modifier
                .padding(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 15.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 8dp gap is only added together with the star, so non-important memories
                // start flush with the padding.
                if (memory.isImportant) {
                    Image(
                        painter = painterResource(R.drawable.ic_memory_manage_star_selected),
                        contentDescription = "重要记忆",
                        modifier = Modifier.size(16.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                }

                // Optimized memories hide their time. For others, memory.memoryTime is formatted
                // with the 24-hour pattern HH:mm, for example 09:05.
                if (!memory.isOptimized) {
                    Text(
                        text = DateFormatUtils.format(memory.memoryTime, "HH:mm"),
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 17.sp,
                            color = AppColors.secondary
                        )
                    )
                }

                // Pushes the menu icon to the right edge no matter which of the star and time are
                // present.
                Spacer(modifier = Modifier.weight(1f))

                Image(
                    painter = painterResource(R.drawable.ic_memory_manage_more),
                    contentDescription = "菜单",
                    modifier = Modifier
                        .size(16.dp)
                        .debouncedClick {
                            // Only opens the menu. In this code the flag is cleared only in
                            // onDismissRequest below, not by the item handlers.
                            showPopupMenu = true
                        }
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = memory.content,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                    fontWeight = FontWeight.Medium,
                    color = AppColors.textPrimary
                )
            )
        }

        // 在图标位置显示弹出菜单
        // 计算偏移量
        val offsetXPx = with(density) { 3.dp.toPx() }.toInt()
        // dp values are turned into pixels with the current density and truncated by toInt. At
        // density 2.75, 3dp gives 8.25 and becomes 8px, and 28dp becomes exactly 77px. The 28dp
        // roughly equals the 12dp top padding plus the 16dp icon, so with TopEnd alignment the
        // menu opens near the bottom of the icon.
        val offsetYPx = with(density) { 28.dp.toPx() }.toInt()

        // The third entry's label depends on memory.isImportant, but its click always calls
        // onImportantClicked with the same memory. The caller decides what the toggle does.
        CustomPopupMenu(
            show = showPopupMenu,
            onDismissRequest = {
                showPopupMenu = false
            },
            menuItems = listOf(
                PopupMenuItem(
                    text = "编辑",
                    onClick = {
                        onEditClicked(memory)
                    }
                ),
                PopupMenuItem(
                    text = "删除",
                    onClick = {
                        onDeleteClicked(memory)
                    }
                ),
                PopupMenuItem(
                    text = if (memory.isImportant) "取消重要记忆" else "标记重要记忆",
                    onClick = {
                        onImportantClicked(memory)
                    }
                )
            ),
            alignment = Alignment.TopEnd,
            offset = IntOffset(
                x = offsetXPx,
                y = offsetYPx
            )
        )
    }
}

/**
 * Section header: a decorative image, then a title that gets a counter only when total is
 * positive.
 */
@Composable
fun NormalMemoryTitle(total: Int, currentPage: Int) {
    // The horizontal padding is applied before fillMaxWidth, so the row fills the width left after
    // the 14dp side insets. The second padding then adds only vertical space.
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp)
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_memory_manage_group_decor),
            contentDescription = null,
            modifier = Modifier.size(width = 21.dp, height = 16.dp)
        )

        Spacer(modifier = Modifier.width(4.dp))

        // The counter prints total first and currentPage second, so total = 5 and currentPage = 2
        // gives (5/2). A total of zero or less drops the parentheses completely.
        Text(
            text = if (total > 0) {
                "每日记忆（${total}/${currentPage}）"
            } else {
                "每日记忆"
            },
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 20.sp,
                fontFamily = AppFonts.fontFamily,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF6A4893)
            )
        )

        // Trailing weighted spacer keeps the image and title packed to the left of the full-width
        // row.
        Spacer(modifier = Modifier.weight(1f))
    }
}
