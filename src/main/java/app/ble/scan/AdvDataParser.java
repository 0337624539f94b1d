package app.ble.scan;

import app.util.ByteUtil;

import java.util.HashMap;

/**
 * Reads the per-address maps that BleScanManager keeps in deviceDataMap (storeAdvertisementData,
 * storeSearchData, ScanRecordParser): byte values under the keys "deviceType", "serialNum", "utc",
 * "storeUtcTime", "publicKey", ...
 */
public class AdvDataParser {

    public static HashMap getSubMap(HashMap<String, HashMap<String, byte[]>> deviceDataMap, String macAddress) {
        return deviceDataMap.get(macAddress);
    }

    /**
     * The value under key as lower-case hex; "" when absent.
     */
    public static String getHexValue(HashMap advDataMap, String key) {
        return ByteUtil.toHex((byte[]) advDataMap.get(key));
    }

    /**
     * Seconds since the map was stored. The reader's advertised "utc" is that old, so adding this
     * gives the reader's time now.
     */
    public static long getTimeOffset(HashMap advDataMap) {
        byte[] storeTime = (byte[]) advDataMap.get("storeUtcTime");
        if (storeTime == null) {
            return 0L;
        }
        return System.currentTimeMillis() / 1000L - ByteUtil.toInt(storeTime);
    }

    /**
     * The main device type, the first "deviceType" byte as hex, e.g. "a0" for an Airfob; "" when
     * absent. "a0" readers take the card's second record.
     */
    public static String getDeviceType(HashMap advDataMap) {
        byte[] deviceType = (byte[]) advDataMap.get("deviceType");
        if (deviceType == null || deviceType.length == 0) {
            return "";
        }
        return ByteUtil.toHex(deviceType[0]);
    }
}
