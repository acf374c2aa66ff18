/*
 * Gathers the settings calls for the use-case layer behind one interface. Only clearCache reports
 * failure through Result, and the other calls return values or Unit directly.
 */
package com.galnevex.dalravex.data.setting.repository

import com.galnevex.dalravex.data.model.Setting
import kotlinx.coroutines.flow.Flow

/**
 * Mirrors SettingDataSource and adds clearCache, the backend settings list.
 */
interface SettingRepository {
    fun observeSettings(): Flow<Boolean>

    suspend fun loadSettings(): Boolean

    suspend fun setTheme(password: String)

    suspend fun setLanguage(password: String): Boolean

    suspend fun setNotificationEnabled(enabled: Boolean)

    suspend fun clearCache(): Result<List<Setting>>
}
