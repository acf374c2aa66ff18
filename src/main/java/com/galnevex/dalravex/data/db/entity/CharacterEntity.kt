/*
 * Room row for one character, keyed by characterId.
 */
package com.galnevex.dalravex.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Omitting status stores 0.
 */
@Entity(tableName = "characters")
data class CharacterEntity(
    @PrimaryKey val characterId: Long,
    val nickname: String,
    val avatarUrl: String,
    val bgUrl: String,
    val status: Int = 0
)
