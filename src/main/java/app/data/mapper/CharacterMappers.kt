/*
 * Converts both role DTO shapes into the same CharacterEntity. Id, nickname and status are copied
 * directly, avatar becomes avatarUrl and imageUrl becomes bgUrl.
 */
package app.data.mapper

import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail

/**
 * 角色服务 DTO 与实体类的映射扩展
 *
 * DTO → `CharacterEntity`
 *
 */
fun RoleInfo.fromRoleInfo(): CharacterEntity =
    CharacterEntity(
        characterId = characterId,
        nickname    = nickname,
        avatarUrl   = avatar,
        bgUrl       = imageUrl,
        status      = status
    )

/**
 * Uses the same field mapping as fromRoleInfo; keep the two in step so entities built from either
 * DTO match.
 */
fun RoleInfoDetail.fromRoleInfoDetail(): CharacterEntity =
    CharacterEntity(
        characterId = characterId,
        nickname    = nickname,
        avatarUrl   = avatar,
        bgUrl       = imageUrl,
        status      = status
    )
