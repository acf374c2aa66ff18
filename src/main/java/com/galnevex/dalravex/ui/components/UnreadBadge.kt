/*
 * Draws a red count badge with a fixed 16 dp height, a 16 dp minimum width and an 8 dp corner
 * radius, so a single digit gives a circle and more digits widen it into a capsule.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 红色未读角标：一位数接近圆形，位数多时横向变长的胶囊；超过 99 显示 "99+"。
 */
@Composable
fun UnreadBadge(count: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .height(16.dp)
            .defaultMinSize(minWidth = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFFF4949))
            .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        // Counts above 99 collapse to "99+", so 100 and 1000 both show "99+"; zero and negative
        // counts are printed as they are.
        Text(if (count > 99) "99+" else count.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Medium)
    }
}
