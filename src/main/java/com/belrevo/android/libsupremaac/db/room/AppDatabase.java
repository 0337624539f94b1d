/*
 * Declares a Room database of four entity tables at schema version 5, with HashMapConverter
 * available for column types. getInstance builds one process-wide instance on first use and
 * registers four step migrations, so a file at any version from 1 to 4 is upgraded one step at a
 * time up to 5. Each migration adds one column or one table. AppDatabase_Impl supplies the
 * abstract DAO getters.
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

import app.db.converter.HashMapConverter;
import app.storage.dao.BugReportDao;
import app.storage.dao.CardTemplateDao;
import app.storage.dao.EmptyDao;
import app.storage.dao.EncryptedDataDao;
import entity.BugReport;
import entity.CardTemplate;
import entity.EncryptedData;
import entity.TimestampData;

@Database(entities = {EncryptedData.class, CardTemplate.class, TimestampData.class, BugReport.class}, version = 5, exportSchema = false)
@TypeConverters({HashMapConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase INSTANCE;

    // The class lock makes concurrent first calls build only one instance. Later calls return the
    // cached instance and ignore their context argument. Migrations run when the file is first
    // opened, not here: for example, a version-3 file runs MIGRATION_3_4 and then MIGRATION_4_5.
    public static synchronized AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "supremaac-db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .build();
        }

        return INSTANCE;
    }

    // SQLite cannot add a NOT NULL column to a table that has rows unless the column has a
    // non-null default, so existing rows get 0. MIGRATION_3_4 and MIGRATION_4_5 follow the same
    // rule.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'ac_timestamp_data' ADD COLUMN 'site_timestamp' INTEGER NOT NULL DEFAULT 0");
        }
    };

    // The composite key (type, site_id) allows one log row per type and site. The column order
    // must match what the version-5 schema check expects.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE 'ac_bug_report'('type' INTEGER NOT NULL," +
                    "'site_id' TEXT NOT NULL," +
                    "'log' TEXT," +
                    "PRIMARY KEY ('type', 'site_id'));");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'ac_timestamp_data' ADD COLUMN 'user_template_timestamp' INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'ac_timestamp_data' ADD COLUMN 'config_timestamp' INTEGER NOT NULL DEFAULT 0");
        }
    };


    public abstract EncryptedDataDao getAcEncryptedDataDao();
    public abstract EmptyDao getAcTimeStampDataDao();
    public abstract CardTemplateDao getAcCardTemplateDao();
    public abstract BugReportDao getAcBugReportDao();
}
