/*
 * Shows a centered empty-state placeholder: an illustration, a caption whose color follows the
 * given style, and an optional caller-supplied block placed under them.
 */
package emptystate

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.state.EmptyStateStyle
import app.chat.config.AppColors

/**
 * With no arguments it shows the default caption and the AppResources empty-pager icon in the DARK
 * style, and adds nothing below the caption.
 */
@Composable
fun EmptyStateComponent(
    modifier: Modifier = Modifier,
    text: String = "什么都没有呢",
    iconRes: Int = AppResources.ic_common_empty_pager,
    style: EmptyStateStyle = EmptyStateStyle.DARK,
    additionalContent: (@Composable () -> Unit)? = null
) {
    // The caller's modifier comes first and full width and 16dp padding are chained after it, so
    // the column always fills its parent's width.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = "Empty state illustration"
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = text,
            color = when (style) {
                // LIGHT takes its color from AppColors.lightTextColor(), while DARK uses plain
                // white.
                EmptyStateStyle.LIGHT -> AppColors.lightTextColor()
                EmptyStateStyle.DARK -> Color.White
            },
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        // The 24dp gap is added only when additionalContent is non-null, so without it the column
        // ends right after the caption.
        additionalContent?.let {
            Spacer(modifier = Modifier.height(24.dp))
            it()
        }
    }
}
