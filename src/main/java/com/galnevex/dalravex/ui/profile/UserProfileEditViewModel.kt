/*
 * Holds the profile edit draft and drives its two network operations. Screen intents route through
 * dispatchIntent to setters that copy the state. An avatar change or a save first sets a busy
 * flag, then launches a repository flow in viewModelScope and hands each emitted Result to a
 * nested collector. The collectors clear the flag, store the uploaded avatar on success, and
 * report outcomes as toast or Done effects.
 */
package com.galnevex.dalravex.ui.profile

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.profile.repository.ProfileRepository
import com.galnevex.dalravex.data.upload.repository.UploadRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.data.mapper.Gender

@HiltViewModel
internal class UserProfileEditViewModel @Inject constructor(
    private val userProfileRepository: ProfileRepository,
    private val uploadRepository: UploadRepository,
) : BaseViewModel<ProfileEditState, ProfileEditIntent, ProfileEditEffect>(ProfileEditState()) {

    /**
     * Every action from the base class goes straight to dispatchIntent, so both entry points
     * behave the same.
     */
    override fun handleAction(action: ProfileEditIntent) {
        dispatchIntent(action)
    }

    fun dispatchIntent(intent: ProfileEditIntent) {
        when (intent) {
            is ProfileEditIntent.ChangeNickname -> updateNickname(intent.nickname)
            is ProfileEditIntent.ChangeGender -> updateGender(intent.gender)
            is ProfileEditIntent.ChangeAvatar -> updateAvatar(intent.uri)
            is ProfileEditIntent.SaveProfile -> saveProfile()
        }
    }

    /**
     * Sets nickname, gender and avatar in one state update, leaving the flags and
     * maxNicknameLength untouched.
     */
    fun setProfileDraft(
        nickname: String,
        gender: Gender,
        avatar: String,
    ) {
        updateState {
            withProfile(nickname, avatar, gender, it)
        }
    }

    fun updateNickname(nickname: String) {
        updateState { withNickname(nickname, it) }
    }

    fun updateGender(gender: Gender) {
        updateState { withGender(gender, it) }
    }

    /**
     * isUploading is set before the coroutine starts, so a save issued right after is refused
     * until AvatarUploadCollector clears it. The raw string is kept so it can be stored as
     * tempAvatarUri on success.
     */
    fun updateAvatar(uriString: String) {
        val uri = Uri.parse(uriString)
        updateState { withUploading(it) }
        viewModelScope.launch {
            uploadRepository.uploadImage(uri)
                .collect(AvatarUploadCollector(this@UserProfileEditViewModel, uriString))
        }
    }

    /**
     * Checks run in order: blank nickname, then length, then pending upload. The first failure
     * sends one toast and makes no request. For example, with the default cap of 24, a
     * 25-character nickname is rejected by the length check before the upload check runs.
     */
    fun saveProfile() {
        // The snapshot is read once, so the request sends the values seen at validation time even
        // if edits arrive while it runs.
        val state = state.value
        if (state.nickname.isBlank()) {
            sendEffect(ProfileEditEffect.ShowToast("昵称不能为空"))
            return
        }
        if (state.nickname.length > state.maxNicknameLength) {
            sendEffect(ProfileEditEffect.ShowToast("昵称长度不能超过${state.maxNicknameLength}个字符"))
            return
        }
        if (state.isUploading) {
            sendEffect(ProfileEditEffect.ShowToast("头像正在上传中，请稍候再试"))
            return
        }

        updateState { withSubmitting(it) }
        viewModelScope.launch {
            userProfileRepository.updateProfile(
                nickname = state.nickname,
                gender = state.gender,
                avatar = state.avatar,
            ).collect(SaveProfileCollector(this@UserProfileEditViewModel))
        }
    }

    private fun withNickname(nickname: String, current: ProfileEditState) =
        current.copy(nickname = nickname)

    private fun withGender(gender: Gender, current: ProfileEditState) =
        current.copy(gender = gender)

    private fun withProfile(
        nickname: String,
        avatar: String,
        gender: Gender,
        current: ProfileEditState,
    ) = current.copy(
        nickname = nickname,
        avatar = avatar,
        gender = gender,
    )

    private fun withUploading(current: ProfileEditState) =
        current.copy(isUploading = true)

    private fun withSubmitting(current: ProfileEditState) =
        current.copy(isSubmitting = true)

    /**
     * Handles each save result. The submitting flag is cleared first. A success response then
     * yields its message, or a default, followed by Done. A failed response yields a toast only,
     * and a thrown error becomes a network failure toast.
     */
    private class SaveProfileCollector(
        private val model: UserProfileEditViewModel,
    ) : FlowCollector<Result<ApiResponse<Unit>>> {

        override suspend fun emit(value: Result<ApiResponse<Unit>>) {
            val model = model
            model.updateState { clearSubmitting(it) }

            val error = value.exceptionOrNull()
            if (error == null) {
                val resp = value.getOrThrow()
                if (resp.isSuccess()) {
                    model.sendEffect(ProfileEditEffect.ShowToast(resp.msg ?: "保存成功"))
                    model.sendEffect(ProfileEditEffect.Done)
                } else {
                    model.sendEffect(ProfileEditEffect.ShowToast(resp.msg ?: "保存失败，请稍后重试"))
                }
            } else {
                model.sendEffect(
                    ProfileEditEffect.ShowToast(error.message?.let { "网络请求失败: $it" } ?: "网络请求失败: 未知错误")
                )
            }
        }

        private fun clearSubmitting(current: ProfileEditState): ProfileEditState =
            current.copy(isSubmitting = false)
    }

    /**
     * Handles each upload result. Every branch resets isUploading, but only a successful response
     * with non-null data replaces avatar with the returned string and records the local URI it
     * came from.
     */
    private class AvatarUploadCollector(
        private val model: UserProfileEditViewModel,
        private val tempAvatarUri: String,
    ) : FlowCollector<Result<ApiResponse<String>>> {

        override suspend fun emit(value: Result<ApiResponse<String>>) {
            val error = value.exceptionOrNull()
            if (error == null) {
                val resp = value.getOrThrow()
                val data = resp.data
                // A success code without data counts as a failure, which keeps the cast in
                // withAvatarUrl valid.
                if (!resp.isSuccess() || data == null) {
                    model.updateState { clearUploading(it) }
                    model.sendEffect(ProfileEditEffect.ShowToast(resp.msg ?: "头像上传失败"))
                } else {
                    model.updateState { withAvatarUrl(resp, this@AvatarUploadCollector.tempAvatarUri, it) }
                    model.sendEffect(ProfileEditEffect.ShowToast("头像上传成功"))
                }
            } else {
                model.updateState { clearUploadingAfterError(it) }
                model.sendEffect(
                    ProfileEditEffect.ShowToast(error.message?.let { "头像上传失败：$it" } ?: "头像上传失败：未知错误")
                )
            }
        }

        private fun withAvatarUrl(
            response: ApiResponse<String>,
            tempAvatarUri: String,
            current: ProfileEditState,
        ): ProfileEditState =
            current.copy(
                isUploading = false,
                avatar = response.data as String,
                tempAvatarUri = tempAvatarUri,
            )

        private fun clearUploading(current: ProfileEditState): ProfileEditState =
            current.copy(isUploading = false)

        private fun clearUploadingAfterError(current: ProfileEditState): ProfileEditState =
            current.copy(isUploading = false)
    }
}
