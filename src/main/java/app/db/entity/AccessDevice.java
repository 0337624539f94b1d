/*
 * Room entity for the access_device table, with one row for each pairing of a device serial with
 * an access level. Each row holds the device's model, name, time zone, device id and public key.
 * The composite primary key lets one serial appear under several access levels. The foreign key
 * requires every access_level_id to exist in access_level, so the level must be inserted first.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

@Entity(tableName = "access_device",
        primaryKeys = {"serial", "access_level_id"},
        foreignKeys = {
                @ForeignKey(
                        entity = AccessLevel.class,
                        parentColumns = {"id"},
                        childColumns = {"access_level_id"}
                )
        }
)
public class AccessDevice {

    @ColumnInfo(name = "access_level_id")
    @NonNull public String accessLevelId;

    @ColumnInfo(name = "serial")
    @NonNull public String serial;

    @ColumnInfo(name = "model")
    public String model;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "time_zone")
    public String timeZone;

    // A separate column from serial; the primary key is built from serial, not from this column.
    @ColumnInfo(name = "device_id")
    public String deviceId;

    @ColumnInfo(name = "device_public_key")
    public String devicePublicKey;

    // Marked @Ignore so Room builds rows through the full constructor, whose parameter names match
    // the fields. Objects made here keep their @NonNull keys null until they are assigned.
    @Ignore
    public AccessDevice() {

    }

    // The access level id comes before the serial, the reverse of the order in primaryKeys.
    public AccessDevice(String accessLevelId, String serial, String model, String name,
                        String timeZone, String deviceId, String devicePublicKey) {
        this.accessLevelId = accessLevelId;
        this.serial = serial;
        this.model = model;
        this.name = name;
        this.timeZone = timeZone;
        this.deviceId = deviceId;
        this.devicePublicKey = devicePublicKey;
    }

    public String getAccessLevelId() {
        return accessLevelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevicePublicKey() {
        return devicePublicKey;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
