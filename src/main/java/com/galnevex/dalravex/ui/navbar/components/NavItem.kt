/*
 * Renders one navigation tab from a ChatSessionState: a 24 dp icon, an unread badge pinned to the
 * icon's top-end corner, and a label below it. The only local state is the animating flag. A tap
 * on an unselected tab sets the flag before calling onClick. Once the parent recomposes with
 * selected = true, the animated icon replaces the static one. When that animation ends, the flag
 * is cleared and the branch falls back to the static selected icon.
 */
package com.galnevex.dalravex.ui.navbar.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.nav.ChatSessionState
import com.galnevex.dalravex.ui.components.UnreadBadge
import com.galnevex.dalravex.ui.components.WebpAnimationImage

/**
 * 导航栏单个 Tab：图标（选中/未选中，点击切换到该 Tab 时播放一次动画图标）、文字和未读角标。
 */
@Composable
fun NavItem(
    item: ChatSessionState,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Set by a tap on an unselected tab; the animation then plays once and the static selected icon
    // comes back when it ends.
    var animating by remember { mutableStateOf(false) }
    // The indication is null, so there is no ripple. The interaction source is remembered, so the
    // same source survives recomposition.
    Column(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ) {
            // A tap on the already selected tab still calls onClick but does not replay the
            // animation.
            if (!selected) animating = true
            onClick()
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(contentAlignment = Alignment.TopEnd) {
            // Both conditions are needed because the flag is set while the tab is still
            // unselected. The animation therefore waits until the parent actually marks this tab
            // selected.
            if (selected && animating) {
                // The onAnimationEnd callback clearing the flag is the only way back to the static
                // Image branch.
                WebpAnimationImage(
                    resId = item.animIcon,
                    playing = true,
                    modifier = Modifier.size(24.dp),
                    contentDescription = item.label,
                    repeatCount = 0,
                    onAnimationEnd = { animating = false }
                )
            } else {
                Image(
                    painter = painterResource(if (selected) item.selectedIcon else item.normalIcon),
                    contentDescription = item.label,
                    modifier = Modifier.size(24.dp)
                )
            }
            // The badge shows only for a positive count, so zero hides it.
            if (item.badge > 0) {
                // The offset moves the badge 8 dp right and 4 dp up from the Box's top-end corner,
                // so it overlaps the icon's corner.
                UnreadBadge(item.badge, Modifier.offset(x = 8.dp, y = (-4).dp))
            }
        }
        // The unselected label uses the same gray with alpha 0x80, about half opacity. The font
        // size comes from item.size in sp.
        Text(
            text = item.label,
            color = if (selected) Color(0xFF333333) else Color(0x80333333),
            fontSize = item.size.sp
        )
    }
}
