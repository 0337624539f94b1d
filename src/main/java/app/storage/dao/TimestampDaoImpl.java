/*
 * Reads and writes rows of the ac_timestamp_data table, one row per site id, through Room. The
 * constructor builds SQL adapters tied to the given database. insertTimestamp and updateTimestamp
 * each wrap one adapter call in a transaction, and findBySiteId runs a parameterised SELECT and
 * maps the first row back into a TimestampData. Each statement binds site_id at position 1 and
 * then the five timestamps in the entity's field order.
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

import entity.TimestampData;

public final class TimestampDaoImpl implements EmptyDao {
  /**
   * Every adapter, transaction and query in this class goes through this database.
   */
  public final RoomDatabase database;

  /**
   * Writes all six columns with INSERT OR ABORT, so inserting a site id that already has a row
   * fails on the primary key instead of replacing it.
   */
  public final EntityInsertionAdapter<TimestampData> insertAdapter;

  /**
   * Holds the UPDATE adapter built at the end of the constructor, which updateTimestamp drives.
   */
  public final EntityDeletionOrUpdateAdapter<TimestampData> deleteOrUpdateAdapter;

  public TimestampDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<TimestampData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ac_timestamp_data` (`site_id`,`card_timestamp`,`template_timestamp`,`site_timestamp`,`user_template_timestamp`,`config_timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimestampData value) {
        // A null site id is bound as SQL NULL instead of being passed to bindString.
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
        // Positions 2 to 6 follow the column list in createQuery, so reordering one requires
        // reordering the other.
        stmt.bindLong(2, value.cardTimestamp);
        stmt.bindLong(3, value.templateTimestamp);
        stmt.bindLong(4, value.siteTimestamp);
        stmt.bindLong(5, value.userTemplateTimestamp);
        stmt.bindLong(6, value.configTimestamp);
      }
    };
    // The deletion adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<TimestampData>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ac_timestamp_data` WHERE `site_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimestampData value) {
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
      }
    };
    this.deleteOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<TimestampData>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ac_timestamp_data` SET `site_id` = ?,`card_timestamp` = ?,`template_timestamp` = ?,`site_timestamp` = ?,`user_template_timestamp` = ?,`config_timestamp` = ? WHERE `site_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimestampData value) {
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
        stmt.bindLong(2, value.cardTimestamp);
        stmt.bindLong(3, value.templateTimestamp);
        stmt.bindLong(4, value.siteTimestamp);
        stmt.bindLong(5, value.userTemplateTimestamp);
        stmt.bindLong(6, value.configTimestamp);
        // Position 7 fills the WHERE clause with the same site id that was written at position 1,
        // so the row is found and rewritten under an unchanged key.
        if (value.siteId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.siteId);
        }
      }
    };
  }

  public void insertTimestamp(final TimestampData timestampData) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so a
    // failed insert leaves the table unchanged and the exception reaches the caller.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(timestampData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public void updateTimestamp(final TimestampData timestampData) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here; a site id with no row
      // simply updates nothing.
      deleteOrUpdateAdapter.handle(timestampData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public TimestampData findBySiteId(final String siteId) {
    final String _sql = "SELECT * FROM ac_timestamp_data WHERE site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL, site_id = NULL never matches, so a null id always yields a null result.
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws instead of returning a bad index.
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
      final int _cursorIndexOfCardTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "card_timestamp");
      final int _cursorIndexOfTemplateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "template_timestamp");
      final int _cursorIndexOfSiteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "site_timestamp");
      final int _cursorIndexOfUserTemplateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "user_template_timestamp");
      final int _cursorIndexOfConfigTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "config_timestamp");
      final TimestampData _result;
      // Only the first row is read; with site_id as the primary key there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpSiteId;
        if (_cursor.isNull(_cursorIndexOfSiteId)) {
          _tmpSiteId = null;
        } else {
          _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
        }
        // The one-argument constructor zeroes every timestamp, and each one is then overwritten
        // from the cursor.
        _result = new TimestampData(_tmpSiteId);
        _result.cardTimestamp = _cursor.getLong(_cursorIndexOfCardTimestamp);
        _result.templateTimestamp = _cursor.getLong(_cursorIndexOfTemplateTimestamp);
        _result.siteTimestamp = _cursor.getLong(_cursorIndexOfSiteTimestamp);
        _result.userTemplateTimestamp = _cursor.getLong(_cursorIndexOfUserTemplateTimestamp);
        _result.configTimestamp = _cursor.getLong(_cursorIndexOfConfigTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps must run even when mapping throws: the cursor holds database resources, and
      // release hands the statement back to Room's shared query pool.
      _cursor.close();
      _statement.release();
    }
  }
}
