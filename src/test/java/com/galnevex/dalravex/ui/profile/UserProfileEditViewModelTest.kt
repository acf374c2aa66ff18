/*
 * Checks that UserProfileEditViewModel refuses a blank or over-long nickname with a toast effect
 * and never calls the repository. Both repositories are in-memory objects. The profile one records
 * every nickname it is asked to save, and the upload one always answers success with a fixed URL.
 * Effects are read one at a time after idling the main looper.
 */
package com.galnevex.dalravex.ui.profile

import android.net.Uri
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.mapper.Gender
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.profile.repository.ProfileRepository
import com.galnevex.dalravex.data.upload.repository.UploadRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UserProfileEditViewModelTest {

    /**
     * This list grows only when updateProfile is called, so staying empty proves no save request
     * was made.
     */
    private val updates = mutableListOf<String>()
    private val profile = object : ProfileRepository {
        override fun updateProfile(nickname: String, gender: Gender, avatar: String?): Flow<Result<ApiResponse<Unit>>> {
            updates += nickname
            return flowOf(Result.success(ApiResponse(code = 0, msg = null, data = Unit)))
        }
    }
    private val upload = object : UploadRepository {
        override fun uploadImage(imageUri: Uri): Flow<Result<ApiResponse<String>>> =
            flowOf(Result.success(ApiResponse(code = 0, msg = null, data = "https://img.example/a.png")))
    }

    @Test
    fun blankOrTooLongNicknameIsRefusedWithoutARequest() {
        val model = UserProfileEditViewModel(profile, upload)
        // Idling runs the posted actions, and first() takes the next effect. The 2-second timeout
        // fails the test instead of hanging if no effect is emitted.
        fun next(): ProfileEditEffect {
            shadowOf(Looper.getMainLooper()).idle()
            return runBlocking { withTimeout(2000) { model.effects.first() } }
        }
        // The nickname is a single space, which the view model is expected to treat as blank.
        model.setProfileDraft(" ", Gender.Male, "")
        model.postAction(ProfileEditIntent.SaveProfile)
        assertEquals(ProfileEditEffect.ShowToast("昵称不能为空"), next())

        // 25 characters is one over the 24-character limit. Only the nickname changes; gender and
        // avatar stay as drafted.
        model.postAction(ProfileEditIntent.ChangeNickname("a".repeat(25)))
        model.postAction(ProfileEditIntent.SaveProfile)
        assertEquals(ProfileEditEffect.ShowToast("昵称长度不能超过24个字符"), next())
        assertTrue(updates.isEmpty())
    }
}
