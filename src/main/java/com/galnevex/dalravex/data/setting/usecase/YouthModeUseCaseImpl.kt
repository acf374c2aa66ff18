/*
 * Passes each setting call straight through to SettingRepository and adds two text forms of the
 * enabled flag. clearCache reads the flag once, and observeCacheSize maps every emitted flag to
 * text.
 */
package com.galnevex.dalravex.data.setting.usecase

import com.galnevex.dalravex.data.setting.repository.SettingRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class YouthModeUseCaseImpl(
    private val settingRepository: SettingRepository
) : SettingUseCase {

    override fun observeSettings(): Flow<Boolean> = settingRepository.observeSettings()

    override suspend fun loadSettings(): Boolean = settingRepository.loadSettings()

    override suspend fun setLanguage(password: String): Boolean {
        return settingRepository.setLanguage(password)
    }

    override suspend fun setTheme(password: String) {
        settingRepository.setTheme(password)
    }

    override suspend fun setNotificationEnabled(enabled: Boolean) {
        settingRepository.setNotificationEnabled(enabled)
    }

    override suspend fun clearCache(): String {
        // The one-shot load gives the stored value at call time, so stored true returns 已开启 and
        // stored false returns 未开启.
        val enabled = settingRepository.loadSettings()
        // These labels must match those in observeCacheSize so one-shot and observed
        // text agree.
        return if (enabled) "已开启" else "未开启"
    }

    override fun observeCacheSize(): Flow<String> {
        // Maps each value from observeSettings to the same labels as clearCache.
        return settingRepository.observeSettings().map { enabled ->
            if (enabled) "已开启" else "未开启"
        }
    }
}
