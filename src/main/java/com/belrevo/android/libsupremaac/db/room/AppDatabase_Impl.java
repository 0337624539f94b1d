/*
 * Implements AppDatabase on Room's open-helper machinery. createOpenHelper supplies a delegate for
 * four cases. On a fresh file it creates the four tables and room_master_table. On a destructive
 * reset it drops the tables. After opening or migrating it compares each table's real layout with
 * the expected columns and fails on the first mismatch with an Expected/Found message. The
 * identity hash stored in room_master_table and passed to RoomOpenHelper ties an opened file to
 * this schema. Each DAO getter lazily creates one implementation that all callers share.
 * clearAllTables empties every table in a single transaction.
 */
package com.belrevo.android.libsupremaac.db.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage.dao.BugReportDao;
import app.storage.dao.BugReportDaoImpl;
import app.storage.dao.CardTemplateDao;
import app.storage.dao.CardTemplateDaoImpl;
import app.storage.dao.EmptyDao;
import app.storage.dao.EncryptedDataDao;
import app.storage.dao.EncryptedDataDaoImpl;
import app.storage.dao.TimestampDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked fast-path read in a getter sees a DAO fully constructed under the
   * lock by another thread. The same applies to the other three DAO fields.
   */
  public volatile EncryptedDataDao acEncryptedDataDao;

  public volatile EmptyDao acTimeStampDataDao;

  public volatile CardTemplateDao acCardTemplateDao;

  public volatile BugReportDao acBugReportDao;

  /**
   * Room calls this while setting the database up. The returned helper opens the file lazily, so
   * the delegate hooks below run on first open, not during this call.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 5 given here must equal the @Database version. RoomOpenHelper compares it with
    // the file's stored version to choose between creating, migrating or resetting.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (site_id, data_type) holds at most one encrypted value per site and
        // data type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ac_encrypted_datas` (`site_id` TEXT NOT NULL, `data_type` INTEGER NOT NULL, `encryptedData` TEXT, PRIMARY KEY(`site_id`, `data_type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_templates` (`card_id` TEXT NOT NULL, `template` TEXT, PRIMARY KEY(`card_id`))");
        // This table is created with the three columns that migrations 1→2, 3→4 and 4→5 add later.
        // A fresh install and a migrated file therefore end up with the same six columns for
        // onValidateSchema to check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ac_timestamp_data` (`site_id` TEXT NOT NULL, `card_timestamp` INTEGER NOT NULL, `template_timestamp` INTEGER NOT NULL, `site_timestamp` INTEGER NOT NULL, `user_template_timestamp` INTEGER NOT NULL, `config_timestamp` INTEGER NOT NULL, PRIMARY KEY(`site_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ac_bug_report` (`type` INTEGER NOT NULL, `site_id` TEXT NOT NULL, `log` TEXT, PRIMARY KEY(`type`, `site_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row. This hash must match the
        // first hash passed to RoomOpenHelper below, or the open is rejected.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aa89781265ae648ab91ee829bcb3223b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity tables, then notifies registered callbacks of the destructive
        // migration. The loop is skipped when mCallbacks is null.
        _db.execSQL("DROP TABLE IF EXISTS `ac_encrypted_datas`");
        _db.execSQL("DROP TABLE IF EXISTS `card_templates`");
        _db.execSQL("DROP TABLE IF EXISTS `ac_timestamp_data`");
        _db.execSQL("DROP TABLE IF EXISTS `ac_bug_report`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks are notified after createAllTables has built the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is initialised on it.
        // Callbacks are notified last, so they see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The TableInfo.Column arguments are name, type, notNull, primary-key position and
        // default. Position is 1-based and 0 means the column is outside the key. Here site_id is
        // 1 and data_type is 2, which expresses PRIMARY KEY(site_id, data_type).
        final HashMap<String, TableInfo.Column> _columnsAcEncryptedData = new HashMap<String, TableInfo.Column>(3);
        _columnsAcEncryptedData.put("site_id", new TableInfo.Column("site_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcEncryptedData.put("data_type", new TableInfo.Column("data_type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcEncryptedData.put("encryptedData", new TableInfo.Column("encryptedData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcEncryptedData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcEncryptedData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcEncryptedData = new TableInfo("ac_encrypted_datas", _columnsAcEncryptedData, _foreignKeysAcEncryptedData, _indicesAcEncryptedData);
        // TableInfo.read reads the table as it actually exists in the file. Any difference in
        // columns, foreign keys or indices returns an invalid result, which makes RoomOpenHelper
        // fail the open.
        final TableInfo _existingAcEncryptedData = TableInfo.read(_db, "ac_encrypted_datas");
        if (! _infoAcEncryptedData.equals(_existingAcEncryptedData)) {
          return new RoomOpenHelper.ValidationResult(false, "ac_encrypted_datas(com.belrevo.android.libsupremaac.db.room.models.AcEncryptedData).\n"
                  + " Expected:\n" + _infoAcEncryptedData + "\n"
                  + " Found:\n" + _existingAcEncryptedData);
        }
        final HashMap<String, TableInfo.Column> _columnsCardTemplates = new HashMap<String, TableInfo.Column>(2);
        _columnsCardTemplates.put("card_id", new TableInfo.Column("card_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardTemplates.put("template", new TableInfo.Column("template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardTemplates = new TableInfo("card_templates", _columnsCardTemplates, _foreignKeysCardTemplates, _indicesCardTemplates);
        final TableInfo _existingCardTemplates = TableInfo.read(_db, "card_templates");
        if (! _infoCardTemplates.equals(_existingCardTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "card_templates(com.belrevo.android.libsupremaac.db.room.models.AcCardTemplate).\n"
                  + " Expected:\n" + _infoCardTemplates + "\n"
                  + " Found:\n" + _existingCardTemplates);
        }
        // All six timestamp columns are expected as NOT NULL INTEGER, with only site_id in the
        // key.
        final HashMap<String, TableInfo.Column> _columnsAcTimestampData = new HashMap<String, TableInfo.Column>(6);
        _columnsAcTimestampData.put("site_id", new TableInfo.Column("site_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcTimestampData.put("card_timestamp", new TableInfo.Column("card_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcTimestampData.put("template_timestamp", new TableInfo.Column("template_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcTimestampData.put("site_timestamp", new TableInfo.Column("site_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcTimestampData.put("user_template_timestamp", new TableInfo.Column("user_template_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcTimestampData.put("config_timestamp", new TableInfo.Column("config_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcTimestampData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcTimestampData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcTimestampData = new TableInfo("ac_timestamp_data", _columnsAcTimestampData, _foreignKeysAcTimestampData, _indicesAcTimestampData);
        final TableInfo _existingAcTimestampData = TableInfo.read(_db, "ac_timestamp_data");
        if (! _infoAcTimestampData.equals(_existingAcTimestampData)) {
          return new RoomOpenHelper.ValidationResult(false, "ac_timestamp_data(com.belrevo.android.libsupremaac.db.room.models.AcTimeStampData).\n"
                  + " Expected:\n" + _infoAcTimestampData + "\n"
                  + " Found:\n" + _existingAcTimestampData);
        }
        final HashMap<String, TableInfo.Column> _columnsAcBugReport = new HashMap<String, TableInfo.Column>(3);
        // The key order is type first, then site_id, matching PRIMARY KEY('type','site_id') in
        // AppDatabase.MIGRATION_2_3.
        _columnsAcBugReport.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcBugReport.put("site_id", new TableInfo.Column("site_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcBugReport.put("log", new TableInfo.Column("log", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcBugReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcBugReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcBugReport = new TableInfo("ac_bug_report", _columnsAcBugReport, _foreignKeysAcBugReport, _indicesAcBugReport);
        final TableInfo _existingAcBugReport = TableInfo.read(_db, "ac_bug_report");
        if (! _infoAcBugReport.equals(_existingAcBugReport)) {
          return new RoomOpenHelper.ValidationResult(false, "ac_bug_report(com.belrevo.android.libsupremaac.db.room.models.AcBugReport).\n"
                  + " Expected:\n" + _infoAcBugReport + "\n"
                  + " Found:\n" + _existingAcBugReport);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "aa89781265ae648ab91ee829bcb3223b", "f58c67068b7e4c8a1d5bd4c666671250");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses the helper factory carried by the configuration, so the file name and callback set
    // above apply to whatever helper it builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The maps are empty because no FTS shadow tables or views are declared. The tracker watches
    // the four named tables so it can notify observers when they change.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ac_encrypted_datas","card_templates","ac_timestamp_data","ac_bug_report");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // A single transaction means either all four tables are emptied or, if a delete throws, none
      // are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ac_encrypted_datas`");
      _db.execSQL("DELETE FROM `card_templates`");
      _db.execSQL("DELETE FROM `ac_timestamp_data`");
      _db.execSQL("DELETE FROM `ac_bug_report`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CardTemplateDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EncryptedDataDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EmptyDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(BugReportDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migration specs exist.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so only the hand-written migrations registered in AppDatabase.getInstance
    // apply.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public EncryptedDataDao getAcEncryptedDataDao() {
    if (acEncryptedDataDao != null) {
      return acEncryptedDataDao;
    } else {
      synchronized(this) {
        if(acEncryptedDataDao == null) {
          acEncryptedDataDao = new EncryptedDataDaoImpl(this);
        }
        return acEncryptedDataDao;
      }
    }
  }

  @Override
  public EmptyDao getAcTimeStampDataDao() {
    if (acTimeStampDataDao != null) {
      return acTimeStampDataDao;
    } else {
      synchronized(this) {
        if(acTimeStampDataDao == null) {
          acTimeStampDataDao = new TimestampDaoImpl(this);
        }
        return acTimeStampDataDao;
      }
    }
  }

  @Override
  public CardTemplateDao getAcCardTemplateDao() {
    if (acCardTemplateDao != null) {
      return acCardTemplateDao;
    } else {
      synchronized(this) {
        if(acCardTemplateDao == null) {
          acCardTemplateDao = new CardTemplateDaoImpl(this);
        }
        return acCardTemplateDao;
      }
    }
  }

  @Override
  public BugReportDao getAcBugReportDao() {
    if (acBugReportDao != null) {
      return acBugReportDao;
    } else {
      synchronized(this) {
        if(acBugReportDao == null) {
          acBugReportDao = new BugReportDaoImpl(this);
        }
        return acBugReportDao;
      }
    }
  }
}
