/*
 * Checks the phone check LoginViewModel makes before it requests a verification code, with a fake
 * LoginRepository that accepts every request and records the phone. The first phone must be
 * refused with a toast, leave the step at INITIAL and send no request. A second, valid phone must
 * be sent once, move the step to verification and start a countdown of 60. Posted actions are
 * handled only when the paused main looper is idled.
 */
package com.galnevex.dalravex.ui.login

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.login.repository.TokenResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LoginViewModelTest {

    /** Answers like a server that accepts every SMS request; records the phones asked for. */
    private class RecordingLoginRepository : LoginRepository {
        /**
         * Phones in the order they were requested; the assertions compare the whole list.
         */
        val codeRequests = mutableListOf<String>()
        override fun observeLoginState(): Flow<Result<Unit>> = flowOf(Result.success(Unit))
        /**
         * Calls this test does not make answer failure, so any path that reached them would see an
         * error.
         */
        override fun observeCurrentUser(): Flow<Result<TokenResponse>> = flowOf(Result.failure(Exception("unused")))
        override fun observeLoginConfig(): Flow<Result<Unit>> = flowOf(Result.success(Unit))
        override fun requestVerificationCode(phone: String): Flow<Result<ApiResponse<Unit>>> {
            codeRequests += phone
            return flowOf(Result.success(ApiResponse(code = 0)))
        }
        override fun loginByPhone(phone: String, code: String, smsId: String): Flow<Result<ApiResponse<UserInfo>>> =
            flowOf(Result.failure(Exception("unused")))
        /**
         * checkAccount answers true for any phone.
         */
        override fun checkAccount(phone: String): Flow<Result<ApiResponse<Boolean>>> = flowOf(Result.success(ApiResponse(code = 0, data = true)))
    }

    private fun newModel(repository: LoginRepository): LoginViewModel {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // A real DebugManager over a real DataStoreManager on the Robolectric application, using
        // the default Json instance.
        return LoginViewModel(repository, DebugManager(context, DataStoreManager(context, Json)))
    }

    @Test
    fun anInvalidPhoneIsRefusedWithTheAppsMessageAndNoCodeIsRequested() {
        val repository = RecordingLoginRepository()
        val model = newModel(repository)

        // A ten-digit number, which the model must refuse.
        model.postAction(LoginIntent.InputPhoneNumber("1281234567"))
        model.postAction(LoginIntent.SendVerificationCode)
        // The model's work is posted to the main looper, which runs nothing until idled.
        shadowOf(Looper.getMainLooper()).idle()

        // The refusal arrives as the next effect, failing after 1 s if none was sent.
        val effect = runBlocking { withTimeout(1_000) { model.effects.first() } }
        assertEquals(LoginEffect.ShowToast("请输入正确的手机号"), effect)
        assertFalse(model.state.value.isPhoneNumberValid)
        assertEquals(LoginContract.LoginStep.INITIAL, model.state.value.loginStep)
        // No request reached the repository for the refused phone.
        assertEquals(emptyList<String>(), repository.codeRequests)

        // 合法手机号：请求验证码并进入验证码步骤
        model.postAction(LoginIntent.InputPhoneNumber("13812345678"))
        model.postAction(LoginIntent.SendVerificationCode)
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one request, carrying the phone as typed.
        assertEquals(listOf("13812345678"), repository.codeRequests)
        assertEquals(LoginContract.LoginStep.VERIFICATION_CODE, model.state.value.loginStep)
        // The countdown reads its starting value of 60 right after the step changes.
        assertEquals(60, model.state.value.countdown)
    }
}
