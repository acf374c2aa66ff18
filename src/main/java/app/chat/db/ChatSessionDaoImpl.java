/*
 * Maps rows of the chat_sessions table to ChatSessionEntity objects and back, for a Room database
 * handed in at construction. Full-row writes go through two adapters built once in the
 * constructor: an insert that replaces a conflicting row, and an update keyed on sessionId.
 * Single-row reads and targeted deletes or updates each prepare their own statement and run it
 * inside DBUtil.performSuspending, so callers get the result through a coroutine Continuation. The
 * two list-style queries instead return a Flow that Room re-runs whenever chat_sessions changes.
 * Every reader decodes the same twelve columns by name into the same constructor order, so a
 * column change must be mirrored in all of them.
 */
package app.chat.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galnevex.dalravex.data.db.dao.ChatSessionDao;
import com.galnevex.dalravex.data.db.entity.ChatSessionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Holds no mutable state besides the final database handle and the two adapters, so one instance
 * can serve many calls; every statement is prepared, used and closed inside a single call.
 */
public final class ChatSessionDaoImpl implements ChatSessionDao {
   /**
    * Builds both adapters up front so each write only binds values; the database reference must be
    * the one that owns chat_sessions, because every query and the Flow invalidation name that
    * table.
    */
   public ChatSessionDaoImpl(@NonNull RoomDatabase __db) {
      this.__db = __db;
      // Insert adapter whose bind order must match the column list in its query one-to-one:
      // position 1 is sessionId through position 12, lastSyncedMsgId.
      this.__insertAdapter = new EntityInsertAdapter<ChatSessionEntity>() {
         @Override
         public String createQuery() {
            // OR REPLACE means a row that collides with an existing one on a uniqueness constraint
            // deletes the old row and writes this one, so an insert of an already-stored session
            // overwrites it instead of failing.
            return "INSERT OR REPLACE INTO `chat_sessions` (`sessionId`,`loginUid`,`characterId`,`createTime`,`unreadCount`,`sessionType`,`latestMessageId`,`latestMessageContent`,`latestMessageSendTime`,`latestMessageType`,`latestMessageSubtype`,`lastSyncedMsgId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Copies one entity into the twelve placeholders; boxed fields may be null and are
         // written as SQL NULL, while primitive fields are always written as numbers.
         @Override
         public void bind(@NonNull SQLiteStatement statement, @NonNull ChatSessionEntity entity) {
            // A null sessionId is stored as NULL rather than failing here; any constraint on that
            // column is enforced by the database when the statement runs.
            if (entity.getSessionId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getSessionId());
            }

            // loginUid, characterId and createTime come from primitive getters, so they can never
            // be NULL in the stored row and are written directly as 64-bit integers.
            statement.bindLong(2, entity.getLoginUid());
            statement.bindLong(3, entity.getCharacterId());
            statement.bindLong(4, entity.getCreateTime());
            // unreadCount and sessionType widen from int to long without loss, since SQLite keeps
            // all integers as 64-bit values.
            statement.bindLong(5, (long)entity.getUnreadCount());
            statement.bindLong(6, (long)entity.getSessionType());
            // latestMessageId and the following latest-message fields are optional; each null
            // check keeps an absent value as NULL instead of a number such as 0, which the readers
            // depend on to rebuild null.
            if (entity.getLatestMessageId() == null) {
               statement.bindNull(7);
            } else {
               statement.bindLong(7, entity.getLatestMessageId());
            }

            if (entity.getLatestMessageContent() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entity.getLatestMessageContent());
            }

            if (entity.getLatestMessageSendTime() == null) {
               statement.bindNull(9);
            } else {
               statement.bindLong(9, entity.getLatestMessageSendTime());
            }

            if (entity.getLatestMessageType() == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, (long)entity.getLatestMessageType());
            }

            if (entity.getLatestMessageSubtype() == null) {
               statement.bindNull(11);
            } else {
               statement.bindLong(11, (long)entity.getLatestMessageSubtype());
            }

            if (entity.getLastSyncedMsgId() == null) {
               statement.bindNull(12);
            } else {
               statement.bindLong(12, entity.getLastSyncedMsgId());
            }
         }
      };
      // Update adapter that rewrites all twelve columns of the row whose current sessionId equals
      // the entity's own sessionId; it never inserts a missing row.
      this.__updateAdapter = new EntityDeleteOrUpdateAdapter<ChatSessionEntity>() {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint violation stop this statement and raise an error instead
            // of replacing another row, unlike the insert path.
            return "UPDATE OR ABORT `chat_sessions` SET `sessionId` = ?,`loginUid` = ?,`characterId` = ?,`createTime` = ?,`unreadCount` = ?,`sessionType` = ?,`latestMessageId` = ?,`latestMessageContent` = ?,`latestMessageSendTime` = ?,`latestMessageType` = ?,`latestMessageSubtype` = ?,`lastSyncedMsgId` = ? WHERE `sessionId` = ?";
         }

         // Binds the same twelve values as the insert adapter at positions 1 to 12, then the key
         // at position 13 for the WHERE clause.
         @Override
         public void bind(@NonNull SQLiteStatement statement, @NonNull ChatSessionEntity entity) {
            if (entity.getSessionId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, entity.getSessionId());
            }

            statement.bindLong(2, entity.getLoginUid());
            statement.bindLong(3, entity.getCharacterId());
            statement.bindLong(4, entity.getCreateTime());
            statement.bindLong(5, (long)entity.getUnreadCount());
            statement.bindLong(6, (long)entity.getSessionType());
            if (entity.getLatestMessageId() == null) {
               statement.bindNull(7);
            } else {
               statement.bindLong(7, entity.getLatestMessageId());
            }

            if (entity.getLatestMessageContent() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entity.getLatestMessageContent());
            }

            if (entity.getLatestMessageSendTime() == null) {
               statement.bindNull(9);
            } else {
               statement.bindLong(9, entity.getLatestMessageSendTime());
            }

            if (entity.getLatestMessageType() == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, (long)entity.getLatestMessageType());
            }

            if (entity.getLatestMessageSubtype() == null) {
               statement.bindNull(11);
            } else {
               statement.bindLong(11, (long)entity.getLatestMessageSubtype());
            }

            if (entity.getLastSyncedMsgId() == null) {
               statement.bindNull(12);
            } else {
               statement.bindLong(12, entity.getLastSyncedMsgId());
            }

            // Position 13 is the WHERE key; if sessionId is null, the comparison sessionId = NULL
            // is never true in SQL, so the update touches no rows and reports 0.
            if (entity.getSessionId() == null) {
               statement.bindNull(13);
            } else {
               statement.bindText(13, entity.getSessionId());
            }
         }
      };
   }

   /**
    * Returns an empty list because every column maps directly to a text or integer value, so no
    * type converter classes are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * The database that supplies connections for every call and whose invalidation tracking drives
    * the Flow queries.
    */
   @NonNull
   public final RoomDatabase __db;
   /**
    * Shared insert adapter; it holds only its query text and bind logic, so reusing it across
    * calls keeps no per-call state.
    */
   @NonNull
   public final EntityInsertAdapter<ChatSessionEntity> __insertAdapter;
   /**
    * Shared update adapter used by updateSession; its WHERE key is the entity's sessionId.
    */
   @NonNull
   public final EntityDeleteOrUpdateAdapter<ChatSessionEntity> __updateAdapter;

   /**
    * Runs the insert as a write in a transaction and resumes the caller with the row id that
    * insertAndReturnId reports for the written row, including a row that replaced an older one.
    */
   @Override
   public Object insertSession(final ChatSessionEntity session, final Continuation<? super Long> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         return ChatSessionDaoImpl.this.__insertAdapter.insertAndReturnId(_connection, session);
      }, $completion);
   }

   /**
    * Runs a full-row update in a write transaction and resumes the caller with the number of rows
    * changed, 0 when no row has that sessionId and normally 1 otherwise.
    */
   @Override
   public Object updateSession(final ChatSessionEntity session, final Continuation<? super Integer> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         return ChatSessionDaoImpl.this.__updateAdapter.handle(_connection, session);
      }, $completion);
   }

   /**
    * Looks up the session for one character under one login; both values must match, so the same
    * characterId under another loginUid is not returned.
    */
   @Override
   public Object getSessionByCharacterId(final long characterId, final long loginUid,
         final Continuation<? super ChatSessionEntity> $completion) {
      final String _sql = "SELECT * FROM chat_sessions WHERE characterId = ? AND loginUid = ?";
      // Read-only and not in a transaction, because a single SELECT needs neither a write lock nor
      // atomicity with other statements.
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // Placeholder order follows the SQL text: characterId first, loginUid second; swapping
            // them would silently search for the wrong pair.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, characterId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, loginUid);
            // Column positions are resolved by name from the SELECT * result, so column order in
            // the table does not matter, but a missing column throws before any row is read.
            final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            final int _columnIndexOfLoginUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
            final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
            final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
            final int _columnIndexOfLatestMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageId");
            final int _columnIndexOfLatestMessageContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageContent");
            final int _columnIndexOfLatestMessageSendTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSendTime");
            final int _columnIndexOfLatestMessageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageType");
            final int _columnIndexOfLatestMessageSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSubtype");
            final int _columnIndexOfLastSyncedMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedMsgId");
            final ChatSessionEntity _result;
            // Only the first row is read; if several rows share this characterId and loginUid, the
            // remaining rows are ignored and which one comes first is not fixed, since the query
            // has no ORDER BY.
            if (_stmt.step()) {
               final String _tmpSessionId;
               // sessionId is checked for NULL and kept null, matching how the adapters store a
               // null id.
               if (_stmt.isNull(_columnIndexOfSessionId)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(_columnIndexOfSessionId);
               }
               final long _tmpLoginUid;
               // Non-null columns are read with getLong alone; if such a column ever held NULL,
               // SQLite would return 0 for it.
               _tmpLoginUid = _stmt.getLong(_columnIndexOfLoginUid);
               final long _tmpCharacterId;
               _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
               final long _tmpCreateTime;
               _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
               final int _tmpUnreadCount;
               // The stored 64-bit value is narrowed to int; a value above Integer.MAX_VALUE would
               // wrap around, for example 2147483648 becoming -2147483648.
               _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
               final int _tmpSessionType;
               _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
               final Long _tmpLatestMessageId;
               // Each nullable column is tested before reading so an absent value comes back as
               // null instead of 0, the same convention the adapters used when writing it.
               if (_stmt.isNull(_columnIndexOfLatestMessageId)) {
                  _tmpLatestMessageId = null;
               } else {
                  _tmpLatestMessageId = _stmt.getLong(_columnIndexOfLatestMessageId);
               }
               final String _tmpLatestMessageContent;
               if (_stmt.isNull(_columnIndexOfLatestMessageContent)) {
                  _tmpLatestMessageContent = null;
               } else {
                  _tmpLatestMessageContent = _stmt.getText(_columnIndexOfLatestMessageContent);
               }
               final Long _tmpLatestMessageSendTime;
               if (_stmt.isNull(_columnIndexOfLatestMessageSendTime)) {
                  _tmpLatestMessageSendTime = null;
               } else {
                  _tmpLatestMessageSendTime = _stmt.getLong(_columnIndexOfLatestMessageSendTime);
               }
               final Integer _tmpLatestMessageType;
               if (_stmt.isNull(_columnIndexOfLatestMessageType)) {
                  _tmpLatestMessageType = null;
               } else {
                  _tmpLatestMessageType = (int) (_stmt.getLong(_columnIndexOfLatestMessageType));
               }
               final Integer _tmpLatestMessageSubtype;
               if (_stmt.isNull(_columnIndexOfLatestMessageSubtype)) {
                  _tmpLatestMessageSubtype = null;
               } else {
                  _tmpLatestMessageSubtype = (int) (_stmt.getLong(_columnIndexOfLatestMessageSubtype));
               }
               final Long _tmpLastSyncedMsgId;
               if (_stmt.isNull(_columnIndexOfLastSyncedMsgId)) {
                  _tmpLastSyncedMsgId = null;
               } else {
                  _tmpLastSyncedMsgId = _stmt.getLong(_columnIndexOfLastSyncedMsgId);
               }
               // Argument order must follow the ChatSessionEntity constructor exactly, since
               // several neighbouring parameters share the type long or Long and a swap would
               // still compile.
               _result = new ChatSessionEntity(_tmpSessionId, _tmpLoginUid, _tmpCharacterId, _tmpCreateTime, _tmpUnreadCount, _tmpSessionType, _tmpLatestMessageId, _tmpLatestMessageContent, _tmpLatestMessageSendTime, _tmpLatestMessageType, _tmpLatestMessageSubtype, _tmpLastSyncedMsgId);
            } else {
               // No matching row resumes the caller with null rather than throwing.
               _result = null;
            }
            return _result;
         } finally {
            // Closing in finally releases the prepared statement even when a column lookup or read
            // throws.
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Fetches one session by its id; the same decoding as the other readers turns the first
    * matching row into an entity.
    */
   @Override
   public Object getSessionById(final String sessionId,
         final Continuation<? super ChatSessionEntity> $completion) {
      final String _sql = "SELECT * FROM chat_sessions WHERE sessionId = ?";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            // A null sessionId is bound as NULL, and since sessionId = NULL never matches in SQL,
            // the method then returns null.
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }
            final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            final int _columnIndexOfLoginUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
            final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
            final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
            final int _columnIndexOfLatestMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageId");
            final int _columnIndexOfLatestMessageContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageContent");
            final int _columnIndexOfLatestMessageSendTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSendTime");
            final int _columnIndexOfLatestMessageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageType");
            final int _columnIndexOfLatestMessageSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSubtype");
            final int _columnIndexOfLastSyncedMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedMsgId");
            final ChatSessionEntity _result;
            // Reads at most the first row, which is enough when sessionId identifies a single row.
            if (_stmt.step()) {
               final String _tmpSessionId;
               if (_stmt.isNull(_columnIndexOfSessionId)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(_columnIndexOfSessionId);
               }
               final long _tmpLoginUid;
               _tmpLoginUid = _stmt.getLong(_columnIndexOfLoginUid);
               final long _tmpCharacterId;
               _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
               final long _tmpCreateTime;
               _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
               final int _tmpUnreadCount;
               _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
               final int _tmpSessionType;
               _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
               final Long _tmpLatestMessageId;
               if (_stmt.isNull(_columnIndexOfLatestMessageId)) {
                  _tmpLatestMessageId = null;
               } else {
                  _tmpLatestMessageId = _stmt.getLong(_columnIndexOfLatestMessageId);
               }
               final String _tmpLatestMessageContent;
               if (_stmt.isNull(_columnIndexOfLatestMessageContent)) {
                  _tmpLatestMessageContent = null;
               } else {
                  _tmpLatestMessageContent = _stmt.getText(_columnIndexOfLatestMessageContent);
               }
               final Long _tmpLatestMessageSendTime;
               if (_stmt.isNull(_columnIndexOfLatestMessageSendTime)) {
                  _tmpLatestMessageSendTime = null;
               } else {
                  _tmpLatestMessageSendTime = _stmt.getLong(_columnIndexOfLatestMessageSendTime);
               }
               final Integer _tmpLatestMessageType;
               if (_stmt.isNull(_columnIndexOfLatestMessageType)) {
                  _tmpLatestMessageType = null;
               } else {
                  _tmpLatestMessageType = (int) (_stmt.getLong(_columnIndexOfLatestMessageType));
               }
               final Integer _tmpLatestMessageSubtype;
               if (_stmt.isNull(_columnIndexOfLatestMessageSubtype)) {
                  _tmpLatestMessageSubtype = null;
               } else {
                  _tmpLatestMessageSubtype = (int) (_stmt.getLong(_columnIndexOfLatestMessageSubtype));
               }
               final Long _tmpLastSyncedMsgId;
               if (_stmt.isNull(_columnIndexOfLastSyncedMsgId)) {
                  _tmpLastSyncedMsgId = null;
               } else {
                  _tmpLastSyncedMsgId = _stmt.getLong(_columnIndexOfLastSyncedMsgId);
               }
               _result = new ChatSessionEntity(_tmpSessionId, _tmpLoginUid, _tmpCharacterId, _tmpCreateTime, _tmpUnreadCount, _tmpSessionType, _tmpLatestMessageId, _tmpLatestMessageContent, _tmpLatestMessageSendTime, _tmpLatestMessageType, _tmpLatestMessageSubtype, _tmpLastSyncedMsgId);
            } else {
               // No session with this id yields null.
               _result = null;
            }
            return _result;
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Returns a stream of all sessions of one login, re-emitted as a fresh list each time
    * chat_sessions changes.
    */
   @Override
   public Flow<List<ChatSessionEntity>> getAllSessionsOrderByUpdateTime(final long loginUid) {
      // Rows with sessionType 0 come before all others; within each group, the newest effective
      // time comes first, where effective time is latestMessageSendTime when it is above 0 and
      // createTime otherwise. A NULL send time fails the test and also falls back. Example: A type
      // 0 created at 100, B type 1 with send time 500, C type 2 with NULL send time created at 700
      // gives A, C, B.
      final String _sql = "\n        SELECT * FROM chat_sessions \n        WHERE loginUid = ?\n        ORDER BY \n            CASE WHEN sessionType = 0 THEN 0 ELSE 1 END,\n            CASE \n                WHEN latestMessageSendTime > 0 THEN latestMessageSendTime \n                ELSE createTime \n            END DESC\n    ";
      // createFlow with the table name chat_sessions makes Room run this block again after any
      // write to that table, so the list follows inserts, updates and deletes without the caller
      // polling.
      return FlowUtil.createFlow(this.__db, false, new String[] {"chat_sessions"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // loginUid is the only placeholder; without it every user's sessions would be
            // returned.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, loginUid);
            final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            final int _columnIndexOfLoginUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
            final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
            final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
            final int _columnIndexOfLatestMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageId");
            final int _columnIndexOfLatestMessageContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageContent");
            final int _columnIndexOfLatestMessageSendTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSendTime");
            final int _columnIndexOfLatestMessageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageType");
            final int _columnIndexOfLatestMessageSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSubtype");
            final int _columnIndexOfLastSyncedMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedMsgId");
            // The list is created before the loop, so a login with no sessions produces an empty
            // list, never null.
            final List<ChatSessionEntity> _result = new ArrayList<ChatSessionEntity>();
            // Reads every row in the order the SQL defined; the list keeps that order.
            while (_stmt.step()) {
               final ChatSessionEntity _item;
               final String _tmpSessionId;
               if (_stmt.isNull(_columnIndexOfSessionId)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(_columnIndexOfSessionId);
               }
               final long _tmpLoginUid;
               _tmpLoginUid = _stmt.getLong(_columnIndexOfLoginUid);
               final long _tmpCharacterId;
               _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
               final long _tmpCreateTime;
               _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
               final int _tmpUnreadCount;
               _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
               final int _tmpSessionType;
               _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
               final Long _tmpLatestMessageId;
               if (_stmt.isNull(_columnIndexOfLatestMessageId)) {
                  _tmpLatestMessageId = null;
               } else {
                  _tmpLatestMessageId = _stmt.getLong(_columnIndexOfLatestMessageId);
               }
               final String _tmpLatestMessageContent;
               if (_stmt.isNull(_columnIndexOfLatestMessageContent)) {
                  _tmpLatestMessageContent = null;
               } else {
                  _tmpLatestMessageContent = _stmt.getText(_columnIndexOfLatestMessageContent);
               }
               final Long _tmpLatestMessageSendTime;
               if (_stmt.isNull(_columnIndexOfLatestMessageSendTime)) {
                  _tmpLatestMessageSendTime = null;
               } else {
                  _tmpLatestMessageSendTime = _stmt.getLong(_columnIndexOfLatestMessageSendTime);
               }
               final Integer _tmpLatestMessageType;
               if (_stmt.isNull(_columnIndexOfLatestMessageType)) {
                  _tmpLatestMessageType = null;
               } else {
                  _tmpLatestMessageType = (int) (_stmt.getLong(_columnIndexOfLatestMessageType));
               }
               final Integer _tmpLatestMessageSubtype;
               if (_stmt.isNull(_columnIndexOfLatestMessageSubtype)) {
                  _tmpLatestMessageSubtype = null;
               } else {
                  _tmpLatestMessageSubtype = (int) (_stmt.getLong(_columnIndexOfLatestMessageSubtype));
               }
               final Long _tmpLastSyncedMsgId;
               if (_stmt.isNull(_columnIndexOfLastSyncedMsgId)) {
                  _tmpLastSyncedMsgId = null;
               } else {
                  _tmpLastSyncedMsgId = _stmt.getLong(_columnIndexOfLastSyncedMsgId);
               }
               // Each row becomes a new entity; entities from earlier emissions are not reused or
               // updated.
               _item = new ChatSessionEntity(_tmpSessionId, _tmpLoginUid, _tmpCharacterId, _tmpCreateTime, _tmpUnreadCount, _tmpSessionType, _tmpLatestMessageId, _tmpLatestMessageContent, _tmpLatestMessageSendTime, _tmpLatestMessageType, _tmpLatestMessageSubtype, _tmpLastSyncedMsgId);
               _result.add(_item);
            }
            return _result;
         } finally {
            // The statement is closed after each run of the query, including each re-run triggered
            // by a table change.
            _stmt.close();
         }
      });
   }

   /**
    * Streams the single most recent session of one login, leaving out every session whose
    * sessionType is 0.
    */
   @Override
   public Flow<ChatSessionEntity> getLatestSession(final long loginUid) {
      // Uses the same effective time as the full list, latestMessageSendTime above 0 or else
      // createTime, newest first, and LIMIT 1 keeps just the top row. Example: B type 1 with send
      // time 500 and C type 2 created at 700 with no send time gives C.
      final String _sql = "\n        SELECT * FROM chat_sessions \n        WHERE loginUid = ? AND sessionType != 0\n        ORDER BY \n            CASE \n                WHEN latestMessageSendTime > 0 THEN latestMessageSendTime \n                ELSE createTime \n            END DESC\n        LIMIT 1\n    ";
      // Re-emits whenever chat_sessions changes, so a newly active session replaces the previous
      // value.
      return FlowUtil.createFlow(this.__db, false, new String[] {"chat_sessions"}, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, loginUid);
            final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            final int _columnIndexOfLoginUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
            final int _columnIndexOfUnreadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unreadCount");
            final int _columnIndexOfSessionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionType");
            final int _columnIndexOfLatestMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageId");
            final int _columnIndexOfLatestMessageContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageContent");
            final int _columnIndexOfLatestMessageSendTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSendTime");
            final int _columnIndexOfLatestMessageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageType");
            final int _columnIndexOfLatestMessageSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latestMessageSubtype");
            final int _columnIndexOfLastSyncedMsgId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedMsgId");
            final ChatSessionEntity _result;
            // With LIMIT 1 at most one row can come back, so a single step is enough.
            if (_stmt.step()) {
               final String _tmpSessionId;
               if (_stmt.isNull(_columnIndexOfSessionId)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(_columnIndexOfSessionId);
               }
               final long _tmpLoginUid;
               _tmpLoginUid = _stmt.getLong(_columnIndexOfLoginUid);
               final long _tmpCharacterId;
               _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
               final long _tmpCreateTime;
               _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
               final int _tmpUnreadCount;
               _tmpUnreadCount = (int) (_stmt.getLong(_columnIndexOfUnreadCount));
               final int _tmpSessionType;
               _tmpSessionType = (int) (_stmt.getLong(_columnIndexOfSessionType));
               final Long _tmpLatestMessageId;
               if (_stmt.isNull(_columnIndexOfLatestMessageId)) {
                  _tmpLatestMessageId = null;
               } else {
                  _tmpLatestMessageId = _stmt.getLong(_columnIndexOfLatestMessageId);
               }
               final String _tmpLatestMessageContent;
               if (_stmt.isNull(_columnIndexOfLatestMessageContent)) {
                  _tmpLatestMessageContent = null;
               } else {
                  _tmpLatestMessageContent = _stmt.getText(_columnIndexOfLatestMessageContent);
               }
               final Long _tmpLatestMessageSendTime;
               if (_stmt.isNull(_columnIndexOfLatestMessageSendTime)) {
                  _tmpLatestMessageSendTime = null;
               } else {
                  _tmpLatestMessageSendTime = _stmt.getLong(_columnIndexOfLatestMessageSendTime);
               }
               final Integer _tmpLatestMessageType;
               if (_stmt.isNull(_columnIndexOfLatestMessageType)) {
                  _tmpLatestMessageType = null;
               } else {
                  _tmpLatestMessageType = (int) (_stmt.getLong(_columnIndexOfLatestMessageType));
               }
               final Integer _tmpLatestMessageSubtype;
               if (_stmt.isNull(_columnIndexOfLatestMessageSubtype)) {
                  _tmpLatestMessageSubtype = null;
               } else {
                  _tmpLatestMessageSubtype = (int) (_stmt.getLong(_columnIndexOfLatestMessageSubtype));
               }
               final Long _tmpLastSyncedMsgId;
               if (_stmt.isNull(_columnIndexOfLastSyncedMsgId)) {
                  _tmpLastSyncedMsgId = null;
               } else {
                  _tmpLastSyncedMsgId = _stmt.getLong(_columnIndexOfLastSyncedMsgId);
               }
               _result = new ChatSessionEntity(_tmpSessionId, _tmpLoginUid, _tmpCharacterId, _tmpCreateTime, _tmpUnreadCount, _tmpSessionType, _tmpLatestMessageId, _tmpLatestMessageContent, _tmpLatestMessageSendTime, _tmpLatestMessageType, _tmpLatestMessageSubtype, _tmpLastSyncedMsgId);
            } else {
               // When the login has no session of a type other than 0, the Flow emits null.
               _result = null;
            }
            return _result;
         } finally {
            _stmt.close();
         }
      });
   }

   /**
    * Deletes the row with this sessionId in a write transaction and resumes the caller with the
    * changed-row count, 0 when nothing matched.
    */
   @Override
   public Object deleteSessionById(final String sessionId,
         final Continuation<? super Integer> $completion) {
      final String _sql = "DELETE FROM chat_sessions WHERE sessionId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            // A null id is bound as NULL, which matches no row, so nothing is deleted.
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }
            // A DELETE produces no result rows, so one step executes it completely.
            _stmt.step();
            // The count is read on the same connection right after the step, so it reflects this
            // statement's changes before the transaction ends.
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Removes every session of one character under one login, unlike getSessionByCharacterId, which
    * returns at most one row.
    */
   @Override
   public Object deleteAllSessionsByCharacterId(final long characterId, final long loginUid,
         final Continuation<? super Integer> $completion) {
      final String _sql = "DELETE FROM chat_sessions WHERE characterId = ? AND loginUid = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            // characterId goes to the first placeholder and loginUid to the second, matching the
            // order in the SQL text.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, characterId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, loginUid);
            _stmt.step();
            // The result counts every removed row, so it can exceed 1 when several sessions share
            // this character and login.
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Sets unreadCount of one session to 0 without reading the row first; a missing id changes
    * nothing and resumes with 0.
    */
   @Override
   public Object markSessionAsRead(final String sessionId,
         final Continuation<? super Integer> $completion) {
      // Only unreadCount is written, so the other columns keep their values, and a write to the
      // table still triggers the Flow queries above to re-emit.
      final String _sql = "UPDATE chat_sessions SET unreadCount = 0 WHERE sessionId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Clears the unread count of every session belonging to one login in a single statement and
    * resumes with how many rows it changed.
    */
   @Override
   public Object markAllSessionAsRead(final long loginUid,
         final Continuation<? super Integer> $completion) {
      // The same loginUid value is bound to both placeholders below, so the filter selects exactly
      // the rows of that login.
      final String _sql = "UPDATE chat_sessions SET unreadCount = 0 WHERE loginUid = ? AND loginUid = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            // Both placeholders receive loginUid; binding different values would select no rows
            // unless they happened to be equal.
            _stmt.bindLong(_argIndex, loginUid);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, loginUid);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Stores a new lastSyncedMsgId for one session, overwriting any earlier value or NULL, and
    * resumes with the changed-row count.
    */
   @Override
   public Object updateSessionLastSyncedMsgId(final String sessionId, final long lastSyncedMsgId,
         final Continuation<? super Integer> $completion) {
      final String _sql = "UPDATE chat_sessions SET lastSyncedMsgId = ? WHERE sessionId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
            int _argIndex = 1;
            // The new id takes the first placeholder because SET comes before WHERE in the SQL
            // text; sessionId takes the second.
            _stmt.bindLong(_argIndex, lastSyncedMsgId);
            _argIndex = 2;
            // A null sessionId again matches no row, so the stored value stays unchanged and the
            // result is 0.
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }
            _stmt.step();
            // Returns 1 when the session exists and 0 otherwise, since sessionId selects a single
            // row in the WHERE clause.
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }
}
