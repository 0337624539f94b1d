/*
 * Room entity for the ac_bug_report table, where each row holds a map of report data keyed by the
 * pair of report type and site id.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.HashMap;

@Entity(tableName = "ac_bug_report", primaryKeys = {"type", "site_id"})
public class BugReport {

    @NonNull
    public long type;

    @NonNull
    @ColumnInfo(name = "site_id")
    public String siteId;

    // HashMap is not a column type Room handles itself, so it is stored only through a type
    // converter.
    @ColumnInfo(name = "log")
    public HashMap<String, Object> data;

    // Ignored by Room, which builds rows through the three-argument constructor instead.
    @Ignore
    public BugReport() {}

    public BugReport(long type, String siteId, HashMap data) {
        this.type = type;
        this.siteId = siteId;
        this.data = data;
    }

    public HashMap getData() {
        return data;
    }
}
