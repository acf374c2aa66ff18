/*
 * Draws one row of a chat session list, with a delete button hidden behind it that is revealed by
 * swiping left. One Animatable offset drives both layers: the foreground card moves by the offset,
 * and the delete button sits one button width to the right of it, so a left drag slides them
 * together. Dragging snaps the offset to the finger, releasing the drag settles it fully open or
 * fully closed, and the parent can close the row through isOpen. The preview text is parsed off
 * the main thread from the latest message and kept in local state, so the row first shows an empty
 * preview and then updates.
 */
package com.galnevex.dalravex.ui.main.message.components

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.R
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.ui.components.ScalableImage
import com.galnevex.dalravex.ui.components.UnreadBadge
import com.galnevex.dalravex.utils.formatRelativeTime
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.DelegatingInvoker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.config.AppColors.PrivateTagColor
import app.ids.json
import kotlin.math.roundToInt

/**
 * 会话列表项
 * 支持滑动删除功能：向左滑动显示删除按钮，点击删除按钮删除会话
 */
@Composable
fun SessionItem(
    modifier: Modifier = Modifier,
    session: ChatSession,
    selected: Boolean = false,
    isOpen: Boolean = false,
    onDelete: () -> Unit,
    onSwipeChange: (Boolean) -> Unit = {},
    onClick: () -> Unit = {}
) {
    // Horizontal offset of the foreground in pixels. It stays between minus the button width
    // (fully open) and 0 (closed), and both layers read it during layout.
    val offsetX = remember { Animatable(0f) }
    // Scope tied to this composition. It is needed because Animatable's snapTo and animateTo are
    // suspend functions, called here from gesture and click callbacks.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    val buttonWidth = 76.dp
    // The button width in pixels is the swipe limit, and half of it is the release threshold. At
    // density 2.0 that is 152 px and -76 px, so the offset ranges over -152..0.
    val buttonWidthPx = with(density) { buttonWidth.toPx() }
    // 松手时超过该位置则展开删除按钮
    val maxOffsetPx = with(density) { (-buttonWidth * 0.5f).toPx() }

    // Return encapsulated preview text as a state to let this function observe its change.
    val previewText = remember {
        // Starts empty, so the row shows no preview until the effect below finishes parsing.
        mutableStateOf("")
    }
    // Only closing is driven from outside: when the parent flips isOpen to false, the card
    // animates back to 0. When isOpen is true, the offset is left to the drag gesture.
    LaunchedEffect(isOpen) {
        if (!isOpen) {
            offsetX.animateTo(0f, tween(200))
        }
    }

    // 将消息内容转换为预览文本，解析失败时返回空字符串
    suspend fun parsePreviewContent(message: ChatMessage?): String = withContext(Dispatchers.Default) {
        // Stays empty when parsing throws, because the assignment below never completes in that
        // case.
        var content = ""
        if (message == null) return@withContext ""
        try {
            // Type 3 messages carry structured JSON content, and any other type's content is shown
            // as is.
            content = if (message.msgType == 3) {
                when (message.msgSubtype) {
                    2 -> {
                        // Subtype 2 is decoded as an Article, and only its title is shown.
                        json.decodeFromString<Article>(message.content).title
                    }
                    else -> {
                        // Other type-3 subtypes are read as a JSON object. optString gives an
                        // empty string when the "content" key is absent.
                        JSONObject(message.content).optString("content")
                    }
                }
            } else message.content
        } catch (e: Exception) {
            // A bad payload is logged with its stack trace instead of failing the effect, so the
            // preview falls back to empty.
            LogModule.ConfigureCenter.debug("解析消息预览失败: ${Log.getStackTraceString(e)}")
        }
        content
    }

    // The effect below restarts whenever the latest message changes by equality, and then
    // recomputes the preview.
    val message = session.latestMessage
    LaunchedEffect(message) {
        // Session types 0 and 1 go through the parser. Any other type shows the raw content, or an
        // empty string when there is no message.
        val content = when (session.sessionType) {
            0 -> parsePreviewContent(session.latestMessage)
            1 -> parsePreviewContent(session.latestMessage)
            else -> session.latestMessage?.content ?: ""
        }
        // Trimmed so that leading whitespace or newlines don't leave the single-line preview
        // looking blank.
        previewText.value = content.trim()
    }

    // Fixed at 82 dp high. Both layers are stacked in this box, with the delete button underneath
    // the card.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(82.dp)
    ) {
        // 删除按钮（在背景层，会被向左滑动显示）
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .offset {
                    // The button is shifted right by one button width plus the offset. With 152
                    // px: at offset 0 it sits fully past the row's end, at -76 it is half
                    // revealed, and at -152 it is in its natural place.
                    IntOffset(
                        (buttonWidthPx + offsetX.value).roundToInt(), 0
                    )
                }
                .width(buttonWidth)
                .padding(end = 14.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // A 54 dp round tap target holding the icon and the label.
            Column(
                modifier = Modifier
                    .size(54.dp)
                    .background(
                        color = Color(0x99503D7F),
                        shape = RoundedCornerShape(54.dp)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = DelegatingInvoker {
                            // Closes the row first, and calls onDelete only after the 200 ms close
                            // animation ends.
                            scope.launch {
                                offsetX.animateTo(0f, tween(200))
                                onDelete()
                            }
                        }
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_action_delete),
                    contentDescription = "删除",
                    modifier = Modifier
                        .size(18.dp, 20.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.height(3.dp))
                // Line height equal to the font size, with font padding off and trimming on both
                // sides, keeps the label tight under the icon inside the 54 dp circle.
                Text(
                    text = "删除",
                    color = Color.White,
                    fontSize = 10.sp,
                    style = TextStyle(
                        fontSize = 10.sp,
                        lineHeight = 10.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both
                        )
                    )
                )
            }
        }

        // 会话内容（在前景层，可以向左滑动）
        Box(
            modifier = Modifier
                .offset {
                    // The card follows the offset directly, so it moves in step with the delete
                    // button. Private sessions are drawn at 80% opacity.
                    IntOffset(
                        offsetX.value.roundToInt(), 0
                    )
                }
                .fillMaxSize()
                .alpha(if (session.isPrivate) 0.8f else 1f)
                .then(
                    // 系统消息不支持滑动操作
                    if (session.sessionType == 0) Modifier
                    else Modifier
                        .draggable(
                            state = rememberDraggableState { delta ->
                                scope.launch {
                                    // onSwipeChange(true) fires only when a leftward drag starts
                                    // from the fully closed position. It does not fire on later
                                    // deltas or on drags that begin partly open.
                                    if (offsetX.value == 0f && delta < 0) {
                                        // 开始向左移动时通知父组件该Item已打开
                                        onSwipeChange(true)
                                    }

                                    // 仅允许向左滑动，最多滑出删除按钮的宽度
                                    val newOffset =
                                        (offsetX.value + delta).coerceIn(-buttonWidthPx, 0f)

                                    // Each delta launches its own coroutine because snapTo is
                                    // suspend. The new value is clamped: offset -140 plus delta
                                    // -30 gives -170, which is held at -152, and a rightward drag
                                    // from 0 stays at 0.
                                    offsetX.snapTo(newOffset)
                                }
                            },
                            orientation = Orientation.Horizontal,
                            onDragStopped = {
                                scope.launch {
                                    // 超过一半宽度时展开删除按钮，否则恢复原位
                                    if (offsetX.value <= maxOffsetPx) {
                                        // Releasing at or past half the width opens the row fully.
                                        // With 152 px, a release at -100 opens it, since -100 <=
                                        // -76.
                                        offsetX.animateTo(-buttonWidthPx, tween(200))
                                    } else {
                                        // A release at -50 is short of -76, so the card springs
                                        // back to 0.
                                        offsetX.animateTo(0f, tween(200))
                                    }
                                }
                            }
                        )
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        scope.launch {
                            // 自动恢复原位
                            offsetX.animateTo(0f, tween(200))

                            // onClick runs only after the close animation, so tapping an open row
                            // first hides the delete button.
                            onClick()
                        }
                    }
                )
        ) {
            // The card background comes from a bitmap resource handed to ScalableImage together
            // with the Rect. The horizontal padding insets the drawn background from the card's
            // sides.
            ScalableImage(
                ImageBitmap.imageResource(id = R.drawable.bg_session_item),
                Rect(556f, 0f, 557f, 246f),
                Modifier
                    .fillMaxSize()
                    .padding(start = 2.dp, end = 8.dp)
            )
            // The avatar comes first, then a weighted middle column that takes the rest of the
            // width.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 18.dp, end = 22.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 头像
                RoundAvatar(
                    if (session.sessionType == 0) {
                        // System sessions (type 0) use a bundled avatar, and others load the
                        // character's avatar from its URL.
                        AvatarSource.Resource(R.drawable.ic_avatar_system)
                    } else AvatarSource.Network(session.characterAvatarUrl),
                    Modifier.size(50.dp),
                    RoundAvatarBorder(2.dp, Color(0xFFD8C3FD))
                )

                // 中间内容区
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp)
                ) {
                    // First line: the name on the left, taking the free width, and the time on the
                    // right. The time is taken from the latest message's send time, or from the
                    // session's creation time when there is no message.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 角色名
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // weight(1f, false) lets a long name shrink and ellipsize without
                            // stretching a short one, so the private tag stays right after the
                            // name.
                            Text(
                                text = if (session.sessionType == 0) {
                                    "系统消息"
                                } else session.characterName,
                                modifier = Modifier.weight(1f, false),
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TextStyle(
                                    color = Color(0xFF595262),
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp
                                )
                            )
                            // The private tag is never shown for system sessions, even when they
                            // are marked private.
                            if (session.isPrivate && session.sessionType != 0) {
                                Spacer(modifier = Modifier.width(2.dp))
                                Text(
                                    text = "(私密)",
                                    style = TextStyle(
                                        color = PrivateTagColor,
                                        fontSize = 12.sp,
                                        lineHeight = 20.sp
                                    )
                                )
                            }
                        }
                        // 时间
                        Text(
                            text = formatRelativeTime(session.latestMessage?.sendTime ?: session.createTime),
                            style = TextStyle(
                                color = Color(0xFF868686),
                                fontSize = 12.sp,
                                lineHeight = 17.sp
                            )
                        )
                    }
                    // Second line: the parsed preview, cut to one line, with the unread badge on
                    // its right.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 消息预览
                        Text(
                            text = previewText.value,
                            modifier = Modifier.weight(1f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color(0xFF8568A6),
                                fontSize = 12.sp,
                                lineHeight = 17.sp
                            )
                        )

                        // 未读标识
                        if (session.unreadCount > 0) {
                            // Shown only for a positive unread count, so zero hides the badge.
                            UnreadBadge(
                                session.unreadCount
                            )
                        }
                    }
                }
            }
        }
    }
}
