/*
 * Draws the top toolbar of the role info card: a back icon at the start and, when the card state
 * is neither loading nor in error, share and modify icons pushed to the end. Taps on each icon go
 * through OnClickWrapper to the matching callback. The parent owns all state and actions, so this
 * composable only reads RoleInfoCardState and forwards clicks.
 */
package com.galnevex.dalravex.ui.roleinfo.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.OnClickWrapper
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardState

/**
 * The caller's modifier applies to the outer Box only. The inner Row uses its own modifier chain,
 * so callers cannot change the Row's padding or insets.
 */
@Composable
fun RoleInfoCardToolBar(
    state: RoleInfoCardState,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    onModifyClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The status bar insets are applied after the fixed padding, so the buttons sit below the
        // system status bar instead of under it.
        Row(
            modifier = Modifier
                .padding(top = 2.dp, end = 2.dp, bottom = 2.dp)
                .windowInsetsPadding(WindowInsets.statusBars),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Modifier order matters here: padding comes before clickable, so only the inner 52 -
            // 2*14 = 24dp square reacts to taps. The icon is drawn in that same square.
            Image(
                painter = painterResource(id = AppResources.ic_common_back_white),
                contentDescription = "返回",
                modifier = Modifier
                    .size(52.dp)
                    .padding(14.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = OnClickWrapper { onBackClick() }
                    )
            )
            // The weighted Spacer takes all free width, so the action icons end up at the Row's
            // end.
            Spacer(modifier = Modifier.weight(1f))
            // Share and modify appear only after loading finishes without error, so neither action
            // can run without loaded data.
            if (state.isLoading.not() && state.isError.not()) {
                // Tap area is 48 - 24 = 24dp wide and 52 - 28 = 24dp tall, which matches the back
                // icon's 24dp square.
                Image(
                    painter = painterResource(id = AppResources.ic_role_info_card_share),
                    contentDescription = "分享",
                    modifier = Modifier
                        .size(width = 48.dp, height = 52.dp)
                        .padding(start = 12.dp, top = 14.dp, end = 12.dp, bottom = 14.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = OnClickWrapper { onShareClick() }
                        )
                )
                Image(
                    painter = painterResource(id = AppResources.ic_role_info_card_modify),
                    contentDescription = "修改",
                    modifier = Modifier
                        .size(width = 48.dp, height = 52.dp)
                        .padding(start = 12.dp, top = 14.dp, end = 12.dp, bottom = 14.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = OnClickWrapper { onModifyClick() }
                        )
                )
            }
        }
    }
}

@Composable
@Preview(backgroundColor = 0xFF322824, showBackground = true)
fun PreviewToolBar() {
    // Only hasEssence is set here. Whether the action icons show depends on the default isLoading
    // and isError values in RoleInfoCardState.
    var state = RoleInfoCardState(hasEssence = false)
    RoleInfoCardToolBar(
        state = state,
        onBackClick = {},
        onShareClick = {},
        onModifyClick = {}
    )
}
