/*
 * Shows a Material3 modal bottom sheet with a fixed look: rounded top corners, a themed container
 * color, no drag handle, a centered title with an optional close icon, and the caller's content
 * below it. CommonBottomSheet stacks an optional background band under a column holding TitleBar
 * and then the content. TitleBar sends close taps to the same onDismiss that the sheet calls on
 * its own dismiss requests. The caller supplies the SheetState.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.ClickAction

/**
 * brush and height are used only as a pair; if either one is null, no band is drawn.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonBottomSheet(
    title: String,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    showClose: Boolean = true,
    brush: Brush? = null,
    height: Dp? = null,
    content: @Composable () -> Unit
) {
    val containerColor = AppColors.sheetBackground()
    // Only the top two corners are rounded, so the sheet's bottom edge stays square.
    val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
    // Setting dragHandle to null removes the default handle, so the sheet opens straight to the
    // title.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = shape,
        containerColor = containerColor,
        dragHandle = null
    ) {
        // Children of this Box overlap, and later ones are drawn on top, so the band is painted
        // first and ends up behind the column.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Optional background band drawn behind the title and content
            if (brush != null && height != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(height)
                        .background(brush)
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start
            ) {
                // The title always comes before the caller's content in the column.
                TitleBar(title, showClose, onDismiss)
                content()
            }
        }
    }
}

@Composable
private fun TitleBar(title: String, showClose: Boolean, onDismiss: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, end = 14.dp, bottom = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            style = TextStyle(
                color = Color(0xff333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        )

        // When showClose is false, tapping outside the sheet or swiping it down is the only way to
        // dismiss it.
        if (showClose) {
            Image(
                painter = painterResource(AppResources.ic_sheet_close),
                contentDescription = "关闭",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = ClickAction {
                            onDismiss()
                        }
                    ),
                alignment = Alignment.CenterEnd
            )
        }
    }
}
