/*
 * Draws the top part of a role info card: an empty, tappable band whose height comes from shared
 * state, the card head content when the state is not hidden, and a 180dp gradient at the bottom
 * that fades into the card color. Tapping the band scrolls the list that holds the card. The same
 * heightDp state sets the band height and is handed to the scroll helper. The caller supplies the
 * coroutine scope, list state and density that the scroll needs.
 */
package com.galnevex.dalravex.ui.roleinfo.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.RoleInfoCardState
import androidx.compose.foundation.lazy.LazyListState
import com.galnevex.dalravex.utils.ClickWrapper

class RoleInfoCardItem(
    private val color: Color,
    private val state: RoleInfoCardState,
    private val onAvatarClick: () -> Unit,
    private val heightDp: MutableState<Float>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val density: Density,
) {
    @Composable
    fun Content() {
        // Remembered so the same interaction source survives recomposition.
        val interactionSource = remember { MutableInteractionSource() }

        // The column sets the size of this box, and the gradient is pinned to its bottom edge. It
        // ends at the same 80% alpha that RoleInfoCardHeader uses for its background.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Gradient background
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                color.copy(alpha = 0f),
                                color.copy(alpha = 0.8f)
                            )
                        )
                    )
                    .align(Alignment.BottomCenter)
            )

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The band is the tap target above the head content, and its height is derived
                // from heightDp through readHeightDp.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(readHeightDp(heightDp))
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null, // disables ripple effect
                            onClick = ClickWrapper {
                                launchScroll(scope = scope, listState = listState, density = density, heightDp = heightDp)
                            }
                        )
                )
                if (!state.isHidden) {
                    // onAvatarClick is passed positionally as the second argument.
                    roleInfoCardHeadContent(state = state, onAvatarClick)
                }
            }
        }
    }

    companion object {
        /**
         * The list toggles between the very top and a scrolled position. For example, at index 0
         * with offset 0 a tap calls scrollByHalfHeight with animation. At index 0 with offset 12,
         * or at any later index, it jumps back to item 0 at offset 0.
         */
        private fun launchScroll(
            scope: CoroutineScope,
            listState: LazyListState,
            density: Density,
            heightDp: MutableState<Float>
        ) {
            // Scrolling suspends, so it runs in the scope the caller passed in and lasts only as
            // long as that scope.
            scope.launch {
                if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0) {
                    scrollByHalfHeight(
                        density = density,
                        listState = listState,
                        heightDp = heightDp,
                        animate = true
                    )
                } else {
                    // scrollToItem moves without animation, unlike the forward scroll, which is
                    // animated.
                    listState.scrollToItem(0, 0)
                }
            }
        }
    }
}
