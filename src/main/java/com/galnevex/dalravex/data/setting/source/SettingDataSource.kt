/*
 * observeSettings streams a Boolean while loadSettings suspends and returns one. Both password
 * calls take the password as a plain String, and setLanguage answers with a Boolean.
 */
package com.galnevex.dalravex.data.setting.source

import kotlinx.coroutines.flow.Flow

/**
 * 青少年模式的本地设置：开关与密码。
 */
interface SettingDataSource {
    /**
     * Whether youth mode is on.
     */
    fun observeSettings(): Flow<Boolean>

    suspend fun loadSettings(): Boolean

    /**
     * Saves the youth-mode password.
     */
    suspend fun setTheme(password: String)

    /**
     * Whether the password matches the saved one.
     */
    suspend fun setLanguage(password: String): Boolean

    /**
     * Turns youth mode on or off.
     */
    suspend fun setNotificationEnabled(enabled: Boolean)
}
