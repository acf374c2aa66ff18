/*
 * Draws the invite sheet body from InviteUiState: a reward card built by RewardItem, the invite
 * code line, a gradient copy button, and a footer that repeats the reward. Until inviteInfo is
 * non-null, only the empty padded column appears. The copy button is the only user action, and it
 * forwards InviteIntent.CopyInviteCode through the sendIntent callback that the caller supplies.
 * Reward and code strings fall back to empty text when they are null.
 */
package com.galnevex.dalravex.ui.main.mine.invite

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.ClickWrapper
import app.chat.config.AppColors

/**
 * Card with a title, a subtitle and a reward amount beside a coin icon, all centred. Modifier
 * order matters here. Clip comes before background so the gradient gets the 10dp rounded corners,
 * and padding comes after background so the 16dp inset lies inside the coloured area.
 */
@Composable
private fun RewardItem(title: String, subtitle: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFE2DBFF),
                        Color(0xFFF5F7FF)
                    )
                )
            )
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            title,
            style = TextStyle(
                color = Color(0xFF555555),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        )
        Spacer(Modifier.height(6.dp))
        Text(
            subtitle,
            style = TextStyle(
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        )
        Spacer(Modifier.height(6.dp))
        // Items align to the row's bottom edge; the 5dp bottom padding on the label and the icon
        // raises them off that edge beside the taller 28sp value.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                "奖励",
                modifier = Modifier.padding(bottom = 5.dp),
                style = TextStyle(
                    color = Color(0xFF555555),
                    fontSize = 12.sp
                )
            )
            Text(
                value,
                style = TextStyle(
                    color = Color(0xFF6C51FD),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            // The 5dp bottom padding is applied after the 24dp size, so it eats into that box and
            // the coin is drawn in the remaining space instead of enlarging the row.
            Image(
                painter = painterResource(AppResources.ic_common_shell_coin),
                contentDescription = "贝壳",
                modifier = Modifier
                    .size(24.dp)
                    .padding(bottom = 5.dp)
            )
        }
    }
}

@Composable
fun InviteSheetContent(state: InviteUiState, sendIntent: (InviteIntent) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val info = state.inviteInfo
        // When inviteInfo is null nothing is drawn inside the column, so the sheet shows only its
        // padding.
        if (info != null) {
            // A single item with weight 1f stretches across the full width of the row.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                RewardItem(
                    title = "每邀请一位新用户",
                    subtitle = "成功注册",
                    value = info.firstRegistrationReward ?: "",
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(Modifier.height(18.dp))
            Text(
                "邀请码 ${info.inviteCode ?: ""}",
                style = TextStyle(
                    color = AppColors.textPrimary(),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            )
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF7368FF),
                                Color(0xFF4488FF)
                            )
                        )
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = ClickWrapper { sendIntent(InviteIntent.CopyInviteCode) }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "立即复制",
                    style = TextStyle(color = Color.White, fontSize = 16.sp)
                )
            }
            Spacer(Modifier.height(18.dp))
            // Reuses the same reward value. A reward of "10" is inserted right before the trailing
            // word, and a null reward leaves the sentence with no amount at all.
            Text(
                "新用户使用邀请码注册成功也可获得${info.firstRegistrationReward ?: ""}贝壳",
                style = TextStyle(
                    color = AppColors.textSecondary(),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}
