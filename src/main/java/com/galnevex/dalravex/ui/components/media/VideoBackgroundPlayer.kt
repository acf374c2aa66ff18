/*
 * Shows a muted raw-resource video in a box aligned top-start, passing a loop count (3 by default)
 * and a background colour through to the shared VideoPlayer. When renderFirstFrame is true, the
 * ready callback calls seekTo(1) on the helper it receives.
 */
package com.galnevex.dalravex.ui.components.media

import androidx.annotation.RawRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun VideoBackgroundPlayer(
    @RawRes resId: Int,
    modifier: Modifier = Modifier,
    renderFirstFrame: Boolean = true,
    loopCount: Int = 3,
    backgroundColor: Color = Color.Transparent
) {
    val context = LocalContext.current
    // Keyless remember: later resId changes do not rebuild the URI.
    val mediaUri = remember {
        "android.resource://${context.packageName}/$resId"
    }

    // The caller's modifier sizes this box, and the player inside fills it.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // 使用统一的VideoPlayer实现
        VideoPlayer(
            mediaUri,
            Modifier.fillMaxSize(),
            true,
            false,
            false,
            null,
            loopCount = loopCount,
            muted = true,
            onPlayerReady = { playerHelper ->
                if (renderFirstFrame) playerHelper.seekTo(1)
            },
            backgroundColor = backgroundColor
        )
    }
}
