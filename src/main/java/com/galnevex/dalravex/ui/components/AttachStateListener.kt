/*
 * Mirrors a view's window attachment into a Compose boolean state, true on attach and false on
 * detach, so readers recompose when it changes.
 */
package com.galnevex.dalravex.ui.components

import android.view.View
import androidx.compose.runtime.MutableState

class AttachStateListener(private val state: MutableState<Boolean>) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        state.value = true
    }

    override fun onViewDetachedFromWindow(v: View) {
        state.value = false
    }
}
