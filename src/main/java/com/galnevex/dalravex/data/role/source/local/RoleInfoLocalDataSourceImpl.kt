/*
 * Caches character records in the app database and reads them back by id, reporting each outcome
 * as a Result instead of throwing. Both methods reach the character DAO through the database
 * supplied by the base class.
 */
package com.galnevex.dalravex.data.role.source.local

import android.util.Log
import com.galnevex.dalravex.architecture.source.local.BaseDatabaseDataSource
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.utils.log.LogModule

class RoleInfoLocalDataSourceImpl(
    db: AppDatabase
) : BaseDatabaseDataSource(db), RoleLocalDataSource {

    override suspend fun saveCharacterInfoToLocal(characters: List<CharacterEntity>): Result<Boolean> {
        try {
            // Rows are inserted one at a time, so an empty list returns success(true) without
            // touching the database.
            characters.forEach {
                getDatabase().getCharacterDao().insert(it)
            }
            return Result.success(true)
        } catch (e: Exception) {
            LogModule.Character.error("数据库缓存/更新角色信息失败：" + Log.getStackTraceString(e))
            // A failure still comes back as success(false), so callers must check the Boolean, not
            // isFailure.
            return Result.success(false)
        }
    }

    override suspend fun getCharacterInfo(characterId: Long): Result<CharacterEntity> {
        try {
            val cacheInfo = getDatabase().getCharacterDao().getCharacterById(characterId)
            // A missing row becomes a failure rather than a null value.
            if (cacheInfo == null) {
                return Result.failure(Throwable("本地数据库未缓存该角色"))
            } else {
                return Result.success(cacheInfo)
            }
        } catch (e: Exception) {
            LogModule.Character.error("数据库获取角色 (" + characterId + ") 信息失败：" + Log.getStackTraceString(e))
            return Result.failure(e)
        }
    }

}
