/*
 * Immutable snapshot of the profile editor: the draft fields, a nickname length cap of 24 by
 * default, and flags for an upload or save in flight.
 */
package com.galnevex.dalravex.ui.profile

import com.galnevex.dalravex.architecture.UiState
import app.data.mapper.Gender

internal data class ProfileEditState(
    val nickname: String = "",
    val avatar: String = "",
    val gender: Gender = Gender.Unknown,
    val maxNicknameLength: Int = 24,
    val isSubmitting: Boolean = false,
    val isUploading: Boolean = false,
    val tempAvatarUri: String? = null,
    val errorMessage: String? = null,
) : UiState
