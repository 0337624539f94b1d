/*
 * Stores encrypted text in the `ac_encrypted_datas` table, where each row is identified by the
 * pair of `site_id` and `data_type`. The constructor builds insert, delete and update adapters
 * bound to that pair. insert, delete and update each wrap their adapter in a separate transaction,
 * while the two finders run their own queries and rebuild EncryptedData objects. The Java field
 * `data` maps to the column `encryptedData`. The EncryptedData constructor takes site id, data and
 * type in that order, which differs from the column order.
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

import entity.EncryptedData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EncryptedDataDaoImpl implements EncryptedDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<EncryptedData> __insertionAdapterOfEncryptedData;

  // Deletion matches both key columns, so deleting an object removes only the row with its exact
  // site id and data type.
  public final EntityDeletionOrUpdateAdapter<EncryptedData> __deletionAdapterOfEncryptedData;

  public final EntityDeletionOrUpdateAdapter<EncryptedData> __updateAdapterOfEncryptedData;

  public EncryptedDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEncryptedData = new EntityInsertionAdapter<EncryptedData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ac_encrypted_datas` (`site_id`,`data_type`,`encryptedData`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedData value) {
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
        stmt.bindLong(2, value.dataType);
        if (value.data == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data);
        }
      }
    };
    this.__deletionAdapterOfEncryptedData = new EntityDeletionOrUpdateAdapter<EncryptedData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ac_encrypted_datas` WHERE `site_id` = ? AND `data_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedData value) {
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
        stmt.bindLong(2, value.dataType);
      }
    };
    this.__updateAdapterOfEncryptedData = new EntityDeletionOrUpdateAdapter<EncryptedData>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE take their key values from the same fields, so an update changes only
        // `encryptedData` on the existing row; a record cannot be moved to another site or type
        // this way.
        return "UPDATE OR ABORT `ac_encrypted_datas` SET `site_id` = ?,`data_type` = ?,`encryptedData` = ? WHERE `site_id` = ? AND `data_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedData value) {
        if (value.siteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.siteId);
        }
        stmt.bindLong(2, value.dataType);
        if (value.data == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data);
        }
        if (value.siteId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.siteId);
        }
        stmt.bindLong(5, value.dataType);
      }
    };
  }

  // Inserts one row in its own transaction; if the adapter throws, for instance on an aborted
  // constraint, endTransaction rolls back instead of committing.
  public void insert(EncryptedData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEncryptedData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The deleted-row count returned by handle is not used, so deleting an object with no matching
  // row finishes without any signal.
  public void delete(EncryptedData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEncryptedData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // As with delete, the row count from handle is dropped, so updating an object whose key has no
  // row changes nothing and reports nothing.
  public void update(EncryptedData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEncryptedData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row for this site and type, or null when there is none; a null siteId never
  // matches because `site_id = NULL` is not true in SQL.
  public EncryptedData findBySiteAndType(final String siteId, final int dataType) {
    final String _sql = "SELECT * FROM ac_encrypted_datas WHERE site_id = ? and data_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, dataType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "data_type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedData");
      final EncryptedData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSiteId;
        if (_cursor.isNull(_cursorIndexOfSiteId)) {
          _tmpSiteId = null;
        } else {
          _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
        }
        final int _tmpDataType;
        // data_type is read back as int, matching the int field that was bound as a long, so
        // stored values come back unchanged.
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _result = new EncryptedData(_tmpSiteId,_tmpData,_tmpDataType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row of this data type across all sites in cursor order; no match gives an empty
  // array, never null.
  public EncryptedData[] findByType(final int dataType) {
    final String _sql = "SELECT * FROM ac_encrypted_datas WHERE data_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dataType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "data_type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedData");
      // Sized from the row count, so each row fills the next slot; two matching rows fill slots 0
      // and 1.
      final EncryptedData _result[] = new EncryptedData[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final String _tmpSiteId;
        if (_cursor.isNull(_cursorIndexOfSiteId)) {
          _tmpSiteId = null;
        } else {
          _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
        }
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _result[_index] = new EncryptedData(_tmpSiteId,_tmpData,_tmpDataType);
        _index ++;
      }
      return _result;
    } finally {
      // Runs in finally, so the pooled query goes back to Room's pool even if a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
