/*
 * Maps CharacterEntity objects to and from rows of the characters table through Room. The
 * constructor builds three statement adapters, for insert, delete and update, and each pairs a
 * fixed SQL string with a bind method that fills its placeholders from an entity. insert, update
 * and delete run their adapter inside DBUtil.performSuspending on a writable connection within a
 * transaction. The two queries prepare SQL on the connection handed to them, find columns by name,
 * step through the rows to build entities, and close the statement in a finally block. Each method
 * returns Object in the Kotlin suspend style: the result is either returned directly or delivered
 * through the Continuation.
 */
package app.chat.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galnevex.dalravex.data.db.dao.CharacterDao;
import com.galnevex.dalravex.data.db.entity.CharacterEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class CharacterDaoImpl implements CharacterDao {
    // Database passed to every DBUtil.performSuspending call, which supplies the connection each
    // lambda runs on.
    public final RoomDatabase __db;
    public final EntityInsertAdapter<CharacterEntity> __insertAdapterOfCharacterEntity;
    public final EntityDeleteOrUpdateAdapter<CharacterEntity> __deleteAdapterOfCharacterEntity;
    public final EntityDeleteOrUpdateAdapter<CharacterEntity> __updateAdapterOfCharacterEntity;

    public CharacterDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR REPLACE, a new row that clashes with an existing row on a unique or
        // primary key makes SQLite delete the old row and insert this one, so the insert does not
        // fail.
        this.__insertAdapterOfCharacterEntity = new EntityInsertAdapter<CharacterEntity>() {
            @NonNull
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `characters` (`characterId`,`nickname`,`avatarUrl`,`bgUrl`,`status`) VALUES (?,?,?,?,?)";
            }

            // Placeholder positions follow the column list in createQuery: 1 characterId, 2
            // nickname, 3 avatarUrl, 4 bgUrl, 5 status. The three text fields bind SQL NULL when
            // their getter returns null, and characterId and status are bound as integers.
            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @Nullable final CharacterEntity entity) {
                statement.bindLong(1, entity.getCharacterId());
                if (entity.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getNickname());
                }
                if (entity.getAvatarUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getAvatarUrl());
                }
                if (entity.getBgUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getBgUrl());
                }
                statement.bindLong(5, entity.getStatus());
            }
        };
        // Binds only characterId, so a delete removes whatever row has that id, whatever the
        // entity's other fields hold; if no row matches, handle reports zero rows.
        this.__deleteAdapterOfCharacterEntity = new EntityDeleteOrUpdateAdapter<CharacterEntity>() {
            @NonNull
            @Override
            protected String createQuery() {
                return "DELETE FROM `characters` WHERE `characterId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @Nullable final CharacterEntity entity) {
                statement.bindLong(1, entity.getCharacterId());
            }
        };
        // UPDATE OR ABORT makes a constraint violation undo this statement's changes and raise an
        // error instead of replacing or ignoring.
        this.__updateAdapterOfCharacterEntity = new EntityDeleteOrUpdateAdapter<CharacterEntity>() {
            @NonNull
            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `characters` SET `characterId` = ?,`nickname` = ?,`avatarUrl` = ?,`bgUrl` = ?,`status` = ? WHERE `characterId` = ?";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @Nullable final CharacterEntity entity) {
                statement.bindLong(1, entity.getCharacterId());
                if (entity.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getNickname());
                }
                if (entity.getAvatarUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getAvatarUrl());
                }
                if (entity.getBgUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getBgUrl());
                }
                statement.bindLong(5, entity.getStatus());
                // Placeholder 6 is the WHERE key and takes the same characterId as placeholder 1.
                // An update can therefore rewrite every column of the matching row but can never
                // move it to a new id: an entity with id 7 only touches the row whose id is 7.
                statement.bindLong(6, entity.getCharacterId());
            }
        };
    }

    @Override
    public Object insert(final CharacterEntity character,
            final Continuation<? super Long> $completion) {
        // The flags after __db are read-only false and in-transaction true, so the insert runs on
        // a writable connection inside a transaction. insertAndReturnId yields the new row's rowid
        // as the Long result.
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            return __insertAdapterOfCharacterEntity.insertAndReturnId(_connection, character);
        }, $completion);
    }

    @Override
    public Object update(final CharacterEntity character,
            final Continuation<? super Integer> $completion) {
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            // handle returns the number of rows changed, which becomes the Integer result; it is 0
            // when no row has the entity's characterId.
            return __updateAdapterOfCharacterEntity.handle(_connection, character);
        }, $completion);
    }

    @Override
    public Object delete(final CharacterEntity character,
            final Continuation<? super Integer> $completion) {
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            // As with update, the result is the count of rows changed, so 0 means no row had that
            // id.
            return __deleteAdapterOfCharacterEntity.handle(_connection, character);
        }, $completion);
    }

    @Override
    public Object getAllCharacters(final Continuation<? super List<CharacterEntity>> $completion) {
        final String _sql = "SELECT * FROM characters";
        // Read-only and outside a transaction, unlike the three write methods.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Column positions are looked up by name once, before stepping, because SELECT *
                // fixes no column order. getColumnIndexOrThrow throws if the table lacks one of
                // these columns.
                final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
                final int _columnIndexOfNickname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nickname");
                final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
                final int _columnIndexOfBgUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgUrl");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final List<CharacterEntity> _result = new ArrayList<CharacterEntity>();
                // An empty table ends the loop at once and yields an empty list, never null.
                while (_stmt.step()) {
                    final long _tmpCharacterId;
                    _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
                    final String _tmpNickname;
                    if (_stmt.isNull(_columnIndexOfNickname)) {
                        _tmpNickname = null;
                    } else {
                        _tmpNickname = _stmt.getText(_columnIndexOfNickname);
                    }
                    final String _tmpAvatarUrl;
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null;
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
                    }
                    final String _tmpBgUrl;
                    if (_stmt.isNull(_columnIndexOfBgUrl)) {
                        _tmpBgUrl = null;
                    } else {
                        _tmpBgUrl = _stmt.getText(_columnIndexOfBgUrl);
                    }
                    final int _tmpStatus;
                    // status is read as a 64-bit integer and narrowed with a cast, so a stored
                    // value outside int range keeps only its low 32 bits.
                    _tmpStatus = (int) (_stmt.getLong(_columnIndexOfStatus));
                    _result.add(new CharacterEntity(_tmpCharacterId, _tmpNickname, _tmpAvatarUrl, _tmpBgUrl, _tmpStatus));
                }
                return _result;
            } finally {
                // Closing in finally releases the statement even when a column lookup or the
                // mapping of a row throws.
                _stmt.close();
            }
        }, $completion);
    }

    @Override
    public Object getCharacterById(final long id,
            final Continuation<? super CharacterEntity> $completion) {
        final String _sql = "SELECT * FROM characters WHERE characterId = ?";
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // The query's single placeholder is at position 1 and takes the requested id.
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                final int _columnIndexOfCharacterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "characterId");
                final int _columnIndexOfNickname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nickname");
                final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
                final int _columnIndexOfBgUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgUrl");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final CharacterEntity _result;
                // Only the first matching row is read. If step finds none, the method returns null
                // instead of throwing.
                if (_stmt.step()) {
                    final long _tmpCharacterId;
                    _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId);
                    final String _tmpNickname;
                    if (_stmt.isNull(_columnIndexOfNickname)) {
                        _tmpNickname = null;
                    } else {
                        _tmpNickname = _stmt.getText(_columnIndexOfNickname);
                    }
                    final String _tmpAvatarUrl;
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null;
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
                    }
                    final String _tmpBgUrl;
                    if (_stmt.isNull(_columnIndexOfBgUrl)) {
                        _tmpBgUrl = null;
                    } else {
                        _tmpBgUrl = _stmt.getText(_columnIndexOfBgUrl);
                    }
                    final int _tmpStatus;
                    _tmpStatus = (int) (_stmt.getLong(_columnIndexOfStatus));
                    _result = new CharacterEntity(_tmpCharacterId, _tmpNickname, _tmpAvatarUrl, _tmpBgUrl, _tmpStatus);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
