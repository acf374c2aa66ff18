package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.OnClickWrapper
import app.chat.config.AppColors

// ── 设置项模型 ──
private data class SettingItem(
    val icon: Int,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit = {}
)

@Composable
fun MineScreen(
    characterId: String,
    viewModel: MineViewModel,
    pendingActionId: MineActionId? = null,
    onPendingActionHandled: () -> Unit = {},
    onOpenCreatorSetting: () -> Unit = {},
    onOpenOther: () -> Unit = {},
    onOpenAppearanceSetting: () -> Unit = {},
    onOpenChatSetting: () -> Unit = {},
    onOpenFeedback: () -> Unit = {},
    onOpenBalance: () -> Unit = {}
) {
    val state by viewModel.uiState.collectAsState()
    // Seeded from the flow's current value so the first frame already shows a balance instead of
    // waiting for the collector to emit.
    var balance by remember { mutableStateOf(GoldCoinManager.balanceFlow.value) }
    // Keyed on Unit, so this collection lives as long as MineScreen stays in composition and
    // restarts only if the screen leaves and re-enters it.
    LaunchedEffect(Unit) { GoldCoinManager.balanceFlow.collect { balance = it } }
    // Re-runs whenever pendingActionId changes. Only OpenBalance is acted on and acknowledged; any
    // other id, or null, is ignored and never reported as handled.
    LaunchedEffect(pendingActionId) {
        if (pendingActionId == MineActionId.OpenBalance) {
            onOpenBalance()
            // Lets the caller clear the pending id, so a later OpenBalance request counts as a new
            // key and fires again.
            onPendingActionHandled()
        }
    }

    // The 20dp top content padding plus the 60dp trailing spacer item keep the first and last
    // content clear of the list edges.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.secondaryColor()),
        contentPadding = PaddingValues(top = 20.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // User info card
        item {
            MineCreatorInfo(
                creatorName = state.creatorName,
                agentCount = state.agentCount,
                isOther = state.isOther
            )
        }

        // Balance card
        item {
            Spacer(modifier = Modifier.height(12.dp))
            MineFunctionCards(
                balance = balance.toString(),
                onOpenFirstUse = { onOpenOther() },
                onOpenBalance = onOpenBalance
            )
        }

        // ── 设置列表 ──
        item {
            Spacer(modifier = Modifier.height(12.dp))
            MineSettingsList(
                menuUnreadMap = state.menuUnreadMap,
                onOpenCreatorSetting = onOpenCreatorSetting,
                onOpenAppearanceSetting = onOpenAppearanceSetting,
                onOpenChatSetting = onOpenChatSetting,
                onOpenFeedback = onOpenFeedback,
                onOpenOther = onOpenOther
            )
        }

        // Bottom spacer
        item { Spacer(modifier = Modifier.height(60.dp)) }
    }
}

// ═══════════════════════════════════════════════════════
// Settings list — 行如：图标(22dp) + 标题/副标题 + 右箭头
// ═══════════════════════════════════════════════════════

@Composable
private fun MineSettingsList(
    menuUnreadMap: Map<String, Int>,
    onOpenCreatorSetting: () -> Unit,
    onOpenAppearanceSetting: () -> Unit,
    onOpenChatSetting: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenOther: () -> Unit
) {
    // List order sets each row's index, so whichever item is first gets the tighter 6dp padding.
    val settings = listOf(
        SettingItem(AppResources.ic_mine_setting_creator, "创作设置", "基础资料、模式、情绪、安全", onOpenCreatorSetting),
        SettingItem(AppResources.ic_mine_setting_appearance, "外观设置", "语言、字体、皮肤", onOpenAppearanceSetting),
        SettingItem(AppResources.ic_mine_setting_chat, "聊天设置", "声音、主动联系、免打扰、带入应用设置", onOpenChatSetting),
        SettingItem(AppResources.ic_mine_setting_feedback, "帮助与反馈", "反馈问题、功能建议", onOpenFeedback),
        SettingItem(AppResources.ic_mine_setting_other, "其他设置", "通知弹窗", onOpenOther)
    )

    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // Badge keys are matched on the title text, so renaming a title silently drops its unread
        // badge.
        settings.forEachIndexed { index, item ->
            val unreadKey = when (item.title) {
                "创作设置" -> "mine_creator"
                "聊天设置" -> "mine_chat"
                "其他设置" -> "mine_other"
                else -> null
            }
            // Rows with no mapped key, or keys absent from the map, both resolve to 0, which hides
            // the badge.
            val unreadCount = unreadKey?.let { menuUnreadMap[it] ?: 0 } ?: 0

            // Applied as vertical padding, top and bottom. The gap between rows 0 and 1 is 6 + 10
            // = 16dp, and between later rows 10 + 10 = 20dp.
            val topPadding = if (index == 0) 6.dp else 10.dp

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = item.onClick)
                    .padding(vertical = topPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // 图标
                Image(
                    painter = painterResource(item.icon),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp)
                )

                // 标题
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        item.title,
                        color = AppColors.primaryColor(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        item.subtitle,
                        color = AppColors.subtitleColor(),
                        fontSize = 12.sp
                    )
                }

                if (unreadCount > 0) {
                    MineMenuUnreadBadge(count = unreadCount)
                }

                // 箭头
                Text("\u203A", color = AppColors.arrowColor(), fontSize = 22.sp)
            }

            if (index < settings.lastIndex) {
                Spacer(modifier = Modifier.height(0.dp))
            }
        }
    }
}

@Composable
private fun MineMenuUnreadBadge(count: Int) {
    // The first padding acts as an outer 8dp margin before the arrow. Corner 6.5dp is half the
    // 13dp height, giving a pill; one digit is close to a circle and width grows with more digits.
    Box(
        modifier = Modifier
            .padding(end = 8.dp)
            .wrapContentWidth()
            .height(13.dp)
            .clip(RoundedCornerShape(6.5.dp))
            .background(Color(0xFFFF4949))
            .padding(horizontal = 3.5.dp),
        contentAlignment = Alignment.Center
    ) {
        androidx.compose.material3.Text(count.toString(), color = androidx.compose.ui.graphics.Color.White, fontSize = 9.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium)
    }
}

/**
 * Top-level and public, so it can be used outside this file. LENGTH_SHORT is used for every
 * message.
 */
fun showToast(ctx: Context, text: String) {
    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
}

