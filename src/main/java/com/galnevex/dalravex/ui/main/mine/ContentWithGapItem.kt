/*
 * Lays out one list item: a MineCreatorInfo block followed by a fixed 100 dp spacer.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 作者信息项
 */
@Composable
fun LazyItemScope.ContentWithGapItem(nickname: String, level: Int, showViolationTip: Boolean) {
    // The three inputs are forwarded under other names: nickname as creatorName, level as
    // agentCount.
    MineCreatorInfo(
        creatorName = nickname,
        agentCount = level,
        isOther = showViolationTip
    )

    // 底部间距
    Spacer(modifier = Modifier.height(100.dp))
}
