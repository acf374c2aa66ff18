package com.galnevex.dalravex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnevex.dalravex.data.db.entity.CharacterEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Character table access. Every call takes a trailing Continuation, so it suspends, and the Object
 * return carries the result.
 */
@Dao
public interface CharacterDao {
    /**
     * Yields null when no row has this characterId.
     */
    @Query("SELECT * FROM characters WHERE characterId = :characterId")
    Object getCharacterById(long characterId, Continuation<? super CharacterEntity> continuation);
    
    @Query("SELECT * FROM characters")
    Object getAllCharacters(Continuation<? super List<CharacterEntity>> continuation);
    
    /**
     * REPLACE drops any row with the same key and inserts the new one. The Long is the inserted
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(CharacterEntity character, Continuation<? super Long> continuation);
    
    /**
     * Matches by primary key. The Integer is the count of rows changed, 0 when none matched.
     */
    @Update
    Object update(CharacterEntity character, Continuation<? super Integer> continuation);
    
    @Delete
    Object delete(CharacterEntity character, Continuation<? super Integer> continuation);
}
