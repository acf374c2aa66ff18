/*
 * One-shot events the profile editor emits: a toast message, or a signal that editing finished.
 */
package com.galnevex.dalravex.ui.profile

import com.galnevex.dalravex.architecture.UiEffect

internal sealed class ProfileEditEffect : UiEffect {
    data class ShowToast(val message: String) : ProfileEditEffect()
    object Done : ProfileEditEffect()
}
