/*
 * Room entity for access_level, the parent row that AccessDevice, AccessFloor and AccessSchedule
 * rows reference through access_level_id. Each level belongs to a site and may point at a holiday,
 * whose id must then exist in holiday. It also carries a type, a limitation, a component string, a
 * last-modified stamp and start and end dates.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "access_level",
        foreignKeys = {
                @ForeignKey(
                        entity = Holiday.class,
                        parentColumns = {"id"},
                        childColumns = {"holiday_id"}
                )
        }
)
public class AccessLevel {

    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull public String id;

    // Nullable, and SQLite does not check a foreign key whose child value is null, so a level may
    // have no holiday.
    @ColumnInfo(name = "holiday_id")
    public String holidayId;

    @ColumnInfo(name = "limitation")
    public long limitation;

    @ColumnInfo(name = "site_id")
    @NonNull public String siteId;

    @ColumnInfo(name = "last_modified_at")
    public long lastModifiedAt;

    @ColumnInfo(name = "type")
    public long type;

    @ColumnInfo(name = "component")
    public String component;

    // The -1 defaults fill the column only for inserts that leave it out, such as existing rows
    // when a migration adds the column. Room inserts of this entity always write the field value.
    @ColumnInfo(name = "start_date", defaultValue = "-1")
    public long startDate;

    @ColumnInfo(name = "end_date", defaultValue = "-1")
    public long endDate;

    @Ignore
    public AccessLevel() {

    }

    // Arguments come in a different order from the fields: lastModifiedAt and type come before
    // limitation.
    public AccessLevel(@NonNull String id, String holidayId, long lastModifiedAt, long type,
                       long limitation, String siteId, String component, long startDate, long endDate) {
        this.id = id;
        this.holidayId = holidayId;
        this.limitation = limitation;
        this.siteId = siteId;
        this.lastModifiedAt = lastModifiedAt;
        this.type = type;
        this.component = component;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getComponent() {
        return component;
    }

    public String getHolidayId() {
        return holidayId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getSiteId() {
        return siteId;
    }
}
