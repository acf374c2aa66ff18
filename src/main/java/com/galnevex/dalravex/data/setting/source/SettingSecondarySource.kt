/*
 * A single suspend call returning the Setting list wrapped in Result.
 */
package com.galnevex.dalravex.data.setting.source

import com.galnevex.dalravex.data.model.Setting

/**
 * The settings list served by the backend, kept apart from the local settings source.
 */
interface SettingSecondarySource {
    suspend fun clearCache(): Result<List<Setting>>
}
