/*
 * Implements AppDatabase for Room by creating, dropping and checking the three tables, telling
 * Room which tables to watch for writes, and handing out one DAO per table. Room calls
 * createOpenDelegate when it opens the file. On a new file createAllTables builds the schema and
 * stamps its identity hash, and onValidateSchema compares the expected layout of each table with
 * the one on disk. onOpen then starts change tracking on the connection. The DAO getters share
 * this instance as their lock and build each DAO at most once, passing the database so the DAO
 * runs its queries through it.
 */
package com.galnevex.dalravex.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import app.chat.db.ChatMessageDaoImpl;
import app.chat.db.ChatSessionDaoImpl;
import app.chat.db.CharacterDaoImpl;

import com.galnevex.dalravex.data.db.dao.CharacterDao;
import com.galnevex.dalravex.data.db.dao.ChatMessageDao;
import com.galnevex.dalravex.data.db.dao.ChatSessionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO instances stay null until first requested. Being volatile lets the unlocked read
     * in each getter see a fully built DAO written by another thread.
     */
    public volatile CharacterDao _characterDao;
    public volatile ChatMessageDao _chatMessageDao;
    public volatile ChatSessionDao _chatSessionDao;

    @Override // androidx.room.RoomDatabase
    public RoomOpenDelegate createOpenDelegate() {
        // Takes schema version 1 and two hash strings. The first must equal the identity hash that
        // createAllTables writes to room_master_table, so both must be changed together whenever
        // the schema changes.
        return new RoomOpenDelegate(1, "07ea326aa1ff9443a2ab99e8e0f0be3a", "57f72586b25691301c16564955e64344") {
            @Override // androidx.room.RoomOpenDelegate
            public void createAllTables(SQLiteConnection connection) {
                // IF NOT EXISTS keeps these statements harmless when a table is already present.
                // Each column list must match onValidateSchema column for column, or validation
                // fails.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `chat_sessions` (`sessionId` TEXT NOT NULL, `loginUid` INTEGER NOT NULL, `characterId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `sessionType` INTEGER NOT NULL, `latestMessageId` INTEGER, `latestMessageContent` TEXT, `latestMessageSendTime` INTEGER, `latestMessageType` INTEGER, `latestMessageSubtype` INTEGER, `lastSyncedMsgId` INTEGER, PRIMARY KEY(`sessionId`))");
                // id is the only key of chat_messages and is AUTOINCREMENT, so an insert without
                // an id gets a new rowid that is never reused. requestId, msgId, localMsgId and
                // relationId are the only nullable columns.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loginUid` INTEGER NOT NULL, `requestId` INTEGER, `msgId` INTEGER, `localMsgId` INTEGER, `userId` INTEGER NOT NULL, `characterId` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, `content` TEXT NOT NULL, `sendTime` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `upvote` INTEGER NOT NULL, `respond` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `msgSubtype` INTEGER NOT NULL, `direct` INTEGER NOT NULL, `senderType` INTEGER NOT NULL, `relationId` INTEGER, `status` INTEGER NOT NULL, `isStreaming` INTEGER NOT NULL, `localStatus` INTEGER NOT NULL, `showAiUpvote` INTEGER NOT NULL)");
                // characterId is the key here and appears as a plain, unindexed column in the
                // other two tables, and no foreign key links them.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `characters` (`characterId` INTEGER NOT NULL, `nickname` TEXT NOT NULL, `avatarUrl` TEXT NOT NULL, `bgUrl` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`characterId`))");
                // room_master_table holds a single row with id 42 carrying the identity hash.
                // INSERT OR REPLACE overwrites that row instead of adding a second one when the
                // tables are created again.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '07ea326aa1ff9443a2ab99e8e0f0be3a')");
            }

            @Override // androidx.room.RoomOpenDelegate
            public void dropAllTables(SQLiteConnection connection) {
                // Drops only the three data tables, so room_master_table survives and a later
                // createAllTables replaces its row.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `chat_sessions`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `chat_messages`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `characters`");
            }

            @Override // androidx.room.RoomOpenDelegate
            public void onCreate(SQLiteConnection connection) {
            }

            @Override // androidx.room.RoomOpenDelegate
            public void onOpen(SQLiteConnection connection) {
                // Starts change tracking on this connection so that queries observing these tables
                // hear about writes.
                AppDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override // androidx.room.RoomOpenDelegate
            public void onPreMigrate(SQLiteConnection connection) {
                // Removes full-text-search sync triggers before any migration changes the schema.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override // androidx.room.RoomOpenDelegate
            public void onPostMigrate(SQLiteConnection connection) {
            }

            // Builds the expected layout of each table in turn and compares it with what the
            // connection reports.
            @Override // androidx.room.RoomOpenDelegate
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Each expected column gives its name, SQL type, NOT NULL flag and position in the
                // primary key, with 0 meaning it is not part of the key. For example, sessionId is
                // TEXT, not null and at key position 1, while latestMessageId is nullable in the
                // CREATE statement and so has false. The map capacity matches the 12 columns.
                Map<String, TableInfo.Column> _columnsChatSessions = new HashMap<>(12);
                _columnsChatSessions.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1, null, 1));
                _columnsChatSessions.put("loginUid", new TableInfo.Column("loginUid", "INTEGER", true, 0, null, 1));
                _columnsChatSessions.put("characterId", new TableInfo.Column("characterId", "INTEGER", true, 0, null, 1));
                _columnsChatSessions.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsChatSessions.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1));
                _columnsChatSessions.put("sessionType", new TableInfo.Column("sessionType", "INTEGER", true, 0, null, 1));
                _columnsChatSessions.put("latestMessageId", new TableInfo.Column("latestMessageId", "INTEGER", false, 0, null, 1));
                _columnsChatSessions.put("latestMessageContent", new TableInfo.Column("latestMessageContent", "TEXT", false, 0, null, 1));
                _columnsChatSessions.put("latestMessageSendTime", new TableInfo.Column("latestMessageSendTime", "INTEGER", false, 0, null, 1));
                _columnsChatSessions.put("latestMessageType", new TableInfo.Column("latestMessageType", "INTEGER", false, 0, null, 1));
                _columnsChatSessions.put("latestMessageSubtype", new TableInfo.Column("latestMessageSubtype", "INTEGER", false, 0, null, 1));
                _columnsChatSessions.put("lastSyncedMsgId", new TableInfo.Column("lastSyncedMsgId", "INTEGER", false, 0, null, 1));
                // The CREATE statement declares no foreign keys or indices, so these expected sets
                // are empty. Adding either to the CREATE statement needs a matching entry here.
                Set<TableInfo.ForeignKey> _foreignKeysChatSessions = new HashSet<>(0);
                Set<TableInfo.Index> _indicesChatSessions = new HashSet<>(0);
                TableInfo _infoChatSessions = new TableInfo("chat_sessions", _columnsChatSessions, _foreignKeysChatSessions, _indicesChatSessions);
                // Reads the live table's columns, keys and indices from the open connection.
                TableInfo _existingChatSessions = TableInfo.read(connection, "chat_sessions");
                // A different type, nullability or key position, or an extra or missing column,
                // fails the check. The method returns at the first failing table, so the tables
                // after it are not checked.
                if (!_infoChatSessions.equals(_existingChatSessions)) {
                    // The message names the table and its entity class and prints the expected and
                    // found layouts one after the other for comparison.
                    return new RoomOpenDelegate.ValidationResult(false, "chat_sessions(com.galnevex.dalravex.data.db.entity.ChatSessionEntity).\n Expected:\n" + _infoChatSessions + "\n Found:\n" + _existingChatSessions);
                }
                // Repeats the same check for chat_messages, sized for its 22 columns, where only
                // id has a nonzero key position.
                Map<String, TableInfo.Column> _columnsChatMessages = new HashMap<>(22);
                _columnsChatMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsChatMessages.put("loginUid", new TableInfo.Column("loginUid", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("requestId", new TableInfo.Column("requestId", "INTEGER", false, 0, null, 1));
                _columnsChatMessages.put("msgId", new TableInfo.Column("msgId", "INTEGER", false, 0, null, 1));
                _columnsChatMessages.put("localMsgId", new TableInfo.Column("localMsgId", "INTEGER", false, 0, null, 1));
                _columnsChatMessages.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("characterId", new TableInfo.Column("characterId", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, 1));
                _columnsChatMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsChatMessages.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("upvote", new TableInfo.Column("upvote", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("respond", new TableInfo.Column("respond", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("msgSubtype", new TableInfo.Column("msgSubtype", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("direct", new TableInfo.Column("direct", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("senderType", new TableInfo.Column("senderType", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("relationId", new TableInfo.Column("relationId", "INTEGER", false, 0, null, 1));
                _columnsChatMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("isStreaming", new TableInfo.Column("isStreaming", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("localStatus", new TableInfo.Column("localStatus", "INTEGER", true, 0, null, 1));
                _columnsChatMessages.put("showAiUpvote", new TableInfo.Column("showAiUpvote", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<>(0);
                Set<TableInfo.Index> _indicesChatMessages = new HashSet<>(0);
                TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
                TableInfo _existingChatMessages = TableInfo.read(connection, "chat_messages");
                if (!_infoChatMessages.equals(_existingChatMessages)) {
                    return new RoomOpenDelegate.ValidationResult(false, "chat_messages(com.galnevex.dalravex.data.db.entity.ChatMessageEntity).\n Expected:\n" + _infoChatMessages + "\n Found:\n" + _existingChatMessages);
                }
                // Repeats the same check for characters, with 5 columns keyed on characterId.
                Map<String, TableInfo.Column> _columnsCharacters = new HashMap<>(5);
                _columnsCharacters.put("characterId", new TableInfo.Column("characterId", "INTEGER", true, 1, null, 1));
                _columnsCharacters.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, 1));
                _columnsCharacters.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", true, 0, null, 1));
                _columnsCharacters.put("bgUrl", new TableInfo.Column("bgUrl", "TEXT", true, 0, null, 1));
                _columnsCharacters.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysCharacters = new HashSet<>(0);
                Set<TableInfo.Index> _indicesCharacters = new HashSet<>(0);
                TableInfo _infoCharacters = new TableInfo("characters", _columnsCharacters, _foreignKeysCharacters, _indicesCharacters);
                TableInfo _existingCharacters = TableInfo.read(connection, "characters");
                if (!_infoCharacters.equals(_existingCharacters)) {
                    return new RoomOpenDelegate.ValidationResult(false, "characters(com.galnevex.dalravex.data.db.entity.CharacterEntity).\n Expected:\n" + _infoCharacters + "\n Found:\n" + _existingCharacters);
                }
                // Reached only when all three tables match, so there is no error message and it
                // passes null.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // There are no full-text shadow tables or views, so both maps are empty. The names passed
        // are the tables whose writes notify observers, and a new table must be added here to be
        // watched.
        Map<String, String> _shadowTablesMap = new HashMap<>(0);
        Map<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_sessions", "chat_messages", "characters");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Deletes every row from the three tables but keeps the tables themselves. Passing false
        // means no foreign-key deferral is set up, matching the schema's lack of foreign keys.
        super.performClear(false, "chat_sessions", "chat_messages", "characters");
    }

    @Override // androidx.room.RoomDatabase
    public Map getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports needing,
        // which Room checks against the converters given to its builder.
        Map<Class<?>, Object> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ChatSessionDao.class, ChatSessionDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(CharacterDao.class, CharacterDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs or auto migrations at version 1, so both of these
        // results are empty.
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override // androidx.room.RoomDatabase
    public List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override // com.galnevex.dalravex.data.db.AppDatabase
    public ChatSessionDao getChatSessionDao() {
        // Once the DAO exists, this fast path returns it without taking the lock.
        if (this._chatSessionDao != null) {
            return this._chatSessionDao;
        }
        // Locks on the database instance, which all three getters share. The second null check
        // stops two threads that both missed the fast path from each building a DAO.
        synchronized (this) {
            if (this._chatSessionDao == null) {
                // Passes this database so the DAO runs its queries through it.
                this._chatSessionDao = new ChatSessionDaoImpl(this);
            }
            return this._chatSessionDao;
        }
    }

    @Override // com.galnevex.dalravex.data.db.AppDatabase
    public ChatMessageDao getChatMessageDao() {
        // Follows the same double-checked pattern as getChatSessionDao, here for the message DAO.
        if (this._chatMessageDao != null) {
            return this._chatMessageDao;
        }
        synchronized (this) {
            if (this._chatMessageDao == null) {
                this._chatMessageDao = new ChatMessageDaoImpl(this);
            }
            return this._chatMessageDao;
        }
    }

    @Override // com.galnevex.dalravex.data.db.AppDatabase
    public CharacterDao getCharacterDao() {
        // Follows the same double-checked pattern, here for the character DAO.
        if (this._characterDao != null) {
            return this._characterDao;
        }
        synchronized (this) {
            if (this._characterDao == null) {
                this._characterDao = new CharacterDaoImpl(this);
            }
            return this._characterDao;
        }
    }
}
