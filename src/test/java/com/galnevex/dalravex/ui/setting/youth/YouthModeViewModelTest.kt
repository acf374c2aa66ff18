/*
 * Tests YouthModeViewModel against the real use case, repository and DataStore-backed local
 * source. Only the secondary source is replaced. Actions are posted and the test waits on state.
 * Because DataStore works off the main thread, awaitState alternates between running the main
 * looper and sleeping until the state matches. After each change the test reads the stored flag
 * back through useCase.loadSettings, so it checks persistence as well as the view state. The
 * enable and disable flows run in sequence on one model.
 */
package com.galnevex.dalravex.ui.setting.youth

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.model.Setting
import com.galnevex.dalravex.data.setting.repository.SettingRepositoryImpl
import com.galnevex.dalravex.data.setting.source.SettingLocalDataSourceImpl
import com.galnevex.dalravex.data.setting.source.SettingSecondarySource
import com.galnevex.dalravex.data.setting.usecase.YouthModeUseCaseImpl
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class YouthModeViewModelTest {

    /**
     * The store uses the application context, so every model built in this test shares the same
     * persisted settings.
     */
    private val store = DataStoreManager(ApplicationProvider.getApplicationContext(), Json)
    private val useCase = YouthModeUseCaseImpl(
        SettingRepositoryImpl(
            object : SettingSecondarySource {
                // Answers clearCache with an empty list, so the repository needs no network.
                override suspend fun clearCache(): Result<List<Setting>> = Result.success(emptyList())
            },
            SettingLocalDataSourceImpl(store)
        )
    )

    /** Runs the main looper until the view model's state meets the condition (DataStore works off the main thread). */
    private fun YouthModeViewModel.awaitState(condition: (YouthModeState) -> Boolean): YouthModeState {
        // At most 200 rounds of 10 ms sleep, about 2 s plus looper time, before the assertion
        // error reports the last state.
        repeat(200) {
            // Idling the main looper runs the state updates that the view model posts there.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(state.value)) return state.value
            Thread.sleep(10)
        }
        throw AssertionError("state not reached: ${state.value}")
    }

    @Test
    fun mismatchedConfirmationIsRefusedAndMatchingOneTurnsYouthModeOn() {
        val model = YouthModeViewModel(useCase)
        // The initial load must finish before any action is posted.
        model.awaitState { !it.loading }

        model.postAction(YouthModeIntent.EnableRequested)
        model.postAction(YouthModeIntent.PasswordChanged("1234"))
        // After the first password, the input mode must move to confirming.
        model.awaitState { it.passwordInputMode == YouthModeContract.PasswordInputMode.CONFIRMING_PASSWORD }

        model.postAction(YouthModeIntent.ConfirmPasswordChanged("4321"))
        val refused = model.awaitState { it.errorMessage.isNotEmpty() }
        assertEquals("两次输入的密码不一致，请重新输入", refused.errorMessage)
        // A refused confirmation clears the confirm field and leaves the mode off, both in view
        // state and in storage.
        assertEquals("", refused.confirmPassword)
        assertFalse(refused.isYouthModeEnabled)
        assertFalse(runBlocking { useCase.loadSettings() })

        model.postAction(YouthModeIntent.ConfirmPasswordChanged("1234"))
        model.awaitState { it.isYouthModeEnabled && !it.loading }
        // The matching confirmation must persist the flag as true, not only set it in the view
        // state.
        assertTrue(runBlocking { useCase.loadSettings() })

        // 关闭：错误密码被拒绝，正确密码关闭
        model.postAction(YouthModeIntent.DisableRequested)
        // PasswordSubmitted, unlike the two changes used when turning the mode on, carries the
        // password for turning it off.
        model.postAction(YouthModeIntent.PasswordSubmitted("0000"))
        val wrong = model.awaitState { it.errorMessage.isNotEmpty() }
        assertEquals("密码错误，请重新输入", wrong.errorMessage)
        // A wrong password leaves the mode enabled.
        assertTrue(wrong.isYouthModeEnabled)

        model.postAction(YouthModeIntent.PasswordSubmitted("1234"))
        model.awaitState { !it.isYouthModeEnabled && !it.loading }
        // Turning the mode off must persist the flag as false.
        assertFalse(runBlocking { useCase.loadSettings() })
    }
}
