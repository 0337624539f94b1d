/*
 * Declares, as a Room DAO interface, the lookups behind access decisions and one insert of a
 * DstTime row. The existence and permission checks return a long. Other methods return ids as
 * arrays keyed by site or by site and device serial, last-modified stamps, a device's floors,
 * public key and time zone, an access level's date range, and daylight-saving ids, rows and
 * offsets.
 */
package app.db.dao;

import androidx.room.Dao;

import app.db.entity.DateRange;
import app.db.entity.DstTime;

import java.util.ArrayList;

/**
 * The access-level queries that AccessLevelManager and the app.access tasks run; AccessDaoImpl
 * implements them.
 */
@Dao
public interface AccessDao {
    long accessLevelExistsForType(String siteId, int type);

    long hasElevatorAccess(String serial, String siteId);

    long holidayExists(String holidayId);

    long holidayTimeExists(String holidayId, String currentMidnight);

    long isHolidayAccessAllowed(String holidayId, String midnightDateTime, String midnightTimeStamp);

    long isScheduleAccessAllowed(String dayOfWeek, String currentTimeStamp, String siteId, String serial);

    void insertDstTime(DstTime dstTime);

    String[] getAccessLevelIdsBySite(String siteId);

    long getAccessLevelLastModified(String accessLevelId);

    /**
     * Returns a raw ArrayList, the same raw type that ArrayListConverter reads from and writes to
     * JSON.
     */
    ArrayList getFloorsByDevice(String accessLevelId, String serial);

    DateRange getAccessLevelDateRange(String accessLevelId);

    String[] getAccessLevelIdsByDevice(String siteId, String serial);

    long getCardLastModified(String siteId);

    String getDevicePublicKey(String siteId, String serial);

    String findDstId(String timeZone, String siteId);

    /**
     * The type argument is a long, like the type column of DstTime, and the method returns a
     * single DstTime.
     */
    DstTime findDstTime(String dstId, long type);

    long getDstOffset(String timeZone, String siteId);

    String[] getDstIdsBySite(String siteId);

    long[] getScheduleIds(String accessLevelId);

    long getLatestScheduleId(String accessLevelId);

    String[] getElevatorAccessLevelIds(String siteId, String serial);

    String[] getHolidayIdsBySite(String siteId);

    String getDeviceTimeZone(String serial);
}
