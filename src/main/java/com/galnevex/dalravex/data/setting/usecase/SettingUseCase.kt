/*
 * Offers the same five signatures as SettingRepository, from observeSettings to
 * setNotificationEnabled, and adds two String-valued calls. observeCacheSize streams text, and
 * clearCache returns a String in place of the repository's Result list.
 */
package com.galnevex.dalravex.data.setting.usecase

import kotlinx.coroutines.flow.Flow

/**
 * Youth mode for the screens: the switch, its password, and its status text.
 */
interface SettingUseCase {
    fun observeSettings(): Flow<Boolean>

    /**
     * The youth-mode status text ("已开启" / "未开启") as it changes.
     */
    fun observeCacheSize(): Flow<String>

    suspend fun loadSettings(): Boolean

    suspend fun setTheme(password: String)

    suspend fun setLanguage(password: String): Boolean

    suspend fun setNotificationEnabled(enabled: Boolean)

    /**
     * The current youth-mode status text.
     */
    suspend fun clearCache(): String
}
