/*
 * Exposes each piece of login state as a StateFlow, which always holds a current value for new
 * collectors, and changes that state through suspend writes.
 */
package userdata

import com.galnevex.dalravex.data.model.UserInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * 本地登录态：是否登录、用户 id、用户信息、token 与登录时间。
 */
interface UserLocalDataSource {
    val loggedInFlow: StateFlow<Boolean>
    val userIdFlow: StateFlow<Long>
    val userInfoFlow: StateFlow<UserInfo?>
    val tokenFlow: StateFlow<String>
    val loginTimestampFlow: StateFlow<Long>

    suspend fun updateToken(token: String, timestamp: Long)

    suspend fun saveUserInfo(userInfo: UserInfo)

    suspend fun clearLoginState()

    suspend fun saveUserLogin(userInfo: UserInfo, token: String)
}
