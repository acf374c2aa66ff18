/*
 * Draws one session entry as a tappable card with a popup action menu, using Jetpack Compose. The
 * public SessionManageCard remembers an expanded flag and hands SessionCard a menu callback that
 * sets the flag. CustomPopupMenu then shows three items: pin or unpin, edit remark and delete.
 * Each item passes its click straight to the caller's callback. SessionCard stacks a header, a
 * trimmed content preview and a footer; the header holds the pin icon, the status badge, the
 * remark title and the menu button. Selection and pin state come only from parameters, so the menu
 * flag is the card's only state.
 */
package com.galnevex.dalravex.ui.sessionmanage.components

import app.chat.config.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.R
import com.galnevex.dalravex.data.model.SessionManageModel
import com.galnevex.dalravex.ui.components.CustomPopupMenu
import com.galnevex.dalravex.ui.components.PopupMenuItem
import com.galnevex.dalravex.utils.DateFormatUtils
import com.galnevex.dalravex.utils.noRippleClickable

/**
 * Card body without the popup. onMenuClick is its only link back to the menu state, and
 * SessionManageCard passes a lambda that sets expanded to true.
 */
@Composable
private fun SessionCard(
    model: SessionManageModel,
    isSelected: Boolean,
    isPinned: Boolean,
    onCardClick: () -> Unit,
    onMenuClick: () -> Unit,
    modifier: Modifier = Modifier // 外部传入的修饰符
) {
    // 垂直渐变背景
    val backgroundBrush = Brush.verticalGradient(
        colors = listOf(
            AppColors.gradientStart(),
            AppColors.gradientEnd()
        )
    )

    // 根据选择状态设置边框颜色
    val borderColor = if (isSelected) {
        Color(0xFF555BFF) // 选中时
    } else {
        Color(0xFF9EC2EF) // 未选中时
    }
    // Modifier order matters here. Clip comes before background, so the gradient is cut to the
    // 10dp corners, and the border uses the same shape. noRippleClickable comes before padding, so
    // the 16dp inner padding is part of the tappable area. Selected cards get a 2dp border and
    // unselected cards a 1dp one.
    Box(
        modifier = modifier // 应用外部传入的修饰符
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(brush = backgroundBrush)
            .then(
                if (isSelected) {
                    Modifier.border(2.dp, borderColor, RoundedCornerShape(10.dp))
                } else {
                    Modifier.border(1.dp, borderColor, RoundedCornerShape(10.dp))
                }
            )
            .noRippleClickable { onCardClick() }
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            SessionCardHeader(
                model = model,
                isPinned = isPinned,
                onMenuClick = onMenuClick
            )

            // Gaps are 10dp between header and preview and 12dp between preview and footer.
            Spacer(modifier = Modifier.height(10.dp))

            SessionCardContent(
                content = model.contentPreview
            )

            Spacer(modifier = Modifier.height(12.dp))

            SessionCardFooter(
                sendTime = model.sendTime,
                dialogueCount = model.dialogueCount
            )

        }


    }
}

/**
 * Trims leading and trailing whitespace before display and caps the preview at two lines, ending
 * with an ellipsis when the text is longer. An empty preview still takes a Text slot between the
 * two spacers.
 */
@Composable
private fun SessionCardContent(
    content: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = content.trim(),
        modifier = modifier,
        style = TextStyle(
            color = AppColors.contentTextColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

@Composable
private fun SessionCardFooter(
    sendTime: Long,
    dialogueCount: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The raw sendTime in milliseconds is passed unchanged to DateFormatUtils.format.
        Text(
            text = DateFormatUtils.format(sendTime),
            style = TextStyle(
                color = AppColors.secondaryTextColor(),
                fontSize = 14.sp
            )
        )

        // The weighted Spacer takes all free width, which pushes the count to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // For a count of 125 this reads 125条对话. The number is inserted as is, with no formatting
        // or cap.
        Text(
            text = "${dialogueCount}条对话",
            style = TextStyle(
                color = AppColors.accentTextColor(),
                fontSize = 14.sp
            )
        )
    }
}

/**
 * The weighted Column takes whatever width the menu button leaves, so a long title ellipsizes
 * instead of pushing the button off the card.
 */
@Composable
private fun SessionCardHeader(
    model: SessionManageModel,
    isPinned: Boolean,
    onMenuClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 8dp gap after the status row is added even when the row is empty, which
                // happens for an unpinned session whose status is not 0.
                SessionCardStatusRow(model = model, isPinned = isPinned)
                Spacer(modifier = Modifier.width(8.dp))
                SessionCardTitle(title = model.remarkName)
            }
        }

        // Placed last in the Row so the menu button stays at the right edge.
        SessionCardMenuButton(onClick = onMenuClick)
    }
}

/**
 * The tap area is only as large as the ellipsis glyph plus any size the passed modifier adds.
 */
@Composable
private fun SessionCardMenuButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.noRippleClickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = "⋯",
            modifier = Modifier.align(Alignment.Center),
            style = TextStyle(
                color = AppColors.secondaryTextColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * The pin icon shows only when isPinned is true and is followed by a 6dp gap. The badge shows only
 * when status equals 0. When both show, the icon comes first.
 */
@Composable
private fun SessionCardStatusRow(
    model: SessionManageModel,
    isPinned: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 置顶图标
        if (isPinned) {
            // Tinted with a fixed color, so the drawable's own colors are replaced.
            Icon(
                painter = painterResource(R.drawable.ic_session_manage_top),
                contentDescription = "置顶",
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF7368FF)
            )
            Spacer(modifier = Modifier.width(6.dp))
        }
        // 进行中标签
        if (model.status == 0) {
            SessionStatusBadge()
        }
    }
}

/**
 * A null or empty title falls back to the placeholder in the secondary color. A title of only
 * spaces is not empty, so it is shown as is in the title color. Any title is cut to one line with
 * an ellipsis.
 */
@Composable
private fun SessionCardTitle(
    title: String?,
    modifier: Modifier = Modifier
) {
    val displayText = when {
        title.isNullOrEmpty() -> "(无备注)"
        else -> title
    }

    // This check repeats the one for displayText, so the placeholder and its dimmer color always
    // appear together.
    val textColor = when {
        title.isNullOrEmpty() -> AppColors.secondaryTextColor() // 无备注时
        else -> AppColors.titleTextColor() // 有备注时
    }

    Text(
        text = displayText,
        modifier = modifier,
        style = TextStyle(
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * 主会话管理卡片组件
 * @param session 会话数据模型
 * @param isSelected 是否被选中
 * @param isPinned 是否置顶
 * @param onCardClick 卡片点击回调
 * @param onPinClick 置顶按钮回调
 * @param onEditRemarkClick 编辑备注回调
 * @param onDeleteClick 删除按钮回调
 * @param modifier 组件修饰符
 */
@Composable
fun SessionManageCard(
    session: SessionManageModel,
    isSelected: Boolean = false,
    isPinned: Boolean = false,
    onCardClick: () -> Unit,
    onPinClick: () -> Unit,
    onEditRemarkClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // "..." 展开菜单状态
    var expanded by remember { mutableStateOf(false) }

    // 主容器 Box，应用传入的修饰符
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp), // 外边距
        contentAlignment = Alignment.TopStart
    ) {
        // 会话卡片
        SessionCard(
            model = session,
            isSelected = isSelected,
            isPinned = isPinned,
            onCardClick = onCardClick,
            onMenuClick = { expanded = true }
        )

        // "..." 展开菜单
        CustomPopupMenu(
            show = expanded,
            onDismissRequest = { expanded = false },
            menuItems = listOf(
                PopupMenuItem(
                    text = if (isPinned) "取消置顶" else "置顶",
                    onClick = { onPinClick() }
                ),
                PopupMenuItem(
                    text = "编辑备注",
                    onClick = { onEditRemarkClick() }
                ),
                PopupMenuItem(
                    text = "删除",
                    onClick = { onDeleteClick() }
                )
            ),
            alignment = Alignment.TopEnd,
            offset = IntOffset(-10, 110),
            width = 80.dp // 菜单宽度
        )

    }
}

/**
 * Preview of the default state: not selected and not pinned. Status 0 makes the badge show, and
 * the send time is the current time.
 */
@Preview
@Composable
fun SessionManageCardPreview() {
    val model = SessionManageModel(
        sessionId = "1",
        remarkName = "备注名称2",
        contentPreview = "难道真的是我错了吗?难道真的是我错了吗?真的是我错了吗?难道真的是我错了吗?",
        sendTime = System.currentTimeMillis(),
        dialogueCount = 125,
        status = 0
    )
    // Empty lambdas mean menu items do nothing in the preview. Only the menu's own dismiss closes
    // it.
    SessionManageCard(
        session = model,
        isSelected = false, // 未选中状态
        isPinned = false, // 未置顶
        onCardClick = { },
        onPinClick = { },
        onEditRemarkClick = { },
        onDeleteClick = { }
    )
}

/**
 * Same data as the first preview, but selected and pinned. It shows the 2dp border and the pin
 * icon, and the menu's first item reads 取消置顶 once opened.
 */
@Preview
@Composable
fun SessionManageCardSelectedPreview() {
    val model = SessionManageModel(
        sessionId = "1",
        remarkName = "备注名称2",
        contentPreview = "难道真的是我错了吗?难道真的是我错了吗?真的是我错了吗?难道真的是我错了吗?",
        sendTime = System.currentTimeMillis(),
        dialogueCount = 125,
        status = 0
    )
    SessionManageCard(
        session = model,
        isSelected = true, // 选中状态
        isPinned = true, // 置顶
        onCardClick = { },
        onPinClick = { },
        onEditRemarkClick = { },
        onDeleteClick = { }
    )
}

/**
 * Fixed label over a left-to-right gradient. The background shape rounds the gradient to 4dp
 * corners. It takes no data, so SessionCardStatusRow alone decides when it appears.
 */
@Composable
private fun SessionStatusBadge(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color(0xFF7368FF),
                        Color(0xFF4488FF)
                    )
                ),
                shape = RoundedCornerShape(4.dp)
            )
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // White 10sp text on the gradient. The 8dp by 2dp padding sets the badge size around it.
        Text(
            text = "进行中",
            style = TextStyle(
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
        )
    }
}
