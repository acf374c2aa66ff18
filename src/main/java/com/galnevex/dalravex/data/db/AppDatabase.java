/*
 * Declares the Room database at schema version 1 over three tables: chat sessions, chat messages
 * and characters. Callers reach each table only through the abstract DAO getters, which the
 * implementation class supplies. Because exportSchema is false, no schema file is written at build
 * time.
 */
package com.galnevex.dalravex.data.db;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.galnevex.dalravex.data.db.dao.CharacterDao;
import com.galnevex.dalravex.data.db.dao.ChatMessageDao;
import com.galnevex.dalravex.data.db.dao.ChatSessionDao;
import com.galnevex.dalravex.data.db.entity.CharacterEntity;
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity;
import com.galnevex.dalravex.data.db.entity.ChatSessionEntity;

@Database(entities = {ChatSessionEntity.class, ChatMessageEntity.class, CharacterEntity.class}, version = 1, exportSchema = false)
@StabilityInferred(parameters = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ChatSessionDao getChatSessionDao();

    public abstract ChatMessageDao getChatMessageDao();

    public abstract CharacterDao getCharacterDao();
}
