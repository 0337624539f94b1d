/*
 * Maps `card_templates` rows, keyed by `card_id` and holding a `template` string, to and from
 * CardTemplate objects through Room. The constructor prepares insert, delete and update adapters,
 * and each of them binds null fields as SQL NULL. findByCardId runs its own query and builds a
 * CardTemplate from the first matching row.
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

import entity.CardTemplate;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardTemplateDaoImpl implements CardTemplateDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CardTemplate> __insertionAdapterOfCardTemplate;

  public final EntityDeletionOrUpdateAdapter<CardTemplate> __deletionAdapterOfCardTemplate;

  public final EntityDeletionOrUpdateAdapter<CardTemplate> __updateAdapterOfCardTemplate;

  public CardTemplateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardTemplate = new EntityInsertionAdapter<CardTemplate>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite cancel this statement and undo its changes if it breaks a table
        // constraint.
        return "INSERT OR ABORT INTO `card_templates` (`card_id`,`template`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardTemplate value) {
        if (value.cardId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cardId);
        }
        if (value.template == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.template);
        }
      }
    };
    this.__deletionAdapterOfCardTemplate = new EntityDeletionOrUpdateAdapter<CardTemplate>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `card_templates` WHERE `card_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardTemplate value) {
        if (value.cardId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cardId);
        }
      }
    };
    this.__updateAdapterOfCardTemplate = new EntityDeletionOrUpdateAdapter<CardTemplate>(__db) {
      @Override
      public String createQuery() {
        // card_id is bound as both the new value and the WHERE key from the same field. An update
        // therefore rewrites `template` for the row with that id and cannot move a template to
        // another card id.
        return "UPDATE OR ABORT `card_templates` SET `card_id` = ?,`template` = ? WHERE `card_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardTemplate value) {
        if (value.cardId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cardId);
        }
        if (value.template == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.template);
        }
        if (value.cardId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cardId);
        }
      }
    };
  }

  // Returns the template row for cardId, or null when no row matches; a null cardId never matches,
  // since `card_id = NULL` is not true in SQL.
  public CardTemplate findByCardId(final String cardId) {
    final String _sql = "SELECT * FROM card_templates WHERE card_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because the query uses SELECT *; a missing column
      // makes the lookup throw instead of reading a wrong index.
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "template");
      final CardTemplate _result;
      // Only the first row becomes the result; further matches are not read.
      if(_cursor.moveToFirst()) {
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        final String _tmpTemplate;
        if (_cursor.isNull(_cursorIndexOfTemplate)) {
          _tmpTemplate = null;
        } else {
          _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
        }
        _result = new CardTemplate(_tmpCardId,_tmpTemplate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query object are both released even when reading the row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
