/*
 * Sets up a twelve-table SQLite schema for access devices, access levels, schedules, holidays,
 * daylight-saving rules, cards, floors and logs, and hands out the two DAOs that read and write
 * these tables. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop,
 * open and validate the tables when the helper opens the file or finds a version change. The same
 * twelve table names are repeated in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so a table added or renamed has to change in each
 * of them. The identity hash written into room_master_table must equal the first hash given to
 * RoomOpenHelper. Each DAO getter builds its DAO once against this instance, and all callers share
 * it.
 */
package com.belrevo.android.libsupremaac.db.room;

import android.os.Build;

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

import app.db.dao.AccessDao;
import app.db.dao.AccessDaoImpl;
import app.storage.dao.LogDao;
import app.storage.dao.LogDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the hooks that Room's database base class calls during setup: the open helper, the
 * invalidation tracker, the migration and converter lists, and the DAO getters. The fields
 * mCallbacks and mDatabase, and the transaction helpers, come from the superclass.
 */
public final class IntelligentDatabase_Impl extends IntelligentDatabase {
  /**
   * Volatile so that a thread reading it without the lock sees a fully built instance. It is set
   * once by getAccessDeviceDao and never cleared.
   */
  public volatile AccessDao deviceDao;

  /**
   * Same lazy, set-once rule as deviceDao, through getLogDao.
   */
  public volatile LogDao scheduleDao;

  /**
   * Only builds the helper. The database is not opened here, and the delegate's callbacks run
   * later, when the helper first opens the database file.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(7) declares schema version 7. If a file on disk has another version, RoomOpenHelper
    // migrates it, or falls back to dropAllTables followed by createAllTables, depending on the
    // configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs for a brand-new file, and again after dropAllTables during a destructive fallback.
      // access_device is created before access_level, which it references. SQLite accepts a
      // foreign key to a table that does not exist yet, and checks the reference only when rows
      // are written.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (serial, access_level_id) lets one serial appear once per access
        // level. Both key columns are NOT NULL, and the other columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_device` (`access_level_id` TEXT NOT NULL, `serial` TEXT NOT NULL, `model` TEXT, `name` TEXT, `time_zone` TEXT, `device_id` TEXT, `device_public_key` TEXT, PRIMARY KEY(`serial`, `access_level_id`), FOREIGN KEY(`access_level_id`) REFERENCES `access_level`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Schedule rows hang off an access level through a nullable access_level_id. AUTOINCREMENT
        // means SQLite never hands out the id of a deleted row again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_schedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `access_level_id` TEXT, `day_of_week` TEXT, `limitation` INTEGER NOT NULL, FOREIGN KEY(`access_level_id`) REFERENCES `access_level`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Unlike most parent links in this schema, access_schedule_id is NOT NULL, so every
        // schedule time must name a schedule.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_schedule_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `access_schedule_id` INTEGER NOT NULL, `st` TEXT, `et` TEXT, `limitation` INTEGER NOT NULL, FOREIGN KEY(`access_schedule_id`) REFERENCES `access_schedule`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // start_date and end_date fall back to -1 when an insert omits them. onValidateSchema
        // expects the same "-1" default, so changing one without the other makes validation fail
        // on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_level` (`id` TEXT NOT NULL, `holiday_id` TEXT, `last_modified_at` INTEGER NOT NULL, `type` INTEGER NOT NULL, `limitation` INTEGER NOT NULL, `site_id` TEXT NOT NULL, `component` TEXT, `start_date` INTEGER NOT NULL DEFAULT -1, `end_date` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`id`), FOREIGN KEY(`holiday_id`) REFERENCES `holiday`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // holiday has no foreign keys of its own. access_level, holiday_time and
        // holiday_access_time all point at its id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holiday` (`id` TEXT NOT NULL, `name` TEXT, `site_id` TEXT, PRIMARY KEY(`id`))");
        // dst is keyed by a text id. dst_time rows refer to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dst` (`id` TEXT NOT NULL, `time_zone` TEXT, `site_id` TEXT, `dst_offset` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each dst_time row may name a dst parent through the nullable dst_id. year, month, week
        // and type must all be present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dst_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dst_id` TEXT, `type` INTEGER NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `week` INTEGER NOT NULL, `day_of_week` TEXT, `time` TEXT, FOREIGN KEY(`dst_id`) REFERENCES `dst`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // holiday_time rows key on their own text id and keep start_date and end_date as TEXT.
        // This differs from access_level, which stores them as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holiday_time` (`id` TEXT NOT NULL, `holiday_id` TEXT, `name` TEXT, `start_date` TEXT, `end_date` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`holiday_id`) REFERENCES `holiday`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // holiday_access_time can reference both a holiday and a holiday_time. Each link is
        // optional, and each is enforced only when it is not null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holiday_access_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `holiday_id` TEXT, `holiday_time_id` TEXT, `st` TEXT, `et` TEXT, FOREIGN KEY(`holiday_id`) REFERENCES `holiday`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`holiday_time_id`) REFERENCES `holiday_time`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // card is keyed by site_id alone, so the table holds at most one card row per site.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card` (`site_id` TEXT NOT NULL, `card_id` TEXT, `last_modified_at` INTEGER NOT NULL, PRIMARY KEY(`site_id`))");
        // Unlike the other integer keys, ac_log's id has no AUTOINCREMENT. When SQLite assigns ids
        // itself, it may reuse the id of a deleted highest row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ac_log` (`id` INTEGER NOT NULL, `log` TEXT, `added_at` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The key (access_level_id, device_id) allows one floors value per device within each
        // access level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_floors` (`access_level_id` TEXT NOT NULL, `device_id` TEXT NOT NULL, `floors` TEXT, PRIMARY KEY(`access_level_id`, `device_id`), FOREIGN KEY(`access_level_id`) REFERENCES `access_level`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // room_master_table holds the identity hash that RoomOpenHelper compares on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, even when creation runs again
        // after a destructive fallback.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '74d3f7969eaa0d55eea457e87f4766b3')");
      }

      // Used for destructive migration. It drops every data table, which loses all rows, and then
      // tells the registered callbacks. room_master_table is left alone here, because
      // createAllTables overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `access_device`");
        _db.execSQL("DROP TABLE IF EXISTS `access_schedule`");
        _db.execSQL("DROP TABLE IF EXISTS `access_schedule_time`");
        _db.execSQL("DROP TABLE IF EXISTS `access_level`");
        _db.execSQL("DROP TABLE IF EXISTS `holiday`");
        _db.execSQL("DROP TABLE IF EXISTS `dst`");
        _db.execSQL("DROP TABLE IF EXISTS `dst_time`");
        _db.execSQL("DROP TABLE IF EXISTS `holiday_time`");
        _db.execSQL("DROP TABLE IF EXISTS `holiday_access_time`");
        _db.execSQL("DROP TABLE IF EXISTS `card`");
        _db.execSQL("DROP TABLE IF EXISTS `ac_log`");
        _db.execSQL("DROP TABLE IF EXISTS `access_floors`");
        // mCallbacks may be null, so each callback loop here and in onCreate and onOpen checks it
        // first. Callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only passes the event on to registered
      // callbacks, which may, for example, insert starting rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished. The steps below prepare
      // the connection before user callbacks can touch it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection in the base class, whose transaction and query helpers use it from
        // here on.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection, so writes to the tables listed in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(_db);
        // User callbacks run last, so they see foreign keys switched on and the tracker already
        // working.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers so that migration statements can change tables without them
        // firing. The tables defined here create no such triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to happen after migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table as it exists in the file with the layout this class expects. It
      // returns a failed result at the first table that differs, and the tables after it are not
      // checked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are the name, type, notNull flag, primary-key position, default value
        // and origin. Position 0 means the column is not in the key. Here serial is 1 and
        // access_level_id is 2, matching PRIMARY KEY(`serial`, `access_level_id`), so swapping the
        // two numbers would fail validation.
        final HashMap<String, TableInfo.Column> _columnsAccessDevice = new HashMap<String, TableInfo.Column>(7);
        _columnsAccessDevice.put("access_level_id", new TableInfo.Column("access_level_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("serial", new TableInfo.Column("serial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessDevice.put("device_public_key", new TableInfo.Column("device_public_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One expected foreign key: access_level_id references access_level.id, with NO ACTION on
        // update and on delete, exactly as in the CREATE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessDevice = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAccessDevice.add(new TableInfo.ForeignKey("access_level", "NO ACTION", "NO ACTION", Arrays.asList("access_level_id"), Arrays.asList("id")));
        // No indices are expected. An index created by hand on this table would show up in the
        // read layout and make the comparison fail.
        final HashSet<TableInfo.Index> _indicesAccessDevice = new HashSet<TableInfo.Index>(0);
        // TableInfo equality covers the table name, the columns, the foreign keys and the indices.
        // So a different type, nullability, key position or default on any column counts as a
        // mismatch.
        final TableInfo _infoAccessDevice = new TableInfo("access_device", _columnsAccessDevice, _foreignKeysAccessDevice, _indicesAccessDevice);
        final TableInfo _existingAccessDevice = TableInfo.read(_db, "access_device");
        // On a mismatch, the message names the table and its entity class and prints both layouts,
        // so the differing column can be found.
        if (! _infoAccessDevice.equals(_existingAccessDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "access_device(com.belrevo.android.libsupremaac.db.room.IntelligentModels.AccessDevice).\n"
                  + " Expected:\n" + _infoAccessDevice + "\n"
                  + " Found:\n" + _existingAccessDevice);
        }
        // access_schedule: id is the only key column (position 1), and limitation is the only
        // other column that is not nullable.
        final HashMap<String, TableInfo.Column> _columnsAccessSchedule = new HashMap<String, TableInfo.Column>(4);
        _columnsAccessSchedule.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessSchedule.put("access_level_id", new TableInfo.Column("access_level_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessSchedule.put("day_of_week", new TableInfo.Column("day_of_week", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessSchedule.put("limitation", new TableInfo.Column("limitation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessSchedule = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAccessSchedule.add(new TableInfo.ForeignKey("access_level", "NO ACTION", "NO ACTION", Arrays.asList("access_level_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAccessSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessSchedule = new TableInfo("access_schedule", _columnsAccessSchedule, _foreignKeysAccessSchedule, _indicesAccessSchedule);
        final TableInfo _existingAccessSchedule = TableInfo.read(_db, "access_schedule");
        if (! _infoAccessSchedule.equals(_existingAccessSchedule)) {
          return new RoomOpenHelper.ValidationResult(false, "access_schedule(com.belrevo.android.libsupremaac.db.room.IntelligentModels.AccessSchedule).\n"
                  + " Expected:\n" + _infoAccessSchedule + "\n"
                  + " Found:\n" + _existingAccessSchedule);
        }
        // access_schedule_time marks access_schedule_id as notNull, matching its NOT NULL
        // declaration. Relaxing one side alone would break validation.
        final HashMap<String, TableInfo.Column> _columnsAccessScheduleTime = new HashMap<String, TableInfo.Column>(5);
        _columnsAccessScheduleTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessScheduleTime.put("access_schedule_id", new TableInfo.Column("access_schedule_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessScheduleTime.put("st", new TableInfo.Column("st", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessScheduleTime.put("et", new TableInfo.Column("et", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessScheduleTime.put("limitation", new TableInfo.Column("limitation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessScheduleTime = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAccessScheduleTime.add(new TableInfo.ForeignKey("access_schedule", "NO ACTION", "NO ACTION", Arrays.asList("access_schedule_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAccessScheduleTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessScheduleTime = new TableInfo("access_schedule_time", _columnsAccessScheduleTime, _foreignKeysAccessScheduleTime, _indicesAccessScheduleTime);
        final TableInfo _existingAccessScheduleTime = TableInfo.read(_db, "access_schedule_time");
        if (! _infoAccessScheduleTime.equals(_existingAccessScheduleTime)) {
          return new RoomOpenHelper.ValidationResult(false, "access_schedule_time(com.belrevo.android.libsupremaac.db.room.IntelligentModels.AccessScheduleTime).\n"
                  + " Expected:\n" + _infoAccessScheduleTime + "\n"
                  + " Found:\n" + _existingAccessScheduleTime);
        }
        // start_date and end_date carry the default "-1" as a string. It is compared with the
        // default text SQLite reports for the column, so the expected value must stay textually
        // identical.
        final HashMap<String, TableInfo.Column> _columnsAccessLevel = new HashMap<String, TableInfo.Column>(9);
        _columnsAccessLevel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("holiday_id", new TableInfo.Column("holiday_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("last_modified_at", new TableInfo.Column("last_modified_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("limitation", new TableInfo.Column("limitation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("site_id", new TableInfo.Column("site_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("component", new TableInfo.Column("component", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("start_date", new TableInfo.Column("start_date", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessLevel.put("end_date", new TableInfo.Column("end_date", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessLevel = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAccessLevel.add(new TableInfo.ForeignKey("holiday", "NO ACTION", "NO ACTION", Arrays.asList("holiday_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAccessLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessLevel = new TableInfo("access_level", _columnsAccessLevel, _foreignKeysAccessLevel, _indicesAccessLevel);
        final TableInfo _existingAccessLevel = TableInfo.read(_db, "access_level");
        if (! _infoAccessLevel.equals(_existingAccessLevel)) {
          return new RoomOpenHelper.ValidationResult(false, "access_level(com.belrevo.android.libsupremaac.db.room.IntelligentModels.AccessLevel).\n"
                  + " Expected:\n" + _infoAccessLevel + "\n"
                  + " Found:\n" + _existingAccessLevel);
        }
        // holiday, dst, card and ac_log each expect an empty foreign-key set. A foreign key added
        // to the file would make them fail.
        final HashMap<String, TableInfo.Column> _columnsHoliday = new HashMap<String, TableInfo.Column>(3);
        _columnsHoliday.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHoliday.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHoliday.put("site_id", new TableInfo.Column("site_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHoliday = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHoliday = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHoliday = new TableInfo("holiday", _columnsHoliday, _foreignKeysHoliday, _indicesHoliday);
        final TableInfo _existingHoliday = TableInfo.read(_db, "holiday");
        if (! _infoHoliday.equals(_existingHoliday)) {
          return new RoomOpenHelper.ValidationResult(false, "holiday(com.belrevo.android.libsupremaac.db.room.IntelligentModels.Holiday).\n"
                  + " Expected:\n" + _infoHoliday + "\n"
                  + " Found:\n" + _existingHoliday);
        }
        // dst_offset is the only non-null column in dst besides its id.
        final HashMap<String, TableInfo.Column> _columnsDst = new HashMap<String, TableInfo.Column>(4);
        _columnsDst.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDst.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDst.put("site_id", new TableInfo.Column("site_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDst.put("dst_offset", new TableInfo.Column("dst_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDst = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDst = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDst = new TableInfo("dst", _columnsDst, _foreignKeysDst, _indicesDst);
        final TableInfo _existingDst = TableInfo.read(_db, "dst");
        if (! _infoDst.equals(_existingDst)) {
          return new RoomOpenHelper.ValidationResult(false, "dst(com.belrevo.android.libsupremaac.db.room.IntelligentModels.DST).\n"
                  + " Expected:\n" + _infoDst + "\n"
                  + " Found:\n" + _existingDst);
        }
        // dst_time expects eight columns. type, year, month and week are NOT NULL, while
        // day_of_week and time may be null.
        final HashMap<String, TableInfo.Column> _columnsDstTime = new HashMap<String, TableInfo.Column>(8);
        _columnsDstTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("dst_id", new TableInfo.Column("dst_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("month", new TableInfo.Column("month", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("week", new TableInfo.Column("week", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("day_of_week", new TableInfo.Column("day_of_week", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDstTime.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDstTime = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDstTime.add(new TableInfo.ForeignKey("dst", "NO ACTION", "NO ACTION", Arrays.asList("dst_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDstTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDstTime = new TableInfo("dst_time", _columnsDstTime, _foreignKeysDstTime, _indicesDstTime);
        final TableInfo _existingDstTime = TableInfo.read(_db, "dst_time");
        if (! _infoDstTime.equals(_existingDstTime)) {
          return new RoomOpenHelper.ValidationResult(false, "dst_time(com.belrevo.android.libsupremaac.db.room.IntelligentModels.DstTime).\n"
                  + " Expected:\n" + _infoDstTime + "\n"
                  + " Found:\n" + _existingDstTime);
        }
        // holiday_time stores start_date and end_date as nullable TEXT, with no default. The
        // INTEGER date columns of access_level are a separate case.
        final HashMap<String, TableInfo.Column> _columnsHolidayTime = new HashMap<String, TableInfo.Column>(5);
        _columnsHolidayTime.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayTime.put("holiday_id", new TableInfo.Column("holiday_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayTime.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayTime.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayTime.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHolidayTime = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHolidayTime.add(new TableInfo.ForeignKey("holiday", "NO ACTION", "NO ACTION", Arrays.asList("holiday_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesHolidayTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHolidayTime = new TableInfo("holiday_time", _columnsHolidayTime, _foreignKeysHolidayTime, _indicesHolidayTime);
        final TableInfo _existingHolidayTime = TableInfo.read(_db, "holiday_time");
        if (! _infoHolidayTime.equals(_existingHolidayTime)) {
          return new RoomOpenHelper.ValidationResult(false, "holiday_time(com.belrevo.android.libsupremaac.db.room.IntelligentModels.HolidayTime).\n"
                  + " Expected:\n" + _infoHolidayTime + "\n"
                  + " Found:\n" + _existingHolidayTime);
        }
        // Two foreign keys are expected. Because they are held in a set, their order does not
        // matter, only which column references which table.
        final HashMap<String, TableInfo.Column> _columnsHolidayAccessTime = new HashMap<String, TableInfo.Column>(5);
        _columnsHolidayAccessTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayAccessTime.put("holiday_id", new TableInfo.Column("holiday_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayAccessTime.put("holiday_time_id", new TableInfo.Column("holiday_time_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayAccessTime.put("st", new TableInfo.Column("st", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidayAccessTime.put("et", new TableInfo.Column("et", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHolidayAccessTime = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysHolidayAccessTime.add(new TableInfo.ForeignKey("holiday", "NO ACTION", "NO ACTION", Arrays.asList("holiday_id"), Arrays.asList("id")));
        _foreignKeysHolidayAccessTime.add(new TableInfo.ForeignKey("holiday_time", "NO ACTION", "NO ACTION", Arrays.asList("holiday_time_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesHolidayAccessTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHolidayAccessTime = new TableInfo("holiday_access_time", _columnsHolidayAccessTime, _foreignKeysHolidayAccessTime, _indicesHolidayAccessTime);
        final TableInfo _existingHolidayAccessTime = TableInfo.read(_db, "holiday_access_time");
        if (! _infoHolidayAccessTime.equals(_existingHolidayAccessTime)) {
          return new RoomOpenHelper.ValidationResult(false, "holiday_access_time(com.belrevo.android.libsupremaac.db.room.IntelligentModels.HolidayAccessTime).\n"
                  + " Expected:\n" + _infoHolidayAccessTime + "\n"
                  + " Found:\n" + _existingHolidayAccessTime);
        }
        // card has site_id as its single key column. last_modified_at must be present.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(3);
        _columnsCard.put("site_id", new TableInfo.Column("site_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("card_id", new TableInfo.Column("card_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("last_modified_at", new TableInfo.Column("last_modified_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "card");
        if (! _infoCard.equals(_existingCard)) {
          return new RoomOpenHelper.ValidationResult(false, "card(com.belrevo.android.libsupremaac.db.room.IntelligentModels.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // ac_log expects every column to be non-null except log.
        final HashMap<String, TableInfo.Column> _columnsAcLog = new HashMap<String, TableInfo.Column>(5);
        _columnsAcLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcLog.put("log", new TableInfo.Column("log", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcLog.put("added_at", new TableInfo.Column("added_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcLog.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcLog.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAcLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcLog = new TableInfo("ac_log", _columnsAcLog, _foreignKeysAcLog, _indicesAcLog);
        final TableInfo _existingAcLog = TableInfo.read(_db, "ac_log");
        if (! _infoAcLog.equals(_existingAcLog)) {
          return new RoomOpenHelper.ValidationResult(false, "ac_log(com.belrevo.android.libsupremaac.db.room.models.AcLog).\n"
                  + " Expected:\n" + _infoAcLog + "\n"
                  + " Found:\n" + _existingAcLog);
        }
        // access_floors: access_level_id is at key position 1 and device_id at 2, matching the
        // order in its PRIMARY KEY clause.
        final HashMap<String, TableInfo.Column> _columnsAccessFloors = new HashMap<String, TableInfo.Column>(3);
        _columnsAccessFloors.put("access_level_id", new TableInfo.Column("access_level_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessFloors.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessFloors.put("floors", new TableInfo.Column("floors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessFloors = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAccessFloors.add(new TableInfo.ForeignKey("access_level", "NO ACTION", "NO ACTION", Arrays.asList("access_level_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAccessFloors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessFloors = new TableInfo("access_floors", _columnsAccessFloors, _foreignKeysAccessFloors, _indicesAccessFloors);
        final TableInfo _existingAccessFloors = TableInfo.read(_db, "access_floors");
        if (! _infoAccessFloors.equals(_existingAccessFloors)) {
          return new RoomOpenHelper.ValidationResult(false, "access_floors(com.belrevo.android.libsupremaac.db.room.IntelligentModels.AccessFloors).\n"
                  + " Expected:\n" + _infoAccessFloors + "\n"
                  + " Found:\n" + _existingAccessFloors);
        }
        // Reached only when all twelve tables matched. A null message means success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "74d3f7969eaa0d55eea457e87f4766b3", "6f348d8f0edfa6386f951279c0869547");
    // The helper gets the context, the file name and the callback built above. As with the
    // platform SQLiteOpenHelper, a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory comes from the configuration, so whatever SQLite implementation the builder
    // chose is used here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns an empty set: no auto-migration spec classes are required.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist. An older file reaches version 7 only through migrations
    // supplied in the configuration, or through the destructive fallback.
    return Arrays.asList();
  }

  /**
   * Tells the tracker which tables observers may watch.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same twelve tables that createAllTables creates. A table missing from this list
    // would never notify its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "access_device","access_schedule","access_schedule_time","access_level","holiday","dst","dst_time","holiday_time","holiday_access_time","card","ac_log","access_floors");
  }

  /**
   * Deletes every row of every table but keeps the schema. It then reclaims disk space where it
   * can.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Chooses how to stop foreign keys from rejecting the deletes. Deferring the checks needs API
    // 21 or later, and older devices switch enforcement off instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // With deferral, the checks run at commit time. By then every referencing and referenced
        // row is gone, so no violation remains, whatever order the deletes ran in.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Each DELETE empties one table. access_device goes before access_level, and schedule times
      // go before schedules.
      _db.execSQL("DELETE FROM `access_device`");
      _db.execSQL("DELETE FROM `access_schedule_time`");
      _db.execSQL("DELETE FROM `access_schedule`");
      _db.execSQL("DELETE FROM `access_level`");
      _db.execSQL("DELETE FROM `holiday_access_time`");
      _db.execSQL("DELETE FROM `holiday`");
      _db.execSQL("DELETE FROM `dst_time`");
      _db.execSQL("DELETE FROM `dst`");
      _db.execSQL("DELETE FROM `holiday_time`");
      _db.execSQL("DELETE FROM `card`");
      _db.execSQL("DELETE FROM `ac_log`");
      _db.execSQL("DELETE FROM `access_floors`");
      // Marks the transaction for commit. Without this, endTransaction would roll back every
      // delete.
      super.setTransactionSuccessful();
    } finally {
      // Placed in finally so the transaction always ends. If a DELETE threw, it ends as a rollback
      // and the tables keep their rows.
      super.endTransaction();
      // Turns enforcement back on for older devices, where it was switched off above.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint moves write-ahead log content into the main file before VACUUM. The
      // returned cursor is closed at once because its result is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller wrapped this method in an outer
      // transaction, inTransaction stays true and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to an empty list, meaning neither needs a type converter supplied
   * through the builder.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccessDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(LogDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * Creates the DAO lazily with double-checked locking. The first call builds one AccessDaoImpl
   * tied to this database, and later calls return that instance.
   */
  @Override
  public AccessDao getAccessDeviceDao() {
    // Fast path: once the field is set, no lock is taken.
    if (deviceDao != null) {
      return deviceDao;
    } else {
      // Two threads can both pass the first check. Re-checking inside the lock means only one of
      // them builds the instance.
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new AccessDaoImpl(this);
        }
        return deviceDao;
      }
    }
  }

  @Override
  public LogDao getLogDao() {
    // Same double-checked pattern as getAccessDeviceDao. It returns a single LogDaoImpl that is
    // shared by all callers.
    if (scheduleDao != null) {
      return scheduleDao;
    } else {
      // Uses the same monitor, this, as getAccessDeviceDao, so the first calls of the two getters
      // wait for each other.
      synchronized(this) {
        // The re-check inside the lock keeps a racing second thread from replacing the instance
        // the first thread stored.
        if(scheduleDao == null) {
          scheduleDao = new LogDaoImpl(this);
        }
        return scheduleDao;
      }
    }
  }
}
