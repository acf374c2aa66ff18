/*
 * Shows the chat session list over two background layers: an image painted onto the root box and a
 * video player drawn above it. The caller owns all list state. `state.sessions` supplies the rows,
 * `sessionId` marks the selected row, and `state.expandedSessionId` marks the row that is swiped
 * open. Clicks, swipe changes and deletes are passed back through the callbacks without being
 * handled here.
 */
package com.galnevex.dalravex.ui.main.message.screens

import app.chat.intent.SessionAction
import app.chat.intent.State
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.RawIds
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.ui.components.media.VideoBackgroundPlayer
import com.galnevex.dalravex.ui.main.message.components.SessionItem

/**
 * 会话列表屏幕
 */
@Composable
fun SessionScreen(
    modifier: Modifier = Modifier,
    state: State,
    sendIntent: (SessionAction) -> Unit,
    sessionId: String?,
    onSessionExpandChanged: (ChatSession, Boolean) -> Unit,
    onSessionSelected: (ChatSession) -> Unit,
    onSessionDeleted: (ChatSession?) -> Unit
) {

    // Remembered across recompositions, so the scroll position is kept when `state.sessions` or
    // the selection changes.
    val listState = rememberLazyListState()
    
    // Layers are drawn in declaration order: the painted image from the modifier first, then the
    // video, then the Column on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(AppResources.bg_message_screen),
                contentScale = ContentScale.FillBounds
            )
    ) {
        // 添加视频背景播放器
        VideoBackgroundPlayer(
            resId = RawIds.anim_message_tab_bg,
            modifier = Modifier.fillMaxSize()
        )
        
        // The caller's modifier is applied here, not to the outer Box, so caller padding moves the
        // content but leaves both backgrounds full-size.
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部标题区域
            // 使用 padding 让标题与状态栏保持安全距离
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(107.dp)
                    .padding(
                        top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
                        bottom = 13.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // `BottomCenter` overrides the box's `TopStart`. The 107dp height includes the
                // status-bar inset and the 13dp bottom padding. With a 24dp inset, 107 − 24 − 13 =
                // 70dp remain, and the 45dp-tall image sits at the bottom of that space.
                Image(
                    painter = painterResource(AppResources.ic_title_message),
                    contentDescription = "消息",
                    modifier = Modifier
                        .size(width = 113.dp, height = 45.dp)
                        .align(Alignment.BottomCenter)
                )
            }
            
            // 会话列表
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Fills whatever height the header leaves.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // Rows are keyed by `sessionId`, which lets `animateItem` animate reorders,
                    // inserts and removals and keeps each row's swipe state with its session.
                    // Duplicate ids would break LazyColumn's unique-key requirement. `selected`
                    // and `isOpen` both compare against that same id.
                    items(
                        items = state.sessions,
                        key = { it.sessionId },
                    ) { session ->
                        SessionItem(
                            modifier = Modifier.animateItem(),   // 关键点
                            session = session,
                            selected = sessionId == session.sessionId,
                            isOpen = state.expandedSessionId == session.sessionId,
                            onClick = {
                                onSessionSelected(session)
                            },
                            onSwipeChange = { expanded ->
                                onSessionExpandChanged(session, expanded)
                            },
                            onDelete = {
                                onSessionDeleted(session)
                            },
                        )
                    }
                    // A trailing non-session item that leaves 80dp of empty space after the last
                    // row, so the final row can scroll up past the bottom edge.
                    item {
                        Spacer(modifier = Modifier.height(80.dp))
                    }
                }
            }
        }
    }
}
