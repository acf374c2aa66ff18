/*
 * Stores and queries chat message rows in the chat_messages SQLite table through Room, turning
 * each row into a ChatMessageEntity and back. Every method hands its work to
 * DBUtil.performSuspending on the shared __db. Writes ask for a writable connection inside a
 * transaction; reads ask for a read-only one without a transaction. Each query prepares a
 * statement, binds parameters left to right, looks up columns by name, steps through the rows and
 * closes the statement in a finally block. Ordered queries sort by sendTime and then msgId, and
 * the windowed queries find a reference message by msgId or localMsgId within a session.
 */
package app.chat.db;

import androidx.paging.PagingSource;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galnevex.dalravex.data.db.dao.ChatMessageDao;
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Implements ChatMessageDao with SQL written out per method. The two entity adapters built in the
 * constructor handle whole-row insert and update. All other writes are narrow UPDATE or DELETE
 * statements that touch only the columns they name. Every reader maps the same 22 columns into the
 * entity constructor in one fixed order. A new column is therefore only read or written where it
 * is named in an adapter, a column lookup block and a constructor call.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
   /**
    * Database every method runs against; performSuspending takes its connection from here, and
    * both paging sources register their invalidation on it.
    */
   public final RoomDatabase __db;
   /**
    * Whole-row updater keyed on id, used only by updateMessage.
    */
   public final EntityDeleteOrUpdateAdapter __updateAdapter;
   /**
    * Whole-row insert-or-replace writer, used only by insertMessage.
    */
   public final EntityInsertAdapter __insertAdapter;

   /**
    * Only stores the database and builds the two adapters; no statement is prepared here, because
    * each adapter supplies its SQL through createQuery at the moment it runs.
    */
   public ChatMessageDaoImpl(RoomDatabase database) {
      this.__db = database;
      this.__insertAdapter = new EntityInsertAdapter<ChatMessageEntity>() {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL before it is stored, so an entity whose id
            // is 0 never writes 0 as its key. With INSERT OR REPLACE, a row that clashes on a
            // unique column, such as an existing nonzero id, is deleted and the new row written in
            // its place, rather than the insert failing.
            return "INSERT OR REPLACE INTO `chat_messages` (`id`,`loginUid`,`requestId`,`msgId`,`localMsgId`,`userId`,`characterId`,`sessionId`,`content`,`sendTime`,`isRead`,`upvote`,`respond`,`msgType`,`msgSubtype`,`direct`,`senderType`,`relationId`,`status`,`isStreaming`,`localStatus`,`showAiUpvote`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SQLiteStatement statement, ChatMessageEntity entity) {
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getLoginUid());
            if (entity.getRequestId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, entity.getRequestId());
            }

            if (entity.getMsgId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindLong(4, entity.getMsgId());
            }

            if (entity.getLocalMsgId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, entity.getLocalMsgId());
            }

            statement.bindLong(6, entity.getUserId());
            statement.bindLong(7, entity.getCharacterId());
            if (entity.getSessionId() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entity.getSessionId());
            }

            if (entity.getContent() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, entity.getContent());
            }

            statement.bindLong(10, entity.getSendTime());
            // Booleans are stored as 1 or 0; every reader maps any nonzero value back to true, so
            // the round trip keeps the flag.
            statement.bindLong(11, (long)(entity.isRead() ? 1 : 0));
            statement.bindLong(12, (long)(entity.getUpvote() ? 1 : 0));
            statement.bindLong(13, (long)(entity.getRespond() ? 1 : 0));
            statement.bindLong(14, entity.getMsgType());
            statement.bindLong(15, entity.getMsgSubtype());
            statement.bindLong(16, entity.getDirect());
            statement.bindLong(17, entity.getSenderType());
            if (entity.getRelationId() == null) {
               statement.bindNull(18);
            } else {
               statement.bindLong(18, entity.getRelationId());
            }

            statement.bindLong(19, entity.getStatus());
            // isStreaming is bound as a plain number rather than a 0/1 flag, so whatever int value
            // it holds is stored as-is and read back unchanged.
            statement.bindLong(20, entity.isStreaming());
            statement.bindLong(21, entity.getLocalStatus());
            statement.bindLong(22, (long)(entity.getShowAiUpvote() ? 1 : 0));
         }
      };
      this.__updateAdapter = new EntityDeleteOrUpdateAdapter<ChatMessageEntity>() {
         @Override
         public String createQuery() {
            // UPDATE OR ABORT stops on a constraint violation and undoes this statement's changes.
            // WHERE id = ? takes a 23rd parameter, so every column, including id, is rewritten
            // from the entity. An entity whose id matches no row changes nothing.
            return "UPDATE OR ABORT `chat_messages` SET `id` = ?,`loginUid` = ?,`requestId` = ?,`msgId` = ?,`localMsgId` = ?,`userId` = ?,`characterId` = ?,`sessionId` = ?,`content` = ?,`sendTime` = ?,`isRead` = ?,`upvote` = ?,`respond` = ?,`msgType` = ?,`msgSubtype` = ?,`direct` = ?,`senderType` = ?,`relationId` = ?,`status` = ?,`isStreaming` = ?,`localStatus` = ?,`showAiUpvote` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SQLiteStatement statement, ChatMessageEntity entity) {
            // Slots 1 to 22 mirror the insert adapter's binding exactly, and only slot 23 is new.
            // Unlike the insert, an id of 0 is bound here as 0, not NULL.
            statement.bindLong(1, entity.getId());
            statement.bindLong(2, entity.getLoginUid());
            if (entity.getRequestId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, entity.getRequestId());
            }

            if (entity.getMsgId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindLong(4, entity.getMsgId());
            }

            if (entity.getLocalMsgId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, entity.getLocalMsgId());
            }

            statement.bindLong(6, entity.getUserId());
            statement.bindLong(7, entity.getCharacterId());
            if (entity.getSessionId() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entity.getSessionId());
            }

            if (entity.getContent() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, entity.getContent());
            }

            statement.bindLong(10, entity.getSendTime());
            statement.bindLong(11, (long)(entity.isRead() ? 1 : 0));
            statement.bindLong(12, (long)(entity.getUpvote() ? 1 : 0));
            statement.bindLong(13, (long)(entity.getRespond() ? 1 : 0));
            statement.bindLong(14, entity.getMsgType());
            statement.bindLong(15, entity.getMsgSubtype());
            statement.bindLong(16, entity.getDirect());
            statement.bindLong(17, entity.getSenderType());
            if (entity.getRelationId() == null) {
               statement.bindNull(18);
            } else {
               statement.bindLong(18, entity.getRelationId());
            }

            statement.bindLong(19, entity.getStatus());
            statement.bindLong(20, entity.isStreaming());
            statement.bindLong(21, entity.getLocalStatus());
            statement.bindLong(22, (long)(entity.getShowAiUpvote() ? 1 : 0));
            // The WHERE key; because slot 1 holds the same id, the SET id = ? part leaves the key
            // as it was.
            statement.bindLong(23, entity.getId());
         }
      };
   }

   /**
    * Returns no converter classes: every entity field maps straight to an integer or text column,
    * so reading or writing a row needs no type converter.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object insertMessage(final ChatMessageEntity message, final Continuation<? super Long> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         return this.__insertAdapter.insertAndReturnId(_connection, message);
      }, $completion);
   }

   @Override
   public Object updateMessage(final ChatMessageEntity message, final Continuation<? super Integer> $completion) {
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         return this.__updateAdapter.handle(_connection, message);
      }, $completion);
   }

   @Override
   public Object getMessagesAfter(final String sessionId, final long msgId, final long localMsgId, final Continuation<? super List<ChatMessageEntity>> $completion) {
      // Worked case: msgId 0, localMsgId 57, reference row at sendTime 100. The msgId branches
      // fail because 0 is not positive, so the subquery finds the row by localMsgId. A row at
      // sendTime 120 qualifies on time alone. A row at 100 with localMsgId 60 qualifies through
      // localMsgId >= 57. A row at 100 with localMsgId 50, and any row at 90, are dropped. With no
      // LIMIT, the inner DESC sort is simply undone by the outer ASC one, and rows with a NULL
      // msgId sort ahead of others with the same sendTime, since SQLite orders NULL lowest.
      final String _sql = "\n        SELECT * FROM (\n            SELECT * FROM chat_messages\n            WHERE sessionId = ? AND (\n                (sendTime > (\n                    SELECT sendTime FROM chat_messages \n                    WHERE sessionId = ? AND (\n                        (msgId = ? AND msgId > 0) OR \n                        (localMsgId = ? AND localMsgId > 0)\n                    )\n                )) OR (\n                    sendTime = (\n                        SELECT sendTime FROM chat_messages \n                        WHERE sessionId = ? AND (\n                            (msgId = ? AND msgId > 0) OR \n                            (localMsgId = ? AND localMsgId > 0)\n                        )\n                    ) AND (\n                        (msgId >= ? AND ? > 0) OR \n                        (localMsgId >= ? AND ? > 0)\n                    )\n                )\n            )\n            ORDER BY sendTime DESC, msgId DESC\n        ) ORDER BY sendTime ASC, msgId ASC\n    ";
      // Read-only and outside a transaction; the two subqueries and the outer select run as one
      // statement, so they all see the same data.
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         // _result is assigned inside the try block, so the close in finally always runs before
         // the list is handed back.
         List<ChatMessageEntity> _result;
         try {
            // Eleven parameters are bound strictly in the order their ? marks appear in the SQL:
            // sessionId, sessionId, msgId, localMsgId, sessionId, msgId, localMsgId, msgId, msgId,
            // localMsgId, localMsgId. Moving a clause in the SQL means reordering these binds to
            // match.
            int _argIndex = 1;
            // A null sessionId is bound as NULL, and sessionId = NULL is never true in SQL, so the
            // query then returns an empty list.
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            // The first msgId and localMsgId pair feeds the subquery behind sendTime > (...),
            // which locates the reference row.
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            ++_argIndex;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            // The second pair repeats that lookup for the sendTime = (...) branch. The same values
            // are bound so both subqueries find the same reference row.
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            ++_argIndex;
            // This pair feeds (msgId >= ? AND ? > 0). The first copy is compared with each row;
            // the second only switches the branch on or off, so msgId 0 disables the msgId test
            // entirely.
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            // The localMsgId pair works the same way for (localMsgId >= ? AND ? > 0). With both
            // ids positive, a tied row passes if either test holds.
            _stmt.bindLong(_argIndex, localMsgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            // Column positions are looked up by name on the prepared statement before the first
            // step, so the mapping does not depend on the table's column order. A missing column
            // throws instead of reading the wrong slot.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // An empty list, never null, is returned when no row qualifies.
            _result = new ArrayList<>();

            // Each step loads one row. Nullable columns are tested with isNull so that SQL NULL
            // becomes a Java null rather than 0.
            while(_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               // Flag columns count any nonzero stored value as true, which matches the 1 or 0 the
               // adapters write.
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               // Integer columns are read as long and narrowed with an int cast; a stored value
               // outside the int range would wrap in that cast.
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               // isStreaming is read back as an int, not a flag, just as the adapters store it.
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               // Arguments follow the entity constructor's order, which matches the adapters'
               // column order: id first, showAiUpvote last.
               ChatMessageEntity _item = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
               _result.add(_item);
            }
         } finally {
            // Closing in finally releases the statement even when a lookup or a read throws,
            // before performSuspending gives the connection back.
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getLastMsgBySessionId(final String sessionId, final Continuation<? super ChatMessageEntity> $completion) {
      // Example: rows (sendTime 200, msgId 0), (200, 9) and (150, 12). The first fails msgId > 0.
      // The other two sort as (200, 9) then (150, 12), so msgId 9 is returned even though 12 is
      // larger.
      final String _sql = "\n        SELECT * FROM chat_messages\n        WHERE sessionId = ? AND msgId > 0\n        ORDER BY sendTime DESC, msgId DESC\n        LIMIT 1\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            // One parameter; a null sessionId matches nothing and the method resumes with null.
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            // Names are resolved once per call, before stepping, and these 22 indexes then serve
            // the single row read below.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // LIMIT 1 leaves at most one row, so a single step decides between an entity and null.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               // No matching row: null is the not-found result handed to the continuation.
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         // The entity or null leaves the lambda only after the finally block has closed the
         // statement.
         return _result;
      }, $completion);
   }

   @Override
   public Object getMsgById(final long msgId, final long localMsgId, final long loginUid, final Continuation<? super ChatMessageEntity> $completion) {
      // Example: msgId 0, localMsgId 33, loginUid 7 checks only localMsgId = 33 for user 7,
      // because msgId = 0 AND msgId > 0 can never hold.
      final String _sql = "\n        SELECT * FROM chat_messages\n        WHERE loginUid = ?\n            AND ((msgId = ? AND msgId > 0) OR (localMsgId = ? AND localMsgId > 0))\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            // Bind order is loginUid, msgId, localMsgId, following the ? marks rather than the
            // Java parameter order.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, loginUid);
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            // The same by-name lookup as the other readers; SELECT * returns every table column,
            // and only these 22 are read.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // Only the first row is read, even if more matched; the others are dropped when the
            // statement closes.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               // One entity is built from the single row; there is no list here, unlike the
               // windowed queries.
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getLastMsgBySessionId(final String sessionId, final long beforeMsgId, final Continuation<? super ChatMessageEntity> $completion) {
      // sendTime sorts first, so the result need not have the largest msgId under the bound. With
      // beforeMsgId 20 and rows (sendTime 300, msgId 15) and (250, 19), the row with msgId 15 wins
      // on its later sendTime.
      final String _sql = "\n        SELECT * FROM chat_messages\n        WHERE sessionId = ? AND msgId > 0 AND msgId < ?\n        ORDER BY sendTime DESC, msgId DESC\n        LIMIT 1\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            // sessionId goes to slot 1 and beforeMsgId to slot 2, matching the order in the WHERE
            // clause.
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            _stmt.bindLong(_argIndex, beforeMsgId);
            // The column lookups are repeated per method rather than shared, so each reader stays
            // independent of the others' SQL.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // At most one row comes back, because of LIMIT 1.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getLastChatMsgBySessionId(final String sessionId, final Continuation<? super ChatMessageEntity> $completion) {
      // msgType 1 is written into the SQL as a literal, so only sessionId is bound.
      final String _sql = "\n        SELECT * FROM chat_messages\n        WHERE sessionId = ? AND msgType = 1 AND msgId > 0\n        ORDER BY sendTime DESC, msgId DESC\n        LIMIT 1\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            // Indexes are fetched by name here too; the filter on msgType does not change which
            // columns SELECT * returns.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // A single step; the entity mapping inside is identical to that of the other readers.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getMsgByLocalMsgId(final long localMsgId, final long loginUid, final Continuation<? super ChatMessageEntity> $completion) {
      final String _sql = "SELECT * FROM chat_messages WHERE loginUid = ? AND localMsgId = ?";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            // Bound as loginUid, then localMsgId, mirroring the WHERE clause, which lists loginUid
            // first.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, loginUid);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            // The result columns are the same set as in every reader here, so the same 22 lookups
            // apply.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // Any further rows matching the pair are ignored.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getMsgByMsgId(final long msgId, final long loginUid, final Continuation<? super ChatMessageEntity> $completion) {
      final String _sql = "SELECT * FROM chat_messages WHERE loginUid = ? AND msgId = ?";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         ChatMessageEntity _result;
         try {
            // loginUid fills slot 1 and msgId slot 2, as in the WHERE clause.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, loginUid);
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            // Lookups run before step, while the statement has only been prepared and bound.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // One step is enough: the method returns a single entity or null.
            if (_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               _result = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
            } else {
               _result = null;
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public PagingSource<Integer, ChatMessageEntity> pagingSource(final String sessionId) {
      // The binder is stored with the SQL so the paging source can rebind sessionId on each query
      // it runs; a null sessionId binds NULL and yields no rows.
      final RoomRawQuery _rawQuery = new RoomRawQuery("\n        SELECT * FROM chat_messages\n        WHERE sessionId = ?\n        ORDER BY sendTime DESC, msgId DESC\n    ", new Function1<SQLiteStatement, Unit>() {
         // Binds slot 1 only, since the SQL has a single parameter, and returns Unit to satisfy
         // Function1.
         public Unit bindSessionId(SQLiteStatement _stmt) {
            if (sessionId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, sessionId);
            }

            return Unit.INSTANCE;
         }

         @Override
         public Unit invoke(SQLiteStatement statement) {
            return this.bindSessionId(statement);
         }
      });
      // Subclasses the paging source only to supply convertRows, which maps one page of rows to
      // entities.
      return new LimitOffsetPagingSource<ChatMessageEntity>(_rawQuery, this.__db, "chat_messages") {
         @Override
         public Object convertRows(final RoomRawQuery _rawQuery, final int limit, final Continuation<? super List<? extends ChatMessageEntity>> $completion) {
            return DBUtil.performSuspending(ChatMessageDaoImpl.this.__db, true, false, (_connection) -> {
               SQLiteStatement _stmt = _connection.prepare(_rawQuery.getSql());
               // Parameters are applied by calling the query's own binding function on the
               // prepared statement, before any column lookup.
               _rawQuery.getBindingFunction().invoke(_stmt);

               List<ChatMessageEntity> _result;
               try {
                  int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                  int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
                  int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
                  int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
                  int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
                  int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                  int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
                  int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
                  int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
                  int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
                  int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
                  int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
                  int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
                  int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
                  int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
                  int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
                  int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
                  int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
                  int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                  int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
                  int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
                  int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
                  // An empty page comes back as an empty list.
                  _result = new ArrayList<>();

                  // Every row of the page is mapped in the order the statement yields it, which
                  // keeps the newest-first order the paging source expects.
                  while(_stmt.step()) {
                     long _tmpId = _stmt.getLong(idColumnIndex);
                     long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
                     Long _tmpRequestId;
                     if (_stmt.isNull(requestIdColumnIndex)) {
                        _tmpRequestId = null;
                     } else {
                        _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
                     }

                     Long _tmpMsgId;
                     if (_stmt.isNull(msgIdColumnIndex)) {
                        _tmpMsgId = null;
                     } else {
                        _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
                     }

                     Long _tmpLocalMsgId;
                     if (_stmt.isNull(localMsgIdColumnIndex)) {
                        _tmpLocalMsgId = null;
                     } else {
                        _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
                     }

                     long _tmpUserId = _stmt.getLong(userIdColumnIndex);
                     long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
                     String _tmpSessionId;
                     if (_stmt.isNull(sessionIdColumnIndex)) {
                        _tmpSessionId = null;
                     } else {
                        _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
                     }

                     String _tmpContent;
                     if (_stmt.isNull(contentColumnIndex)) {
                        _tmpContent = null;
                     } else {
                        _tmpContent = _stmt.getText(contentColumnIndex);
                     }

                     long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
                     boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
                     boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
                     boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
                     int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
                     int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
                     int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
                     int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
                     Long _tmpRelationId;
                     if (_stmt.isNull(relationIdColumnIndex)) {
                        _tmpRelationId = null;
                     } else {
                        _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
                     }

                     int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
                     int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
                     int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
                     boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
                     // Constructor arguments are in the same order as the adapters' bind slots.
                     ChatMessageEntity _item = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
                     _result.add(_item);
                  }
               } finally {
                  // The statement is closed in finally, so a failed page load does not leave it
                  // open on the connection.
                  _stmt.close();
               }

               return _result;
            }, $completion);
         }
      };
   }

   @Override
   public PagingSource<Integer, ChatMessageEntity> systemPagingSource(final String sessionId) {
      // msgType 3 is fixed in the SQL; sessionId is the single bound value.
      final RoomRawQuery _rawQuery = new RoomRawQuery("SELECT * FROM chat_messages WHERE sessionId = ? AND msgType = 3 ORDER BY sendTime DESC, msgId DESC", new Function1<SQLiteStatement, Unit>() {
         public Unit bindSessionId(SQLiteStatement _stmt) {
            // As in pagingSource, a null sessionId is bound as NULL and no row matches.
            if (sessionId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindText(1, sessionId);
            }

            return Unit.INSTANCE;
         }

         @Override
         public Unit invoke(SQLiteStatement statement) {
            return this.bindSessionId(statement);
         }
      });
      // The table name passed here is the one watched for invalidation, not a filter on the rows
      // returned.
      return new LimitOffsetPagingSource<ChatMessageEntity>(_rawQuery, this.__db, "chat_messages") {
         @Override
         public Object convertRows(final RoomRawQuery _rawQuery, final int limit, final Continuation<? super List<? extends ChatMessageEntity>> $completion) {
            // Reads run read-only and without a transaction, like every other query in this class.
            return DBUtil.performSuspending(ChatMessageDaoImpl.this.__db, true, false, (_connection) -> {
               SQLiteStatement _stmt = _connection.prepare(_rawQuery.getSql());
               _rawQuery.getBindingFunction().invoke(_stmt);

               List<ChatMessageEntity> _result;
               try {
                  // Column lookups by name, identical to pagingSource; the extra msgType filter
                  // does not change the result columns.
                  int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                  int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
                  int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
                  int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
                  int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
                  int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
                  int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
                  int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
                  int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
                  int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
                  int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
                  int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
                  int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
                  int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
                  int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
                  int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
                  int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
                  int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
                  int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                  int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
                  int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
                  int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
                  _result = new ArrayList<>();

                  while(_stmt.step()) {
                     long _tmpId = _stmt.getLong(idColumnIndex);
                     long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
                     Long _tmpRequestId;
                     if (_stmt.isNull(requestIdColumnIndex)) {
                        _tmpRequestId = null;
                     } else {
                        _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
                     }

                     Long _tmpMsgId;
                     if (_stmt.isNull(msgIdColumnIndex)) {
                        _tmpMsgId = null;
                     } else {
                        _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
                     }

                     Long _tmpLocalMsgId;
                     if (_stmt.isNull(localMsgIdColumnIndex)) {
                        _tmpLocalMsgId = null;
                     } else {
                        _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
                     }

                     long _tmpUserId = _stmt.getLong(userIdColumnIndex);
                     long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
                     String _tmpSessionId;
                     if (_stmt.isNull(sessionIdColumnIndex)) {
                        _tmpSessionId = null;
                     } else {
                        _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
                     }

                     String _tmpContent;
                     if (_stmt.isNull(contentColumnIndex)) {
                        _tmpContent = null;
                     } else {
                        _tmpContent = _stmt.getText(contentColumnIndex);
                     }

                     long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
                     boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
                     boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
                     boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
                     int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
                     int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
                     int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
                     int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
                     Long _tmpRelationId;
                     if (_stmt.isNull(relationIdColumnIndex)) {
                        _tmpRelationId = null;
                     } else {
                        _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
                     }

                     int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
                     int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
                     int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
                     boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
                     // Each mapped row is added in statement order, so the page stays newest
                     // first.
                     ChatMessageEntity _item = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
                     _result.add(_item);
                  }
               } finally {
                  _stmt.close();
               }

               return _result;
            }, $completion);
         }
      };
   }

   @Override
   public Object getPagingMessagesBefore(final String sessionId, final long refMsgId, final long refLocalMsgId, final int limit, final Continuation<? super List<ChatMessageEntity>> $completion) {
      // The inner query takes the limit rows nearest the reference by sorting DESC and cutting
      // with LIMIT, then the outer query flips them to ASC. Example: reference at (sendTime 100,
      // msgId 50); rows (90, 40), (100, 45), (100, 50), (110, 60); limit 2. Row (110, 60) is
      // later, and (100, 50) is not below 50. That leaves (100, 45) and (90, 40), which are
      // returned as (90, 40), (100, 45).
      final String _sql = "\n        SELECT * FROM (\n            SELECT * FROM chat_messages\n            WHERE sessionId = ? AND (\n                (sendTime < (\n                    SELECT sendTime FROM chat_messages \n                    WHERE sessionId = ? AND (\n                        (msgId = ? AND msgId > 0) OR \n                        (localMsgId = ? AND localMsgId > 0)\n                    )\n                )) OR (\n                    sendTime = (\n                        SELECT sendTime FROM chat_messages \n                        WHERE sessionId = ? AND (\n                            (msgId = ? AND msgId > 0) OR \n                            (localMsgId = ? AND localMsgId > 0)\n                        )\n                    ) AND (\n                        (msgId < ? AND ? > 0) OR \n                        (localMsgId < ? AND ? > 0)\n                    )\n                )\n            )\n            ORDER BY sendTime DESC, msgId DESC\n            LIMIT ?\n        ) ORDER BY sendTime ASC, msgId ASC\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         List<ChatMessageEntity> _result;
         try {
            // Twelve parameters: the same eleven as getMessagesAfter, in the same order, and then
            // limit in the last slot for LIMIT ?.
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            _stmt.bindLong(_argIndex, refMsgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, refLocalMsgId);
            ++_argIndex;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            _stmt.bindLong(_argIndex, refMsgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, refLocalMsgId);
            ++_argIndex;
            // refMsgId is bound twice in a row: once as the value compared with each row, once for
            // the ? > 0 switch that turns the msgId branch on.
            _stmt.bindLong(_argIndex, refMsgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, refMsgId);
            ++_argIndex;
            // The localMsgId pair works the same way. With refLocalMsgId 0, that branch is off and
            // only the msgId test can admit rows tied on sendTime.
            _stmt.bindLong(_argIndex, refLocalMsgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, refLocalMsgId);
            ++_argIndex;
            // SQLite treats a negative LIMIT as no limit and a LIMIT of 0 as no rows, so limit 0
            // returns an empty list.
            _stmt.bindLong(_argIndex, limit);
            // The wrapping SELECT * keeps every column name, so the by-name lookups work the same
            // as on a plain table query.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            // The list is filled in the outer query's ascending order, so callers need not reverse
            // it.
            _result = new ArrayList<>();

            while(_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               // Each entity is appended as it is read, which keeps the oldest-first order.
               ChatMessageEntity _item = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
               _result.add(_item);
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getLatestPagingMessages(final String sessionId, final int limit, final Continuation<? super List<ChatMessageEntity>> $completion) {
      final String _sql = "\n        SELECT * FROM (\n            SELECT * FROM chat_messages\n            WHERE sessionId = ?\n            ORDER BY sendTime DESC, msgId DESC\n            LIMIT ?\n        ) ORDER BY sendTime ASC, msgId ASC\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         List<ChatMessageEntity> _result;
         try {
            // sessionId goes to slot 1 and limit to slot 2; a null sessionId or a limit of 0 gives
            // an empty list.
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            ++_argIndex;
            _stmt.bindLong(_argIndex, limit);
            // Lookups by name still work through the subquery, because SELECT * passes the table's
            // column names through.
            int idColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int loginUidColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUid");
            int requestIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestId");
            int msgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgId");
            int localMsgIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localMsgId");
            int userIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
            int characterIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
            int sessionIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
            int contentColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
            int sendTimeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendTime");
            int isReadColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
            int upvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upvote");
            int respondColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "respond");
            int msgTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgType");
            int msgSubtypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "msgSubtype");
            int directColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "direct");
            int senderTypeColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderType");
            int relationIdColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relationId");
            int statusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            int isStreamingColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStreaming");
            int localStatusColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localStatus");
            int showAiUpvoteColumnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAiUpvote");
            _result = new ArrayList<>();

            // Rows arrive already ascending from the outer ORDER BY and are collected in that
            // order.
            while(_stmt.step()) {
               long _tmpId = _stmt.getLong(idColumnIndex);
               long _tmpLoginUid = _stmt.getLong(loginUidColumnIndex);
               Long _tmpRequestId;
               if (_stmt.isNull(requestIdColumnIndex)) {
                  _tmpRequestId = null;
               } else {
                  _tmpRequestId = _stmt.getLong(requestIdColumnIndex);
               }

               Long _tmpMsgId;
               if (_stmt.isNull(msgIdColumnIndex)) {
                  _tmpMsgId = null;
               } else {
                  _tmpMsgId = _stmt.getLong(msgIdColumnIndex);
               }

               Long _tmpLocalMsgId;
               if (_stmt.isNull(localMsgIdColumnIndex)) {
                  _tmpLocalMsgId = null;
               } else {
                  _tmpLocalMsgId = _stmt.getLong(localMsgIdColumnIndex);
               }

               long _tmpUserId = _stmt.getLong(userIdColumnIndex);
               long _tmpCharacterId = _stmt.getLong(characterIdColumnIndex);
               String _tmpSessionId;
               if (_stmt.isNull(sessionIdColumnIndex)) {
                  _tmpSessionId = null;
               } else {
                  _tmpSessionId = _stmt.getText(sessionIdColumnIndex);
               }

               String _tmpContent;
               if (_stmt.isNull(contentColumnIndex)) {
                  _tmpContent = null;
               } else {
                  _tmpContent = _stmt.getText(contentColumnIndex);
               }

               long _tmpSendTime = _stmt.getLong(sendTimeColumnIndex);
               boolean _tmpIsRead = (int)_stmt.getLong(isReadColumnIndex) != 0;
               boolean _tmpUpvote = (int)_stmt.getLong(upvoteColumnIndex) != 0;
               boolean _tmpRespond = (int)_stmt.getLong(respondColumnIndex) != 0;
               int _tmpMsgType = (int)_stmt.getLong(msgTypeColumnIndex);
               int _tmpMsgSubtype = (int)_stmt.getLong(msgSubtypeColumnIndex);
               int _tmpDirect = (int)_stmt.getLong(directColumnIndex);
               int _tmpSenderType = (int)_stmt.getLong(senderTypeColumnIndex);
               Long _tmpRelationId;
               if (_stmt.isNull(relationIdColumnIndex)) {
                  _tmpRelationId = null;
               } else {
                  _tmpRelationId = _stmt.getLong(relationIdColumnIndex);
               }

               int _tmpStatus = (int)_stmt.getLong(statusColumnIndex);
               int _tmpIsStreaming = (int)_stmt.getLong(isStreamingColumnIndex);
               int _tmpLocalStatus = (int)_stmt.getLong(localStatusColumnIndex);
               boolean _tmpShowAiUpvote = (int)_stmt.getLong(showAiUpvoteColumnIndex) != 0;
               // The same 22-argument construction as every other reader, in adapter column order.
               ChatMessageEntity _item = new ChatMessageEntity(_tmpId, _tmpLoginUid, _tmpRequestId, _tmpMsgId, _tmpLocalMsgId, _tmpUserId, _tmpCharacterId, _tmpSessionId, _tmpContent, _tmpSendTime, _tmpIsRead, _tmpUpvote, _tmpRespond, _tmpMsgType, _tmpMsgSubtype, _tmpDirect, _tmpSenderType, _tmpRelationId, _tmpStatus, _tmpIsStreaming, _tmpLocalStatus, _tmpShowAiUpvote);
               _result.add(_item);
            }
         } finally {
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object getMessageCount(final String sessionId, final Continuation<? super Integer> $completion) {
      final String _sql = "\n        SELECT COUNT(*) FROM chat_messages WHERE sessionId = ?\n    ";
      return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         Integer _result;
         try {
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            // Column 0 is the only result column. It is read by position because COUNT(*) has no
            // table column name to look up.
            if (_stmt.step()) {
               if (_stmt.isNull(0)) {
                  _result = null;
               } else {
                  _result = (int)_stmt.getLong(0);
               }
            } else {
               _result = null;
            }
         } finally {
            // The statement closes before the Integer is returned through the continuation.
            _stmt.close();
         }

         return _result;
      }, $completion);
   }

   @Override
   public Object deleteAllMsgByCharacterId(final long characterId, final long loginUid, final Continuation<? super Integer> $completion) {
      final String _sql = "DELETE FROM chat_messages WHERE characterId = ? AND loginUid = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            // Parameters follow the WHERE clause: characterId in slot 1, loginUid in slot 2.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, characterId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, loginUid);
            // A single step runs the DELETE; the number of rows removed is returned.
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            // Closing happens after the change count is read, so the count refers to this DELETE.
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object deleteAllMsgBySessionId(final String sessionId, final Continuation<? super Integer> $completion) {
      final String _sql = "DELETE FROM chat_messages WHERE sessionId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            // The DELETE finishes in this one step; there are no result rows to go through.
            _stmt.step();
            // getTotalChangedRows reads the connection's change count right after the step and
            // inside the same transaction, so it reflects only this statement.
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object deleteMsgByLocalMsgId(final long localMsgId, final long loginUid, final Continuation<? super Integer> $completion) {
      final String _sql = "DELETE FROM chat_messages WHERE loginUid = ? AND localMsgId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // loginUid is bound first and localMsgId second, as in the WHERE clause, not in the
            // Java parameter order.
            _stmt.bindLong(_argIndex, loginUid);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateMsgShowAiUpvote(final long msgId, final boolean showAiUpvote, final long loginUid, final Continuation<? super Integer> $completion) {
      final String _sql = "\n        UPDATE chat_messages\n        SET showAiUpvote = ?\n        WHERE msgId = ? AND loginUid = ?\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // Slot order is flag, msgId, loginUid, because SET comes before WHERE.
            _stmt.bindLong(_argIndex, (long)(showAiUpvote ? 1 : 0));
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, loginUid);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Matched by loginUid and localMsgId; the number of rows changed is returned. This moves the message in every
    * ordered query, because sendTime is their first sort key.
    */
   @Override
   public Object updateMsgSendTimeByLocalMsgId(final long localMsgId, final long sendTime, final long loginUid, final Continuation<? super Integer> $completion) {
      // Bind order is sendTime, loginUid, localMsgId, following SET and then WHERE. There is no >
      // 0 guard, so a localMsgId of 0 updates every row of that user storing 0.
      final String _sql = "\n        UPDATE chat_messages\n        SET sendTime = ?\n        WHERE loginUid = ? AND localMsgId = ?\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, sendTime);
            ++_argIndex;
            _stmt.bindLong(_argIndex, loginUid);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateMsgFeedbackStatus(final long msgId, final boolean upvote, final boolean respond, final Continuation<? super Integer> $completion) {
      final String _sql = "\n        UPDATE chat_messages\n        SET upvote = ?, respond = ?\n        WHERE msgId = ?\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // Both flags are written on each call, so a caller changing one of them must pass the
            // other's current value to keep it.
            _stmt.bindLong(_argIndex, (long)(upvote ? 1 : 0));
            ++_argIndex;
            _stmt.bindLong(_argIndex, (long)(respond ? 1 : 0));
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateMsgLocalStatusByMsgId(final long msgId, final int localStatus, final Continuation<? super Integer> $completion) {
      final String _sql = "UPDATE chat_messages SET localStatus = ? WHERE msgId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // localStatus fills slot 1 and msgId slot 2, in SET-then-WHERE order.
            _stmt.bindLong(_argIndex, localStatus);
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateMsgLocalStatusByLocalMsgId(final long localMsgId, final int localStatus, final Continuation<? super Integer> $completion) {
      final String _sql = "UPDATE chat_messages SET localStatus = ? WHERE localMsgId = ?";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // The status is bound first, then the localMsgId key for the WHERE clause.
            _stmt.bindLong(_argIndex, localStatus);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateMsgLocalStatusAndContentByMsgId(final long msgId, final int localStatus, final String content, final Continuation<? super Integer> $completion) {
      final String _sql = "\n        UPDATE chat_messages\n        SET localStatus = ?, content = ?\n        WHERE msgId = ?\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, localStatus);
            ++_argIndex;
            // Null is bound explicitly, so bindText is never called with null.
            if (content == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, content);
            }

            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   /**
    * Marks the newest row of the session whose localStatus is 0 with localStatus 2 and replaces
    * its content with a fixed text literal. Returns 1 when a row was changed and 0 otherwise. At
    * most one row changes per call, so several rows at localStatus 0 need several calls, and they
    * are handled newest first.
    */
   @Override
   public Object updateLastLoadingMsgTimeout(final String sessionId, final Continuation<? super Integer> $completion) {
      // The subquery picks the target by sendTime, then msgId, and the outer update matches that
      // row's rowid. When no row of the session has localStatus 0, nothing is updated.
      final String _sql = "\n        UPDATE chat_messages\n        SET localStatus = 2, content = \"网络超时啦~\"\n        WHERE rowid = (\n            SELECT rowid FROM chat_messages\n            WHERE sessionId = ? AND localStatus = 0\n            ORDER BY sendTime DESC, msgId DESC\n            LIMIT 1\n        )\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            // Only sessionId is bound; the new status and text are literals in the SQL, so
            // changing them means editing the statement itself.
            int _argIndex = 1;
            if (sessionId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindText(_argIndex, sessionId);
            }

            // The step runs the update; the change count that follows covers the single targeted
            // row, or zero.
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }

   @Override
   public Object updateLocalMsgByRspStatus(final long localMsgId, final long msgId, final int localStatus, final Continuation<? super Integer> $completion) {
      // msgId is only overwritten when the response carries a positive id
      final String _sql = "\n        UPDATE chat_messages\n        SET msgId = CASE WHEN ? > 0 THEN ? ELSE msgId END,\n            localStatus = ?\n        WHERE localMsgId = ?\n    ";
      return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
         SQLiteStatement _stmt = _connection.prepare(_sql);

         try {
            int _argIndex = 1;
            // msgId is bound twice: slot 1 for the CASE test, slot 2 as the value written.
            // Example: msgId 0 keeps the stored msgId but still sets localStatus; msgId 88 writes
            // 88 along with the status.
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            _stmt.bindLong(_argIndex, msgId);
            ++_argIndex;
            // Slot 3 is the new localStatus and slot 4 the localMsgId key, matching the remaining
            // ? marks in order.
            _stmt.bindLong(_argIndex, localStatus);
            ++_argIndex;
            _stmt.bindLong(_argIndex, localMsgId);
            _stmt.step();
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
         } finally {
            _stmt.close();
         }
      }, $completion);
   }
}
