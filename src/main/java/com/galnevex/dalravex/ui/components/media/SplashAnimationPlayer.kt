/*
 * Plays a muted raw-resource video filling a box of the given background colour; when the player
 * reports completion, it stops composing the player and calls the caller's end callback. One
 * remembered flag both hides the player and keeps the callback to at most one call.
 */
package com.galnevex.dalravex.ui.components.media

import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.galnevex.dalravex.utils.log.LogModule

@Composable
fun SplashAnimationPlayer(
    @RawRes resId: Int,
    modifier: Modifier = Modifier,
    onAnimationEnd: () -> Unit,
    backgroundColor: Color = Color.Transparent
) {
    val context = LocalContext.current
    // Survives recomposition; once true, the player is no longer composed.
    var isFinished by remember { mutableStateOf(false) }
    // Remembered without keys, so the URI is built only from the first resId and context.
    val mediaUri = remember {
        "android.resource://${context.packageName}/$resId"
    }
    // Lets the completion lambda call the newest onAnimationEnd, even if that lambda was captured
    // in an earlier composition.
    val currentOnAnimationEnd = rememberUpdatedState(onAnimationEnd)

    if (!isFinished) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            VideoPlayer(
                mediaUri,
                Modifier.fillMaxSize(),
                true,
                false,
                true,
                null,
                muted = true,
                backgroundColor = backgroundColor,
                onPlayerReady = {
                    // 这里可以配置播放器属性
                },
                onCompleted = {
                    if (!isFinished) {
                        LogModule.Log.info("闪屏动画播放完成，准备进入下一步流程")
                        // Set before the callback runs, so a repeated completion report is
                        // ignored.
                        isFinished = true
                        currentOnAnimationEnd.value.invoke()
                    }
                }
            )
        }
    }
}
