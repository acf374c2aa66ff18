/*
 * Reports keyboard state to callbacks in two ways. One is the IME bottom inset, converted from
 * pixels to Dp. The other is a shown or hidden flag computed from the window's visible display
 * frame on each global layout pass. The layout listener is added when the effect starts and
 * removed by the returned disposer, so it lives as long as the effect for that view.
 */
package com.galnevex.dalravex.ui.components

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp

@Composable
fun KeyboardStateEffect(
    imeInsetChanged: (Dp) -> Unit = { _ -> },
    keyboardVisibilityChanged: (Boolean) -> Unit = { _ -> },
    keyboardHidden: () -> Unit = { }
) {
    val view = LocalView.current
    val context = LocalContext.current
    // A non-Activity context leaves rootView null, so the screen height falls back to 0 and the
    // keyboard never counts as visible.
    val activity = context as? Activity
    val density = LocalDensity.current
    val imeHeightPx = WindowInsets.ime.getBottom(density)

    // Restarts on each change of the pixel inset, so the callback also runs once on first
    // composition.
    LaunchedEffect(imeHeightPx) {
        imeInsetChanged(with(density) { imeHeightPx.toDp() })
    }

    DisposableEffect(view) {
        observeKeyboardVisibility(
            activity = activity,
            view = view,
            onKeyboardVisibilityChanged = keyboardVisibilityChanged,
            onKeyboardHidden = keyboardHidden,
            scope = this
        )
    }
}

private fun observeKeyboardVisibility(
    activity: Activity?,
    view: View,
    onKeyboardVisibilityChanged: (Boolean) -> Unit,
    onKeyboardHidden: () -> Unit,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val window = activity?.window
    val rootView = window?.decorView?.rootView
    val visibleFrame = Rect()
    // Starts false, so a layout pass with the keyboard hidden sends no callback; the closures
    // below keep this flag across passes.
    var lastVisible = false

    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        checkKeyboardVisibility(
            rootView = rootView,
            visibleFrame = visibleFrame,
            lastVisible = { lastVisible },
            onVisibilityChanged = { visible -> lastVisible = visible },
            onKeyboardVisibilityChanged = onKeyboardVisibilityChanged,
            onKeyboardHidden = onKeyboardHidden
        )
    }

    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    return KeyboardListenerDisposer(view, listener)
}

private fun checkKeyboardVisibility(
    rootView: View?,
    visibleFrame: Rect,
    lastVisible: () -> Boolean,
    onVisibilityChanged: (Boolean) -> Unit,
    onKeyboardVisibilityChanged: (Boolean) -> Unit,
    onKeyboardHidden: () -> Unit
) {
    rootView?.getWindowVisibleDisplayFrame(visibleFrame)
    val screenHeight = rootView?.height ?: 0
    // Example: a root height of 2000 and a visible bottom of 1200 give 800, which is above the 300
    // threshold, so the keyboard counts as visible.
    val keypadHeight = screenHeight - visibleFrame.bottom
    // The keyboard counts as shown once it covers more than 15% of the root view's height.
    val isVisible = keypadHeight > screenHeight * 0.15
    // Callbacks fire only on transitions, and onKeyboardHidden runs after the visibility callback
    // each time the keyboard goes from shown to hidden.
    if (lastVisible() != isVisible) {
        onKeyboardVisibilityChanged(isVisible)
        if (!isVisible) {
            onKeyboardHidden()
        }
    }
    onVisibilityChanged(isVisible)
}
