/*
 * Both calls wrap their outcome in Result, and saving takes a list so that several characters are
 * written in one call.
 */
package com.galnevex.dalravex.data.role.source.local

import com.galnevex.dalravex.data.db.entity.CharacterEntity

/**
 * 角色信息的本地缓存（Room characters 表）
 */
interface RoleLocalDataSource {
    suspend fun saveCharacterInfoToLocal(characters: List<CharacterEntity>): Result<Boolean>

    suspend fun getCharacterInfo(characterId: Long): Result<CharacterEntity>
}
