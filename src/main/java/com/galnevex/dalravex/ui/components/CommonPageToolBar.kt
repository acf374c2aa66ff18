/*
 * Draws a page top bar and previews of it. The outer box pushes its content below the status bar,
 * and a fixed-height inner box stacks three parts: a back icon at the start, a centred title or
 * caller-supplied content, and one optional action at the end. Taps on the text action are
 * throttled by a remembered atomic flag. A coroutine on the main dispatcher resets that flag after
 * 500 ms, so repeated taps inside that window are dropped.
 */
package com.galnevex.dalravex.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.chat.config.AppColors
import app.chat.config.AppFonts

/**
 * 通用页面 ToolBar
 *
 * 功能说明：
 * 1、统一页面 ToolBar 样式（返回按钮 + 标题/自定义内容 + 可选右侧操作区）。
 * 2、内置状态栏避让。
 * 3、按钮区域提供 50.dp 命中范围并居中图标。
 * 4、右侧区域最多显示一个入口，支持图标或文字（文字点击带防抖）。
 *
 * 主入口函数：
 * [CommonPageToolBar]
 *
 * 维护补充说明：
 * - 返回与右侧事件使用无涟漪点击交互。
 */

/**
 * 统一全局样式常量：ToolBar 占位、热区与文字样式。
 */
private object CommonToolbarStyle {
    /** ToolBar 内容区高度 */
    val ToolbarHeight = 54.dp

    /** 返回按钮容器尺寸（命中范围） */
    val BackButtonSize = 50.dp

    /** 返回按钮内边距（让图标视觉居中） */
    val BackButtonPadding = 13.dp

    /** 右侧图标容器尺寸（命中范围） */
    val RightAreaSize = 50.dp

    /** 右侧图标内边距（让图标视觉居中） */
    val RightAreaPadding = 13.dp

    /** 标题字号 */
    const val TitleFontSize = 17f
}

/**
 * Renders the toolbar. If customContent is given, it replaces the title and title is ignored. If
 * rightIcon is given, it is shown instead of rightText, and rightText becomes the icon's content
 * description. A null onRightClick leaves the right area tappable but doing nothing.
 */
@Composable
fun CommonPageToolBar(
    modifier: Modifier = Modifier,
    title: String = "",
    customContent: (@Composable BoxScope.() -> Unit)? = null,
    onBackClick: () -> Unit,
    rightText: String? = null,
    @DrawableRes rightIcon: Int? = null,
    onRightClick: (() -> Unit)? = null
) {
    // The status-bar inset padding sits outside the content box, so the total height is the inset
    // plus 54dp. On a device with a 24dp status bar, that gives 78dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        // Aligning to BottomCenter keeps the 54dp row flush with the bottom edge, directly under
        // the inset padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(CommonToolbarStyle.ToolbarHeight)
                .align(Alignment.BottomCenter)
        ) {
            // Modifier order matters. The outer 1dp padding moves the box in from the edge, size
            // fixes a 50dp box that takes the taps, and the inner 13dp padding leaves
            // 50 - 2 × 13 = 24dp for the drawn icon.
            Image(
                painter = painterResource(AppResources.ic_common_back_black),
                contentDescription = "返回",
                modifier = Modifier
                    .padding(start = 1.dp)
                    .size(CommonToolbarStyle.BackButtonSize)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onBackClick() }
                    )
                    .padding(CommonToolbarStyle.BackButtonPadding)
                    .align(Alignment.CenterStart)
            )

            // customContent runs in the inner Box's scope, so it must place itself with align.
            // Because it is emitted after the back icon, it draws above the icon wherever the two
            // overlap.
            if (customContent != null) {
                customContent()
            } else {
                // The title is centred across the full row width, not in the space between the
                // side buttons.
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = title,
                    style = TextStyle(
                        color = Color(0xFF333333), fontSize = CommonToolbarStyle.TitleFontSize.sp,
                        fontFamily = AppFonts.fontFamily
                    ),
                    textAlign = TextAlign.Center,
                )
            }

            when {
                // This uses the same layout as the back button: a 50dp tap box inset 1dp from the
                // end, with 13dp inner padding that leaves a 24dp icon.
                rightIcon != null -> {
                    Image(
                        painter = painterResource(rightIcon),
                        contentDescription = rightText,
                        modifier = Modifier
                            .padding(end = 1.dp)
                            .size(CommonToolbarStyle.RightAreaSize)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onRightClick?.invoke() }
                            )
                            .padding(CommonToolbarStyle.RightAreaPadding)
                            .align(Alignment.CenterEnd)
                    )
                }

                // Reached only when rightIcon is null. If both right arguments are null, no
                // right-hand element is drawn.
                rightText != null -> {
                    // remember keeps the same flag across recompositions. getAndSet(false) returns
                    // the previous value, so only the first tap in a window passes. For taps at 0,
                    // 200 and 600 ms, the one at 0 fires, 200 is ignored, and 600 fires after the
                    // reset at about 500.
                    val enabled = remember { AtomicBoolean(true) }
                    // The remembered scope runs on the main dispatcher and exists only to schedule
                    // the delayed flag reset.
                    val scope = remember { CoroutineScope(Dispatchers.Main) }
                    // Modifier order puts the 16dp end padding outside clickable, so only the
                    // text's own bounds take taps, not the margin.
                    Text(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 16.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // 防抖：500ms 内只响应一次点击
                                if (enabled.getAndSet(false)) {
                                    // The callback runs first and the reset is scheduled
                                    // afterwards. The 500 ms window therefore starts at the tap
                                    // that fired.
                                    onRightClick?.invoke()
                                    scope.launch {
                                        delay(500L)
                                        enabled.set(true)
                                    }
                                }
                            },
                        text = rightText,
                        style = TextStyle(
                            color = AppColors.rightTextColor(), fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        ),
                    )
                }
            }
        }
    }
}

/**
 * 通用页面 ToolBar 顶部遮罩
 */
@Composable
fun CommonPageTopFadeMask() {
    // 绘制顶部遮罩：从不透明浅紫色渐变到透明。
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(307.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFDDDAFF),
                        Color(0x00F0EFFF)
                    )
                )
            )
    )
}

/**
 * Preview of the plain case: a back button and a centred title, with no right action.
 */
@Composable
@Preview
fun PreviewToolBar() {
    CommonPageToolBar(
        title = "我的身份设定",
        onBackClick = {}
    )
}

/**
 * Preview of the text action path, which exercises the throttled rightText branch rather than the
 * icon branch.
 */
@Composable
@Preview
fun PreviewToolBarWithRightAction() {
    CommonPageToolBar(
        title = "获取贝壳",
        onBackClick = {},
        rightText = "我的明细",
        onRightClick = {}
    )
}
