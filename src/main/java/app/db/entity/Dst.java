/*
 * Room entity for dst, with one row per string id holding a time zone, a site id and a
 * daylight-saving offset. DstTime rows reference it through dst_id, so a Dst row must exist before
 * its DstTime rows are inserted.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "dst")
public class Dst {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "time_zone")
    public String timeZone;

    @ColumnInfo(name = "site_id")
    public String siteId;

    @ColumnInfo(name = "dst_offset")
    public long dstOffset;

    public Dst(@NonNull String id, String timeZone, String siteId, long dstOffset) {
        this.id = id;
        this.timeZone = timeZone;
        this.siteId = siteId;
        this.dstOffset = dstOffset;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
