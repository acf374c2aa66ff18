/*
 * Intents of the profile edit screen: three field edits, each carrying only its new value, and a
 * save request that carries nothing.
 */
package com.galnevex.dalravex.ui.profile

import app.data.mapper.Gender
import com.galnevex.dalravex.architecture.UiIntent

internal sealed class ProfileEditIntent : UiIntent {
    data class ChangeNickname(val nickname: String) : ProfileEditIntent()
    data class ChangeGender(val gender: Gender) : ProfileEditIntent()
    data class ChangeAvatar(val uri: String) : ProfileEditIntent()
    data object SaveProfile : ProfileEditIntent()
}
