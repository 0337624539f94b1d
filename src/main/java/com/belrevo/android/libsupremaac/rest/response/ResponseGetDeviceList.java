/*
 * Holds a device list response: status, message, error code, a total count that arrives as a
 * string, and a list of device Records with identity, model, public key and battery data. The
 * total is converted to an int only when getTotal is called.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.ArrayList;

public class ResponseGetDeviceList {
    public final String status;          // req 성공 / 실패
    public final String message;         // 실패 메세지
    public final ArrayList<Record> records;    //Records
    public final String errorCode;
    public final String total;

    /**
     * The argument order puts total before records, unlike the field order, so positional callers
     * must follow this signature.
     */
    public ResponseGetDeviceList(String status, String message, String total, ArrayList<Record> records, String errorCode) {
        this.status = status;
        this.message = message;
        this.records = records;
        this.errorCode = errorCode;
        this.total = total;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Parses on every call: "12" gives 12, while a null or non-numeric total such as "12a" throws
     * NumberFormatException.
     */
    public int getTotal() {
        return Integer.parseInt(total);
    }

    public class Record {
        public final String id;
        public final String serial;
        public final String model;
        public final String name;
        public final String devicePublicKey;
        /**
         * Boxed, so a missing battery level can be null; getBattery returns it unchanged and
         * callers that unbox it must check for null first.
         */
        public final Integer battery;
        public final boolean batteryWarning;

        public Record(String id, String serial, String model, String name, String devicePublicKey, Integer battery, boolean batteryWarning) {
            this.id = id;
            this.serial = serial;
            this.model = model;
            this.name = name;
            this.devicePublicKey = devicePublicKey;
            this.battery = battery;
            this.batteryWarning = batteryWarning;
        }

        public Integer getBattery() {
            return battery;
        }

        public boolean getBatteryWarning() {
            return batteryWarning;
        }

        public String getDevicePublicKey() {
            return devicePublicKey;
        }

        /**
         * Returns the id field even though the getter name differs from the field name.
         */
        public String getDevice_id() {
            return id;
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
    }
}
