/*
 * Drives IdentitySettingViewModel with a fake IdentityRepository that records every save and
 * answers success. A blank name must produce a toast and no save. A filled form must produce a
 * success toast, then a SaveSucceeded effect with the same values, and exactly one recorded save.
 */
package com.galnevex.dalravex.ui.identity

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.mapper.Gender
import com.galnevex.dalravex.data.identity.repository.IdentityRepository
import com.galnevex.dalravex.data.model.ApiResponse
import identity.model.IdentitySettingDto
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
class IdentitySettingViewModelTest {

    private val saved = mutableListOf<Triple<String, Gender, String>>()
    private val repository = object : IdentityRepository {
        // Loading answers success with no data, so the model starts without a loaded persona.
        override fun observeUserById(id: Long): Flow<Result<ApiResponse<IdentitySettingDto>>> =
            flowOf(Result.success(ApiResponse(code = 0, msg = null, data = null)))

        // The save is recorded when the flow is built, before anyone collects it.
        override fun loginWithCredentials(id: Long, name: String, gender: Gender, desc: String): Flow<Result<ApiResponse<Unit>>> {
            saved += Triple(name, gender, desc)
            return flowOf(Result.success(ApiResponse(code = 0, msg = null, data = Unit)))
        }
    }

    /**
     * Runs pending main-looper work so posted actions get handled, then takes the next effect,
     * failing after 2 s if none comes; successive calls must give successive effects.
     */
    private fun IdentitySettingViewModel.nextEffect(): IdentitySettingEffect {
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { withTimeout(2000) { effects.first() } }
    }

    @Test
    fun saveRefusesBlankNameAndSendsTheEditedPersona() {
        val model = IdentitySettingViewModel(repository)

        // Three spaces: blank rather than empty, and still refused.
        model.postAction(IdentitySettingIntent.NameChanged("   "))
        model.postAction(IdentitySettingIntent.Save)
        assertEquals(IdentitySettingEffect.ShowToast("请输入姓名"), model.nextEffect())
        assertTrue(saved.isEmpty())

        model.postAction(IdentitySettingIntent.NameChanged("小林"))
        model.postAction(IdentitySettingIntent.GenderChanged(Gender.Female))
        model.postAction(IdentitySettingIntent.DescChanged("喜欢猫"))
        model.postAction(IdentitySettingIntent.Save)
        assertEquals(IdentitySettingEffect.ShowToast("保存成功"), model.nextEffect())
        assertEquals(IdentitySettingEffect.SaveSucceeded("小林", Gender.Female, "喜欢猫"), model.nextEffect())
        // Gender.Female is cast to Gender so the expected list gets the same element type as
        // saved.
        assertEquals(listOf(Triple("小林", Gender.Female as Gender, "喜欢猫")), saved)
    }
}
