package com.belrevo.android.libsupremaac.rest.response;

import java.text.SimpleDateFormat;

public class ResponseEntranceLog {
    /**
     * Each instance has its own formatter. "HH" prints hours 0 to 23, so midnight shows as 00.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String deviceName;
    public String date;
    public String siteId;
    public long timestamp;
    public int code;

    /**
     * date stays empty here, because formatting is done only by the other constructor.
     */
    public ResponseEntranceLog() {
        deviceName = "";
        siteId = "";
        timestamp = 0;
        code = 0;
        date = "";
    }

    public ResponseEntranceLog(String deviceName, String siteId, long timestamp, int code) {
        this.deviceName = deviceName;
        this.siteId = siteId;
        this.timestamp = timestamp;
        this.code = code;

        // timestamp is taken as epoch milliseconds in the default time zone. For example, 0 under
        // UTC gives "1970-01-01 00:00:00".
        this.date = dateTimeFormat.format(timestamp);
    }

    public int getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
