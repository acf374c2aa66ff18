/*
 * Routes reads, observation and writes of settings to the local source and cache clearing to the
 * secondary source. Every call returns the source's result directly, without the inherited request
 * wrapper.
 */
package com.galnevex.dalravex.data.setting.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.setting.source.SettingDataSource
import com.galnevex.dalravex.data.setting.source.SettingSecondarySource

/**
 * Settings are read and written only through the local source; the remote source is used only by
 * clearCache.
 */
class SettingRepositoryImpl(
    private val remoteDataSource: SettingSecondarySource,
    private val localDataSource: SettingDataSource,
) : BaseRepository(), SettingRepository {

    /**
     * The local source's stream is returned as is, so every emission comes straight from it.
     */
    override fun observeSettings() = localDataSource.observeSettings()

    override suspend fun loadSettings() = localDataSource.loadSettings()

    /**
     * The value named password is handed to the local setLanguage unchanged, and its result is
     * returned to the caller.
     */
    override suspend fun setLanguage(password: String) = localDataSource.setLanguage(password)

    /**
     * Unlike setLanguage, the block body here returns Unit and drops any value the local setTheme
     * produces.
     */
    override suspend fun setTheme(password: String) {
        localDataSource.setTheme(password)
    }

    override suspend fun setNotificationEnabled(enabled: Boolean) {
        localDataSource.setNotificationEnabled(enabled)
    }

    override suspend fun clearCache() = remoteDataSource.clearCache()
}
