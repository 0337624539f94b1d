/*
 * Room entity for holiday_time, one named period of a holiday with start and end dates stored as
 * strings. Its string id comes from the caller, not from the database, and HolidayAccessTime rows
 * point at it through holiday_time_id. A non-null holiday_id must match an existing holiday row.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "holiday_time",
        foreignKeys = {
                @ForeignKey(
                        entity = Holiday.class,
                        parentColumns = {"id"},
                        childColumns = {"holiday_id"}
                )
        }
)
public class HolidayTime {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "holiday_id")
    public String holidayId;

    @ColumnInfo(name = "name")
    public String name;

    // The dates are stored as text, so SQL comparisons or ordering on these columns compare
    // characters, not dates.
    @ColumnInfo(name = "start_date")
    public String startDate;

    @ColumnInfo(name = "end_date")
    public String endDate;

    @Ignore
    public HolidayTime() {

    }

    // Marked @NonNull, the id cannot be left null here; the @Ignore no-arg constructor leaves it
    // unset.
    public HolidayTime(@NonNull String id, String holidayId, String name, String startDate, String endDate ) {
        this.id = id;
        this.holidayId = holidayId;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getHolidayId() {
        return holidayId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }
}
