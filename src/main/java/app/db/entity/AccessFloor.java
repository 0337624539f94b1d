/*
 * Room entity for access_floors, holding one list of floors for each pair of access level and
 * device id. The list sits in a single column, which Room can store only through a registered
 * ArrayList type converter. access_level_id must match an existing access_level row.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import java.util.ArrayList;

/**
 * A second row for the same access level and device id conflicts with the composite primary key.
 */
@Entity(tableName = "access_floors",
        primaryKeys = {"access_level_id", "device_id"},
        foreignKeys = {
                @ForeignKey(
                        entity = AccessLevel.class,
                        parentColumns = {"id"},
                        childColumns = {"access_level_id"}
                )
        }
)
public class AccessFloor {

    @ColumnInfo(name = "access_level_id")
    @NonNull public String accessLevelId;

    @ColumnInfo(name = "device_id")
    @NonNull public String deviceId;

    @ColumnInfo(name = "floors")
    public ArrayList<Long> floors;

    @Ignore
    public AccessFloor() {

    }

    public AccessFloor(@NonNull String accessLevelId, @NonNull String deviceId, ArrayList<Long> floors) {
        this.accessLevelId = accessLevelId;
        this.deviceId = deviceId;
        this.floors = floors;
    }

    @NonNull
    public String getAccessLevelId() {
        return accessLevelId;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

}
