/*
 * Models a card-template reply whose Record carries a single meta string alongside status, message
 * and error code.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseCardTemplate
{
    public final String status;
    public final String message;
    public final String errorCode;
    public final Record record;

    public ResponseCardTemplate(String status, String message, Record record, String errorCode) {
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
     * Calls record.toString() directly, so record must be non-null here; Record prints "", so
     * status "ok" and message "m" give "st:ok - msg:m--".
     */
    public String toString() {
        return "st:" + status + " - msg:" + message + "-" + record.toString() + "-";
    }

    public class Record {
        public final String meta;

        public Record(String meta) {
            this.meta = meta;
        }

        public String getMeta() {
            return meta;
        }

        public String toString() {
            return "";
        }
    }
}
