package app.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "access_schedule",
        foreignKeys = {
                @ForeignKey(
                        entity = AccessLevel.class,
                        parentColumns = {"id"},
                        childColumns = {"access_level_id"}
                )
        }
)
public class AccessSchedule {

    // The constructor never sets this field, so it stays 0 before insert and autoGenerate assigns
    // the next id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "access_level_id")
    public String accessLevelId;

    @ColumnInfo(name = "day_of_week")
    public String dayOfWeek;

    @ColumnInfo(name = "limitation")
    public long limitation;


    @Ignore
    public AccessSchedule() {

    }

    public AccessSchedule(String accessLevelId, String dayOfWeek, long limitation ) {
        this.accessLevelId = accessLevelId;
        this.dayOfWeek = dayOfWeek;
        this.limitation = limitation;
    }

    public String getAccessLevelId() {
        return accessLevelId;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }
}
