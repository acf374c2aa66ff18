/*
 * Gives the push library the user id and token, read from the local data source's flows on each
 * access.
 */
package com.galnevex.dalravex.utils.push

import com.ximalaya.ting.android.xmpushservice.PushUserInfo
import userdata.UserLocalDataSource

class UserSessionProvider(private val userLocalDataSource: UserLocalDataSource) : PushUserInfo {
    override val userId: Long
        get() = userLocalDataSource.userIdFlow.value
    override val token: String?
        get() = userLocalDataSource.tokenFlow.value
}
