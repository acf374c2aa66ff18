/*
 * Room generates the implementation from these annotations. Characters are read one by characterId
 * or all at once, and are written as whole CharacterEntity rows. Because insert replaces on
 * conflict, it also works as an upsert, while update changes only a row that already exists.
 */
package com.galnevex.dalravex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.galnevex.dalravex.data.db.entity.CharacterEntity

/**
 * Character table access. Every call suspends and returns its result.
 */
@Dao
interface CharacterDao {
    /**
     * Yields null when no row has this characterId.
     */
    @Query("SELECT * FROM characters WHERE characterId = :characterId")
    suspend fun getCharacterById(characterId: Long): CharacterEntity?
    
    @Query("SELECT * FROM characters")
    suspend fun getAllCharacters(): List<CharacterEntity>
    
    /**
     * REPLACE drops any row with the same key and inserts the new one. The Long is the inserted
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(character: CharacterEntity): Long
    
    /**
     * Matches by primary key. The Integer is the count of rows changed, 0 when none matched.
     */
    @Update
    suspend fun update(character: CharacterEntity): Int
    
    /**
     * Matches the row by primary key, so only the entity's key has to be correct. The Int is the
     * number of rows deleted, 0 when none matched.
     */
    @Delete
    suspend fun delete(character: CharacterEntity): Int
}
