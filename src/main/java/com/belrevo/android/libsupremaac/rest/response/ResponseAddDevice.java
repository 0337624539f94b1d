/*
 * Models the reply to adding a device: status, message and error code, plus an optional Record
 * with the device id, serial and public-key data. Every field is final and set once by the
 * constructor, and the getters return the stored values.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.HashMap;

public class ResponseAddDevice {
    public final String status;
    public final String message;
    public final String errorCode;
    public final Record record;

    public ResponseAddDevice(String status, String message, Record record, String errorCode) {
        this.status = status;
        this.message = message;
        this.record = record;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Record getRecord() {
        return record;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Prints record through string concatenation, so a null record shows as "null".
     */
    public String toString() {
        return "st:" + status + " - msg:" + message + "-" + record + "-";
    }

    /**
     * A non-static inner class, so a Record is tied to an enclosing ResponseAddDevice; its two
     * constructors differ only in how auth is set.
     */
    public class Record {
        public final String deviceId;
        public final String serial;
        public final String publicKey;
        public final String algorithm;
        public final String format;
        public final String point;
        public final String encoded;
        public final HashMap<String, Object> auth;

        /**
         * Arguments come as deviceId, serial, publicKey, point, algorithm, format, encoded, which
         * is not the field order; auth starts as a new empty map, so getAuth never returns null
         * for records built here.
         */
        public Record(String deviceId, String serial, String publicKey, String point, String algorithm, String format, String encoded) {
            this.publicKey = publicKey;
            this.algorithm = algorithm;
            this.format = format;
            this.encoded = encoded;
            this.serial = serial;
            this.deviceId =deviceId;
            this.point = point;
            this.auth = new HashMap<>();
        }

        /**
         * Stores the given auth map as passed, so later changes to it show in the record, and a
         * null argument leaves auth null.
         */
        public Record(String deviceId, String serial, String publicKey, String point, String algorithm, String format, String encoded, HashMap auth) {
            this.publicKey = publicKey;
            this.algorithm = algorithm;
            this.format = format;
            this.encoded = encoded;
            this.serial = serial;
            this.deviceId =deviceId;
            this.point = point;
            this.auth = auth;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        /**
         * Returns the raw HashMap type, so callers lose the String/Object typing of the field.
         */
        public HashMap getAuth() {
            return auth;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getEncoded() {
            return encoded;
        }

        public String getFormat() {
            return format;
        }

        public String getPoint() {
            return point;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getSerial() {
            return serial;
        }

        /**
         * Prints only publicKey, algorithm, format and encoded; deviceId, serial, point and auth
         * are left out.
         */
        public String toString() {
            return "record{publicKey:" + publicKey + ", algorithm:" + algorithm + ", format:" + format
                    + ", encoded:" + encoded + "}";
        }
    }
}
