/*
 * Room entity for dst_time, where each row is tied to a Dst row through dst_id. Each row holds a
 * numeric type, a year, a month, a week, a day-of-week string and a time string. AccessDao writes
 * rows with insertDstTime and reads one back by dst id and type through findDstTime.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "dst_time",
        foreignKeys = {
                @ForeignKey(
                        entity = Dst.class,
                        parentColumns = {"id"},
                        childColumns = {"dst_id"}
                )
        }
)
public class DstTime {

    // Has no @ColumnInfo, so the column is named id. It stays 0 until autoGenerate assigns a value
    // on insert.
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "dst_id")
    public String dstId;

    @ColumnInfo(name = "type")
    public long type;

    @ColumnInfo(name = "year")
    public long year;

    @ColumnInfo(name = "month")
    public long month;

    @ColumnInfo(name = "week")
    public long week;

    @ColumnInfo(name = "day_of_week")
    public String dayOfWeek;

    @ColumnInfo(name = "time")
    public String time;

    @Ignore
    public DstTime() {

    }

    public DstTime(String dstId, long type, long year, long month, long week, String dayOfWeek,
                   String time) {
        this.dstId = dstId;
        this.type = type;
        this.year = year;
        this.month = month;
        this.week = week;
        this.dayOfWeek = dayOfWeek;
        this.time = time;
    }

    @NonNull
    public String getDstId() {
        return dstId;
    }
}
