/*
 * Reads and writes rows of the `ac_bug_report` table through Room. Each row is found by its `type`
 * and `site_id` pair and carries a `log` map stored as JSON text. The constructor builds the
 * statement adapters against the given database. The public methods then run their own SQL: one
 * deletes matching rows inside a transaction, and the others read all logs, a yes/no existence
 * flag, or one log. The two log reads turn the `log` text back into maps through the shared
 * converter.
 */
package app.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.converter.HashMapConverter;
import entity.BugReport;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BugReportDaoImpl implements BugReportDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BugReport> __insertionAdapterOfBugReport;

  public final EntityDeletionOrUpdateAdapter<BugReport> __updateAdapterOfBugReport;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByTypeAndSite;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance is shared by the adapters and the read methods, so the JSON text
  // written and the text read back go through the same object.
  public final HashMapConverter converter = new HashMapConverter();

  public BugReportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBugReport = new EntityInsertionAdapter<BugReport>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite stop this statement and undo its changes if a table constraint
        // fails, leaving earlier work in the same transaction in place.
        return "INSERT OR ABORT INTO `ac_bug_report` (`type`,`site_id`,`log`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BugReport value) {
        stmt.bindLong(1, value.type);
        if (value.siteId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.siteId);
        }
        // The map from getData() is stored as JSON text; a null result from the converter is bound
        // as SQL NULL.
        final String _tmp = converter.toJson(value.getData());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // The deletion adapter is created but not kept.
    new EntityDeletionOrUpdateAdapter<BugReport>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ac_bug_report` WHERE `type` = ? AND `site_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BugReport value) {
        stmt.bindLong(1, value.type);
        if (value.siteId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.siteId);
        }
      }
    };
    this.__updateAdapterOfBugReport = new EntityDeletionOrUpdateAdapter<BugReport>(__db) {
      @Override
      public String createQuery() {
        // The key columns are bound twice from the same fields, once in SET and once in WHERE, so
        // the matched row keeps its type and site id and only `log` actually changes.
        return "UPDATE OR ABORT `ac_bug_report` SET `type` = ?,`site_id` = ?,`log` = ? WHERE `type` = ? AND `site_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BugReport value) {
        stmt.bindLong(1, value.type);
        if (value.siteId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.siteId);
        }
        final String _tmp = converter.toJson(value.getData());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.type);
        if (value.siteId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.siteId);
        }
      }
    };
    this.__preparedStmtOfDeleteByTypeAndSite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ac_bug_report where type = ? and site_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ac_bug_report";
        return _query;
      }
    };
  }

  // Deletes every row whose type and site id both match; because `site_id = NULL` is never true in
  // SQL, a null siteId deletes nothing.
  public void deleteByTypeAndSite(final int type, final String siteId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls and is released in the finally block so the next
    // caller can acquire it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTypeAndSite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 2;
    if (siteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, siteId);
    }
    // The delete runs in its own transaction: setTransactionSuccessful marks it for commit, and if
    // executeUpdateDelete throws, endTransaction rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTypeAndSite.release(_stmt);
    }
  }

  // Returns the decoded `log` of every row in cursor order; an empty table gives an empty array
  // rather than null.
  public HashMap<String, Object>[] getLogs() {
    final String _sql = "select log from ac_bug_report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the row count up front, so each loop pass fills exactly one slot;
      // three rows fill indexes 0, 1 and 2.
      final HashMap<String, Object> _result[] = new HashMap[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final String _tmp;
        // A NULL column reaches the converter as null, so that slot holds whatever fromJson
        // returns for null.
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
      _cursor.close();
      _statement.release();
    }
  }

  public boolean exists(final int type, final String siteId) {
    // EXISTS yields one row holding 1 or 0, so the result is true only when some row has this type
    // and site id; a null siteId never matches and gives false.
    final String _sql = "select exists (select * from ac_bug_report where type = ? and site_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the decoded log of one matching row, or null when none matches; only the first row the
  // cursor yields is read.
  public HashMap<String, Object> getLog(final int type, final String siteId) {
    final String _sql = "select log from ac_bug_report where type = ? and site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final HashMap<String, Object> _result;
      if(_cursor.moveToFirst()) {
        final String _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        _result = converter.fromJson(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
