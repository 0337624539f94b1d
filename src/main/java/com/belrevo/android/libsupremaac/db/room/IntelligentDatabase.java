/*
 * Declares a second Room database, stored in its own file, with twelve entity tables at version 7
 * and both HashMap and ArrayList converters. getInstance caches one process-wide instance and
 * registers six step migrations, so a file at any version from 1 to 6 is upgraded step by step to
 * 7. Two migrations change a primary key. Because SQLite's ALTER TABLE cannot do that, they create
 * a new table, copy the rows in, drop the old table and rename the new one.
 */
package com.belrevo.android.libsupremaac.db.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.converter.ArrayListConverter;
import app.db.converter.HashMapConverter;
import app.db.dao.AccessDao;
import app.storage.dao.LogDao;
import app.db.entity.AccessDevice;
import app.db.entity.AccessFloor;
import app.db.entity.AccessLevel;
import app.db.entity.AccessSchedule;
import app.db.entity.AccessScheduleTime;
import app.db.entity.Card;
import app.db.entity.Dst;
import app.db.entity.DstTime;
import app.db.entity.Holiday;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;
import entity.LogEntry;

@Database(entities = {AccessDevice.class, AccessSchedule.class, AccessScheduleTime.class, AccessLevel.class, Holiday.class, Dst.class, DstTime.class, HolidayTime.class, HolidayAccessTime.class, Card.class, LogEntry.class, AccessFloor.class}, version = 7, exportSchema = false)
@TypeConverters({HashMapConverter.class, ArrayListConverter.class})
public abstract class IntelligentDatabase extends RoomDatabase {
    public static IntelligentDatabase INSTANCE;

    // Synchronized, so only one instance is ever built. After the first call the context argument
    // is ignored.
    public static synchronized IntelligentDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context, IntelligentDatabase.class, "intelligent-db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
                    .build();
        }

        return INSTANCE;
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rebuilds access_device with the composite key (serial, access_level_id) and a
            // foreign key to access_level. SELECT * copies by position, so the old table must have
            // exactly these five columns in this order.
            database.execSQL("CREATE TABLE 'intelligent_migration1to2'(" +
                    "'access_level_id' TEXT NOT NULL, " +
                    "'serial' TEXT NOT NULL," +
                    "'model' TEXT, " +
                    "'name' TEXT, " +
                    "'time_zone' TEXT, " +
                    "CONSTRAINT primaryKeys PRIMARY KEY ('serial', 'access_level_id')," +
                    "FOREIGN KEY ('access_level_id') REFERENCES 'access_level'('id') ON UPDATE NO ACTION ON DELETE NO ACTION)");
            database.execSQL("INSERT INTO 'intelligent_migration1to2'('access_level_id', 'serial', 'model', 'name', 'time_zone') SELECT * FROM 'access_device'");
            database.execSQL("DROP TABLE 'access_device'");
            database.execSQL("ALTER TABLE 'intelligent_migration1to2' RENAME TO 'access_device'");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // At this version access_floors is keyed by access_level_id alone, giving one row per
            // access level. The columns added to the existing tables are nullable, so old rows get
            // NULL.
            database.execSQL("CREATE TABLE 'access_floors'('access_level_id' TEXT NOT NULL," +
                    "'device_id' TEXT NOT NULL," +
                    "'floors' TEXT," +
                    "PRIMARY KEY ('access_level_id')," +
                    "FOREIGN KEY('access_level_id') REFERENCES 'access_level'('id'));");
            database.execSQL("ALTER TABLE 'access_device' ADD COLUMN device_id TEXT");
            database.execSQL("ALTER TABLE 'access_level' ADD COLUMN component TEXT");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing rows receive -1 for both start_date and end_date, because NOT NULL columns
            // added to a populated table need a default.
            database.execSQL("ALTER TABLE 'access_level' ADD COLUMN start_date INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE 'access_level' ADD COLUMN end_date INTEGER NOT NULL DEFAULT -1");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Widens the access_floors key to (access_level_id, device_id), so one access level
            // can hold a row per device. SELECT * relies on the three columns keeping the order
            // created in MIGRATION_2_3.
            database.execSQL("CREATE TABLE 'access_floors_for_migration'('access_level_id' TEXT NOT NULL," +
                    "'device_id' TEXT NOT NULL," +
                    "'floors' TEXT," +
                    "PRIMARY KEY ('access_level_id', 'device_id')," +
                    "FOREIGN KEY('access_level_id') REFERENCES 'access_level'('id'));");
            database.execSQL("INSERT INTO 'access_floors_for_migration'('access_level_id', 'device_id', 'floors') SELECT * FROM 'access_floors'");
            database.execSQL("DROP TABLE 'access_floors'");
            database.execSQL("ALTER TABLE 'access_floors_for_migration' RENAME TO 'access_floors'");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The new column is nullable, so every existing device row gets NULL.
            database.execSQL("ALTER TABLE 'access_device' ADD COLUMN device_public_key TEXT");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS keeps this step from failing on a file that already has the table.
            // Each row links to a holiday and to a holiday_time through foreign keys, and both
            // links are nullable.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'holiday_access_time' " +
                    "('id' INTEGER NOT NULL," +
                    "'holiday_id' TEXT," +
                    "'holiday_time_id' TEXT," +
                    "'st' TEXT," +
                    "'et' TEXT," +
                    "PRIMARY KEY ('id')," +
                    "FOREIGN KEY ('holiday_id') REFERENCES 'holiday'('id')," +
                    "FOREIGN KEY ('holiday_time_id') REFERENCES 'holiday_time'('id'));");
        }
    };

    public abstract LogDao getLogDao();
    public abstract AccessDao getAccessDeviceDao();
}
