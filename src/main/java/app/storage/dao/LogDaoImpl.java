/*
 * Persists log entries in the `ac_log` table through Room, keyed by `id`, with each entry's map
 * stored as JSON text in `log`. The insert and update adapters write the long values from
 * getAddedAt(), getUpdatedAt() and getExpiresAt() into `added_at`, `uploaded` and `type`. findById
 * reads those columns back in the same order into the LogEntry constructor, so a stored entry
 * comes back with the same values. getUnuploadedLogs selects rows whose `uploaded` is 0, and that
 * column holds the value written from getUpdatedAt().
 */
package app.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.converter.HashMapConverter;
import entity.LogEntry;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDaoImpl implements LogDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LogEntry> __insertionAdapterOfLogEntry;

  public final EntityDeletionOrUpdateAdapter<LogEntry> __updateAdapterOfLogEntry;

  public final HashMapConverter converter = new HashMapConverter();

  public LogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogEntry = new EntityInsertionAdapter<LogEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ac_log` (`id`,`log`,`added_at`,`uploaded`,`type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntry value) {
        stmt.bindLong(1, value.logId);
        // A null result from the converter is stored as SQL NULL; findById later passes a NULL
        // `log` back to fromJson as null.
        final String _tmp = converter.toJson(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getAddedAt());
        stmt.bindLong(4, value.getUpdatedAt());
        stmt.bindLong(5, value.getExpiresAt());
      }
    };
    // The deletion adapter is created but not kept.
    new EntityDeletionOrUpdateAdapter<LogEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ac_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntry value) {
        stmt.bindLong(1, value.logId);
      }
    };
    this.__updateAdapterOfLogEntry = new EntityDeletionOrUpdateAdapter<LogEntry>(__db) {
      @Override
      public String createQuery() {
        // id is bound in SET and in WHERE from the same logId, so an update rewrites the other
        // four columns of the row with that id and never changes the id itself.
        return "UPDATE OR ABORT `ac_log` SET `id` = ?,`log` = ?,`added_at` = ?,`uploaded` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntry value) {
        stmt.bindLong(1, value.logId);
        final String _tmp = converter.toJson(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getAddedAt());
        stmt.bindLong(4, value.getUpdatedAt());
        stmt.bindLong(5, value.getExpiresAt());
        stmt.bindLong(6, value.logId);
      }
    };
  }

  // Runs the update in its own transaction; a logId with no row changes nothing, since the
  // adapter's row count is not used.
  public void update(LogEntry value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLogEntry.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the id of the row with the largest rowid, or 0 when the table is empty. With rowids 1,
  // 2, 3 holding ids 5, 9, 7, the result is 7. A stored id of 0 cannot be told apart from an empty
  // table.
  public int getLatestId() {
    final String _sql = "select id from ac_log order by rowid desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the entry with this id, or null when there is none; the int id is widened to long for
  // binding.
  public LogEntry findById(final int id) {
    final String _sql = "select * from ac_log where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
      final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "added_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final LogEntry _result;
      if(_cursor.moveToFirst()) {
        final long _tmpLogId;
        _tmpLogId = _cursor.getLong(_cursorIndexOfLogId);
        final HashMap<String, Object> _tmpLog;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLog)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLog);
        }
        _tmpLog = converter.fromJson(_tmp);
        final long _tmpAddedAt;
        _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _result = new LogEntry(_tmpLogId,_tmpLog,_tmpAddedAt,_tmpUpdatedAt,_tmpExpiresAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the decoded log maps of rows whose `uploaded` column is 0, in cursor order; when none
  // qualify, the array is empty, not null.
  public HashMap<String, Object>[] getUnuploadedLogs() {
    final String _sql = "select log from ac_log where uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count, so each row fills the next slot in turn.
      final HashMap<String, Object> _result[] = new HashMap[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final String _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        _result[_index] = converter.fromJson(_tmp);
        _index ++;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even if decoding a log throws.
      _cursor.close();
      _statement.release();
    }
  }
}
