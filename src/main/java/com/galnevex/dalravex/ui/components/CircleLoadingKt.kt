/*
 * Spins a loading image while the hosting view is attached to a window. An attach listener keeps a
 * boolean state in sync. While that state is true, an infinite transition sweeps from 0 to 360
 * degrees, and each composition copies the value into a remembered angle that rotates the image.
 * When the view is detached, the transition leaves composition, so the image holds its last angle.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import com.galnevex.dalravex.AppResources

@Composable
fun CircleLoading(modifier: Modifier = Modifier, durationMillis: Int = 1000) {
    val isVisible = rememberIsVisibleInWindow()

    // Kept outside the if block so the angle survives while the animation is not composed.
    val angle = remember {
        mutableFloatStateOf(0f)
    }

    // The rotation only runs while the view is attached to a window
    if (isVisible.isVisible()) {
        val infiniteTransition = rememberInfiniteTransition()
        // Linear and restarting: with durationMillis 1000, 250 ms in gives 90 degrees, then the
        // value jumps from 360 back to 0.
        val targetAngle by infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        )
        angle.setAngle(targetAngle)
    }

    Image(
        painter = painterResource(AppResources.ic_common_circle_loading),
        contentDescription = "加载中",
        modifier = modifier.rotate(angle.getAngle()),
        contentScale = ContentScale.FillBounds
    )
}

@Composable
private fun rememberIsVisibleInWindow(): MutableState<Boolean> {
    val state = remember { mutableStateOf(false) }
    val view = LocalView.current
    DisposableEffect(Unit) {
        val listener = AttachStateListener(state)
        view.addOnAttachStateChangeListener(listener)
        // Reads the current attachment after registering, which covers an attach that happened
        // before the listener existed.
        state.value = view.isAttachedToWindow
        // The returned handle unregisters the listener when this composable leaves composition.
        AttachListenerHandle(view, listener)
    }
    return state
}

private fun MutableState<Boolean>.isVisible(): Boolean = value

private fun MutableFloatState.getAngle(): Float = floatValue

private fun MutableFloatState.setAngle(value: Float) {
    floatValue = value
}
