/*
 * Room entity for holiday, the parent table that AccessLevel, HolidayTime and HolidayAccessTime
 * reference by holiday id. Each row holds a caller-supplied string id, a name and a site id.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "holiday")
public class Holiday {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "site_id")
    public String siteId;

    @Ignore
    public Holiday() {

    }

    public Holiday(String id, String name, String siteId) {
        this.id = id;
        this.name = name;
        this.siteId = siteId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSiteId() {
        return siteId;
    }
}
