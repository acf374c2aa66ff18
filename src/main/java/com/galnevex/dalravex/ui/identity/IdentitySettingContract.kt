/*
 * Defines the identity settings screen's model: the state holds the edited name, gender and
 * description for one character id, each change intent carries one new value, Save submits the
 * edit, and the effects carry a toast message or the saved values.
 */
package com.galnevex.dalravex.ui.identity

import app.data.mapper.Gender
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState

data class IdentitySettingState(
    val characterId: Long = 0L,
    val isLoading: Boolean = false,
    val name: String = "",
    val gender: Gender = Gender.Unknown,
    val desc: String = ""
) : UiState

sealed class IdentitySettingIntent : UiIntent {
    data class NameChanged(val value: String) : IdentitySettingIntent()
    data class GenderChanged(val value: Gender) : IdentitySettingIntent()
    data class DescChanged(val value: String) : IdentitySettingIntent()
    data object Save : IdentitySettingIntent()
}

sealed class IdentitySettingEffect : UiEffect {
    data class ShowToast(val message: String) : IdentitySettingEffect()
    /**
     * Carries the three saved fields, so a receiver can use them without reading the state again.
     */
    data class SaveSucceeded(val name: String, val gender: Gender, val desc: String) : IdentitySettingEffect()
}
