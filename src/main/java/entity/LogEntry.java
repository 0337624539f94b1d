/*
 * Room entity for the ac_log table: one row per numeric id, holding a map of log data and three
 * long values.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.HashMap;

@Entity(tableName = "ac_log")
public class LogEntry {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    public long logId;

    @ColumnInfo(name = "log")
    public HashMap data;

    @ColumnInfo(name = "added_at")
    public long addedAt;


    /**
     * updatedAt lives in the column named uploaded; LogRepository writes 0 here on insert and
     * changes it later through updateLogTime.
     */
    @ColumnInfo(name = "uploaded")
    public long updatedAt;

    /**
     * expiresAt lives in the column named type.
     */
    @ColumnInfo(name = "type")
    public long expiresAt;

    @Ignore
    public LogEntry() {
    }

    /**
     * The parameter names match the fields, which lets Room build rows through this constructor.
     */
    public LogEntry(long logId, HashMap data, long addedAt, long updatedAt, long expiresAt) {
        this.logId = logId; this.data = data; this.addedAt = addedAt; this.updatedAt = updatedAt; this.expiresAt = expiresAt;
    }

    public long getAddedAt() {
        return addedAt;
    }

    public HashMap getData() {
        return data;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
