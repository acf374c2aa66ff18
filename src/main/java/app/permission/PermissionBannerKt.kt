/*
 * Composable that covers its area with an 80% opaque black layer. When visible is true, it fades
 * in a title and a description, stacked and centered horizontally, starting 160 dp from the top.
 */
package app.permission

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors

/**
 * The caller's modifier is applied before fillMaxSize, the background and zIndex, so its size or
 * padding limits the dimmed area.
 */
@Composable
fun PermissionBanner(
    visible: Boolean,
    titleText: String,
    descriptionText: String,
    modifier: Modifier = Modifier,
) {
    // 半透明遮罩 + 居中文字
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.8f))
            .zIndex(100f),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the text column is animated. The Box and its dark background stay drawn when
        // visible is false, so the overlay keeps dimming the content beneath it.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The Box aligns content TopStart, so the top padding sets the vertical position, and
            // the 36 dp side insets bound how wide the text can wrap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 36.dp, top = 160.dp, end = 36.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = titleText, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    text = descriptionText,
                    color = AppColors.descriptionTextColor(),
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
