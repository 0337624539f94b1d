package app.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "holiday_access_time",
        foreignKeys = {
                @ForeignKey(
                        entity = Holiday.class,
                        parentColumns = {"id"},
                        childColumns = {"holiday_id"}
                ),
                @ForeignKey(
                        entity = HolidayTime.class,
                        parentColumns = {"id"},
                        childColumns = {"holiday_time_id"}
                )
        }
)
public class HolidayAccessTime {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "holiday_id")
    public String holidayId;

    @ColumnInfo(name = "holiday_time_id")
    public String holidayTimeId;

    // The st column is read into accessTime and the et column into accessDate. Queries see the
    // column names, not the field names.
    @ColumnInfo(name = "st")
    public String accessTime;

    @ColumnInfo(name = "et")
    public String accessDate;

    @Ignore
    public HolidayAccessTime() {

    }

    // Arguments are the holiday id, the holiday time id, then the st value and the et value.
    public HolidayAccessTime(String holidayId, String holidayTimeId, String accessTime, String accessDate) {
        this.holidayId = holidayId;
        this.holidayTimeId = holidayTimeId;
        this.accessTime = accessTime;
        this.accessDate = accessDate;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public String getHolidayId() {
        return holidayId;
    }

    public String getHolidayTimeId() {
        return holidayTimeId;
    }

    public String getAccessTime() {
        return accessTime;
    }
}
