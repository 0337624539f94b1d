/*
 * Room entity for access_schedule_time, holding a start time, an end time and a limitation for one
 * access_schedule row. The foreign key on access_schedule_id means the parent schedule has to be
 * inserted first, and its generated id passed to the constructor.
 */
package app.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "access_schedule_time",
        foreignKeys = {
                @ForeignKey(
                        entity = AccessSchedule.class,
                        parentColumns = {"id"},
                        childColumns = {"access_schedule_id"}
                )
        }
)
public class AccessScheduleTime {

    // Has no @ColumnInfo, so the column takes the field name id, and Room generates the value on
    // insert.
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "access_schedule_id")
    public long accessScheduleId;

    // The columns are named st and et, so SQL written against this table must use those names, not
    // startTime and endTime.
    @ColumnInfo(name = "st")
    public String startTime;

    @ColumnInfo(name = "et")
    public String endTime;

    @ColumnInfo(name = "limitation")
    public long limitation;

    @Ignore
    public AccessScheduleTime() {

    }

    public AccessScheduleTime(long accessScheduleId, String startTime, String endTime, long limitation ) {
        this.accessScheduleId = accessScheduleId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limitation = limitation;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }
}
