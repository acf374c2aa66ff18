/*
 * Keeps the signed-in user's state in two places: data-store entries and StateFlows that callers
 * observe. On construction, coroutines on an IO scope collect each stored entry and copy every
 * emission into the matching flow, so the flows pick up persisted values after a restart. The
 * write methods set the flows first and then persist, so observers see a change before the store
 * write finishes. The collectors then carry the stored value back into the same flow. Clearing the
 * login also detaches the message repository.
 */
package com.galnevex.dalravex.data.user.source.local

import com.galnevex.dalravex.architecture.source.local.BaseDataStoreDataSource
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.message.repository.MessageRepositoryCallback
import com.galnevex.dalravex.data.model.UserInfo
import userdata.UserLocalDataSource
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class UserLocalDataSourceImpl(
    dataStoreManager: DataStoreManager,
    private val ntpTimeManager: NtpTimeManager,
    private val messageRepository: MessageRepositoryCallback,
) : BaseDataStoreDataSource(dataStoreManager), UserLocalDataSource {

    /**
     * This scope has no parent job and is never cancelled here, so the five collectors run for as
     * long as this object is alive.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Until the first stored value arrives, the flows hold the logged-out defaults (false, 0,
     * null, empty), so early readers see a signed-out user.
     */
    private val _loggedInFlow = MutableStateFlow(false)
    override val loggedInFlow: StateFlow<Boolean> = _loggedInFlow.asStateFlow()
    private val _userIdFlow = MutableStateFlow(0L)
    override val userIdFlow: StateFlow<Long> = _userIdFlow.asStateFlow()
    private val _userInfoFlow = MutableStateFlow<UserInfo?>(null)
    override val userInfoFlow: StateFlow<UserInfo?> = _userInfoFlow.asStateFlow()
    private val _tokenFlow = MutableStateFlow("")
    override val tokenFlow: StateFlow<String> = _tokenFlow.asStateFlow()
    private val _loginTimestampFlow = MutableStateFlow(0L)
    override val loginTimestampFlow: StateFlow<Long> = _loginTimestampFlow.asStateFlow()

    init {
        initializeUserData()
    }

    /**
     * Each getter returns the store's flow for one key, and these key strings must match the ones
     * the write methods use.
     */
    fun isLoggedIn() = dataStoreManager.getBoolean("is_logged_in")

    fun getLoginTimestamp() = dataStoreManager.getLong("login_timestamp")

    fun getUserId() = dataStoreManager.getLong("user_id")

    fun getDataStoreUserInfo() = dataStoreManager.getObject<UserInfo>("user_info")

    fun getDataStoreAuthToken() = dataStoreManager.getString("auth_token")

    // Mirrors the persisted values into the in-memory state flows.
    private fun initializeUserData() {
        // Each key is collected in its own coroutine, so arrival order across keys is not fixed. A
        // reader may briefly see loggedIn as true while userId is still 0.
        scope.launch {
            isLoggedIn().collectLatest {
                _loggedInFlow.value = it
            }
        }

        scope.launch {
            getUserId().collectLatest {
                _userIdFlow.value = it
            }
        }

        scope.launch {
            getDataStoreUserInfo().collectLatest {
                _userInfoFlow.value = it
            }
        }

        scope.launch {
            getDataStoreAuthToken().collectLatest {
                _tokenFlow.value = it
            }
        }

        scope.launch {
            getLoginTimestamp().collectLatest {
                _loginTimestampFlow.value = it
            }
        }
    }

    override suspend fun updateToken(token: String, timestamp: Long) {
        _tokenFlow.value = token
        // The flow value and the stored login time come from two separate clock reads.
        _loginTimestampFlow.value = ntpTimeManager.getCurrentTimeMillis()
        dataStoreManager.putString("auth_token", token)
        dataStoreManager.putLong("login_timestamp", ntpTimeManager.getCurrentTimeMillis())
    }

    override suspend fun saveUserInfo(userInfo: UserInfo) {
        _userInfoFlow.value = userInfo
        dataStoreManager.putObject("user_info", userInfo)
    }

    /**
     * Resets each flow to its starting default before touching the store. The logged-in flag is
     * written as false, while the other keys are removed.
     */
    override suspend fun clearLoginState() {
        _loggedInFlow.value = false
        _userIdFlow.value = 0
        _userInfoFlow.value = null
        _tokenFlow.value = ""
        _loginTimestampFlow.value = 0

        dataStoreManager.putBoolean("is_logged_in", false)
        dataStoreManager.remove("user_id")
        dataStoreManager.remove("user_info")
        dataStoreManager.remove("auth_token")
        dataStoreManager.remove("login_timestamp")
        // Runs only after every store write above has returned.
        messageRepository.detachRepository()
    }

    /**
     * All five flows change before any store write. If a write fails partway, the flows show the
     * new login while the store holds only part of it.
     */
    override suspend fun saveUserLogin(userInfo: UserInfo, token: String) {
        _loggedInFlow.value = true
        _userIdFlow.value = userInfo.userId
        _userInfoFlow.value = userInfo
        _tokenFlow.value = token
        _loginTimestampFlow.value = ntpTimeManager.getCurrentTimeMillis()

        dataStoreManager.putBoolean("is_logged_in", true)
        dataStoreManager.putLong("user_id", userInfo.userId)
        dataStoreManager.putObject("user_info", userInfo)
        dataStoreManager.putString("auth_token", token)
        dataStoreManager.putLong("login_timestamp", ntpTimeManager.getCurrentTimeMillis())
    }
}
