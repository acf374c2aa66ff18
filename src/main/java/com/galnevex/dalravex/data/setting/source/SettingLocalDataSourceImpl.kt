/*
 * Keeps a youth-mode flag and a password in DataStore through dataStoreManager, and mirrors the
 * flag in a StateFlow that starts collecting as soon as the object is built. observeSettings
 * returns that StateFlow, which holds false until DataStore first emits. loadSettings and
 * setLanguage read stored values once with first(), while setTheme and setNotificationEnabled
 * write them.
 */
package com.galnevex.dalravex.data.setting.source

import com.galnevex.dalravex.architecture.source.local.BaseDataStoreDataSource
import com.galnevex.dalravex.data.DataStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * 青少年模式本地数据源实现
 * 管理内存状态并通过 DataStore 实现持久化
 */
class SettingLocalDataSourceImpl(
    dataStoreManager: DataStoreManager
) : BaseDataStoreDataSource(dataStoreManager), SettingDataSource {

    /**
     * Scope for the eager StateFlow below; SupervisorJob stops one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // 内存 StateFlow，作为数据层对外的状态数据源
    private val youthModeEnabled: StateFlow<Boolean> = dataStoreManager.getBoolean(KEY_YOUTH_MODE_ENABLED)
        .stateIn(scope, SharingStarted.Eagerly, false)

    override fun observeSettings(): Flow<Boolean> = youthModeEnabled

    override suspend fun loadSettings(): Boolean {
        // Reads DataStore directly instead of the StateFlow, so it never returns the false
        // placeholder the StateFlow holds before the first emission.
        return dataStoreManager.getBoolean(KEY_YOUTH_MODE_ENABLED).first()
    }

    override suspend fun setLanguage(password: String): Boolean {
        val storedPassword = dataStoreManager.getString(KEY_YOUTH_MODE_PASSWORD).first()
        // True only when the argument equals the string stored under the password key.
        return storedPassword == password
    }

    override suspend fun setTheme(password: String) {
        // Replaces any password already stored under the same key.
        dataStoreManager.putString(KEY_YOUTH_MODE_PASSWORD, password)
    }

    override suspend fun setNotificationEnabled(enabled: Boolean) {
        // This is the flag that observeSettings and loadSettings read.
        dataStoreManager.putBoolean(KEY_YOUTH_MODE_ENABLED, enabled)
    }

    /**
     * Renaming these keys would stop reads from finding values already saved under the old names.
     */
    companion object {
        private const val KEY_YOUTH_MODE_ENABLED = "youth_mode_enabled"
        private const val KEY_YOUTH_MODE_PASSWORD = "youth_mode_password"
    }
}
