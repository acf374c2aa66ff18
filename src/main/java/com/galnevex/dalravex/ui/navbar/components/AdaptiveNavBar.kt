/*
 * Draws the navigation bar as either a side rail or a bottom bar, chosen from the window size
 * class and the screen orientation. Both layouts share the same selection rule, and each item's
 * tap calls onNavigate with that item's route. The side rail has a fixed width and stacks its
 * items toward the bottom. The bottom bar measures its own width to set its side padding and
 * splits the row into equal slots, one per item.
 */
package com.galnevex.dalravex.ui.navbar.components

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import app.chat.config.AppColors
import app.nav.ChatSessionState
import dev.chrisbanes.haze.HazeState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun AdaptiveNavBar(
    windowSizeClass: WindowSizeClass,
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    items: List<ChatSessionState>,
    hazeState: HazeState,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // The rail needs both conditions: an Expanded-width window held in portrait still gets the
    // horizontal bar.
    val isWideLandscape =
        windowSizeClass.widthSizeClass >= WindowWidthSizeClass.Expanded &&
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The "message" tab also stays selected while a chat screen is open
    fun isSelected(route: String) = if (route == "message")
        // A null currentRoute selects nothing, because the safe call gives null and null == true
        // is false; for example, "chat?id=5" selects "message".
        currentRoute == route || currentRoute?.startsWith("chat?") == true
    else
        currentRoute == route
    if (isWideLandscape) {
        // 宽横屏，侧边导航栏
        Box(
            modifier = modifier
                .width(80.dp)
                .fillMaxHeight()
                .background(Color(0xF2F8F8F8)),  // 宽横屏默认用单色半透明
            contentAlignment = Alignment.Center
        ) {
            // spacedBy with Alignment.Bottom packs the items against the bottom edge with 45dp
            // gaps, leaving any spare height above them.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(vertical = 45.dp),
                verticalArrangement = Arrangement.spacedBy(45.dp, Alignment.Bottom),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                for (item in items) {
                    // NavItem gets a copy whose route is blank, while selection and the click
                    // still use the item's own route.
                    NavItem(
                        item = item.copy(route = ""),
                        selected = isSelected(item.route),
                        onClick = { onNavigate(item.route) }
                    )
                }
            }
        }
    } else {
        // 其余情况，横向导航栏
        BoxWithConstraints(
            modifier = modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(AppColors.navBarTop(), AppColors.navBarBottom())
                    )
                )
                .clickable { } // 小技巧，阻断点击事件
        ) {
            // The inset padding keeps the 53dp row above the system navigation bar, while the
            // gradient background of the outer box still extends behind it.
            Box(
                Modifier.navigationBarsPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                // Side padding scales with the measured width, so a 360dp-wide bar gets 12dp on
                // each side.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(53.dp)
                        .padding(horizontal = this@BoxWithConstraints.maxWidth / 30),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    for (item in items) {
                        val selected = isSelected(item.route)
                        // weight(1f) gives every slot an equal share of the row; for example, four
                        // items in the 336dp left inside that padding get 84dp each.
                        Box(
                            modifier = Modifier.fillMaxHeight().weight(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // align centers the item within its slot and overrides the box's
                            // TopStart alignment for this child.
                            NavItem(
                                modifier = Modifier.align(Alignment.Center),
                                item = item,
                                selected = selected,
                                onClick = { onNavigate(item.route) }
                            )
                        }
                    }
                }
            }
        }
    }
}
