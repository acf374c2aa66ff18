package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.utils.ClickWrapper

/**
 * Only the background, avatar and nickname fade with contentAlpha; the back, invite and settings
 * icons stay fully opaque at any value.
 */
@Composable
private fun MineTopBar(
    avatarUrl: String? = null,
    nickname: String? = null,
    contentAlpha: Float = 1f,
    onOffsetChanged: (Float) -> Unit = {},
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {},
    showAddFriend: Boolean = false,
    onAddFriendClick: () -> Unit = {},
    showSettings: Boolean = false,
    onSettingsClick: () -> Unit = {}
) {
    // Reports the whole bar's height in pixels, status-bar inset included, after every layout
    // pass, so the callback can run many times with the same value.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF23214A).copy(alpha = contentAlpha))
            .onGloballyPositioned { coordinates ->
                onOffsetChanged(coordinates.size.height.toFloat())
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 状态栏间距
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.statusBars)
        )

        // 顶部操作栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧：返回按钮（可选）+ 头像 + 昵称
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 返回按钮
                if (showBackButton) {
                    Box(contentAlignment = Alignment.Center) {
                        // Each button remembers its own source inside its if block, so hiding a
                        // button drops that state. Together with indication = null, taps show no
                        // ripple.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_common_back_white),
                            contentDescription = "返回",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onBackClick)
                                )
                        )
                    }
                    // This gap exists only with the back button, so without it the avatar sits
                    // flush with the 16dp padding.
                    Spacer(modifier = Modifier.width(12.dp))
                }

                // 头像
                RoundAvatar(
                    source = AvatarSource.NetworkAvatarSource(avatarUrl ?: ""),
                    modifier = Modifier.size(32.dp).alpha(contentAlpha),
                    border = RoundAvatarBorder(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.3f * contentAlpha)
                    )
                )
                // 用户昵称
                if (!nickname.isNullOrEmpty()){
                    // Spacer and text are skipped together for a null or empty nickname, so no
                    // stray gap is left after the avatar.
                    Spacer(modifier = Modifier.width(8.dp))
                    // Fixed 69dp by 20dp box: longer names are cut to one line with an ellipsis
                    // instead of pushing the right-hand buttons.
                    Text(modifier = Modifier.width(69.dp).height(20.dp).alpha(contentAlpha),
                        text = nickname,
                        color = Color.White,
                        fontSize = 14.sp,
                        style = TextStyle(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(0f, 1f),
                                blurRadius = 3f
                            )
                        ),
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // 右侧：邀请好友 + 设置
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                if (showAddFriend) {
                    // 添加好友按钮
                    Box(contentAlignment = Alignment.Center) {
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_mine_invite),
                            contentDescription = "添加好友",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onAddFriendClick)
                                )
                        )
                    }

                    // This gap follows the invite button only, so with settings hidden there is no
                    // trailing space, and with invite hidden settings stands alone.
                    Spacer(modifier = Modifier.width(24.dp))
                }

                if (showSettings) {
                    // 设置按钮
                    Box(contentAlignment = Alignment.Center) {
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(AppResources.ic_mine_setting),
                            contentDescription = "设置",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ClickWrapper(onSettingsClick)
                                )
                        )
                    }
                }
            }
        }
    }
}
