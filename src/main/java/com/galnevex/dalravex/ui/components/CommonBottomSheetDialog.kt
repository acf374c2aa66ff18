/*
 * Shows a sheet that slides up from the bottom of a full-size box over a fading backdrop, and
 * builds a menu sheet on top of it. CommonBottomSheetDialog drives two AnimatedVisibility blocks
 * from the same visible flag: the backdrop fades in and out while the content slides in from
 * below. CommonBottomSheetMenuDialog fills that sheet with a white LazyColumn of MenuItem rows,
 * one per SheetMenuItem, followed by a cancel row. These composables never hide themselves:
 * backdrop and cancel taps only call onDismissClick, and the caller must set visible to false.
 */
package com.galnevex.dalravex.ui.components

import app.chat.config.AppColors
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.Strings
import com.galnevex.dalravex.utils.ClickHandler

@Composable
fun CommonBottomSheetDialog(
    visible: Boolean,
    modifier: Modifier = Modifier,
    dismissible: Boolean = true,
    onDismissClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The backdrop is declared first, so the sliding content is drawn above it and receives taps
    // before the backdrop.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Dimmed backdrop; tapping it dismisses the sheet when allowed
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.backgroundColor())
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = ClickHandler {
                            // When dismissible is false the backdrop still takes the tap but does
                            // nothing, so the tap does not reach whatever lies beneath.
                            if (dismissible) {
                                onDismissClick()
                            }
                        }
                    )
            )
        }
        // The offset lambdas return the content's full height, so a 300px-tall sheet starts and
        // ends 300px below its resting place.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it })
        ) {
            Column(modifier = Modifier.align(Alignment.BottomCenter)) {
                // The weighted spacer takes the leftover height of the column, pushing the content
                // to its bottom edge.
                Spacer(modifier = Modifier.weight(1f))
                content()
            }
        }
    }
}

@Composable
fun CommonBottomSheetMenuDialog(
    visible: Boolean,
    menus: List<SheetMenuItem>,
    modifier: Modifier = Modifier,
    dismissible: Boolean = true,
    onDismissClick: () -> Unit
) {
    CommonBottomSheetDialog(
        visible = visible,
        modifier = modifier,
        dismissible = dismissible,
        onDismissClick = onDismissClick
    ) {
        LazyColumn(modifier = Modifier.background(Color.White)) {
            // Items are keyed by title, and LazyColumn rejects duplicate keys, so every menu title
            // must be distinct.
            itemsIndexed(
                items = menus,
                key = { _, item ->
                    item.title
                }
            ) { index, item ->
                val interactionSource = remember { MutableInteractionSource() }
                // Only the first row has no top divider; with three menus, dividers appear above
                // the second and third rows, and one more always appears above cancel.
                MenuItem(
                    title = item.title,
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = ClickHandler { item.action() }
                    ),
                    showDivider = index != 0
                )
            }
            item {
                val cancelText = stringResource(Strings.cancel)
                val interactionSource = remember { MutableInteractionSource() }
                // The inset padding comes before clickable, so the navigation-bar strip is added
                // outside the tappable 60dp row.
                val cancelModifier = Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = ClickHandler { onDismissClick() }
                    )
                MenuItem(
                    title = cancelText,
                    modifier = cancelModifier,
                    showDivider = true
                )
            }
        }
    }
}

@Composable
private fun MenuItem(
    title: String,
    modifier: Modifier = Modifier,
    showDivider: Boolean = false
) {
    // The caller's modifier is not applied here but to the inner Box, so clicks cover only the
    // 60dp row and not the divider.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showDivider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(AppColors.dividerColor())
            )
        }
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(60.dp), contentAlignment = Alignment.TopStart
        ) {
            // The explicit Center alignment overrides the Box's TopStart alignment for this text.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = AppColors.textColor(), fontSize = 16.sp
            )
        }
    }
}
