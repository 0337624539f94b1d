/*
 * Holds the response for a single site: status, message, error code and one Record with the site's
 * id, name and credit string. toString nests the record's text inside a status and message
 * summary.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseGetSite {
    public final String status;          // req 성공 / 실패
    public final String message;         // 실패 메세지
    public final Record record;          //Records
    public final String errorCode;

    public ResponseGetSite(String status, String message, Record record, String errorCode) {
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


    @Override
    public String toString() {
        // Needs a non-null record, since record.toString is called directly. Example: status "ok",
        // message "m" and record ("1", "A", "5") give "st:ok - msg:m-record{id:1, name:A,
        // credit:5}-".
        return "st:" + status + " - msg:" + message + "-" + record.toString() + "-";
    }

    /**
     * Exposes its three values only as public final fields, with no getters.
     */
    public class Record {
        public final String id;
        public final String name;
        public final String credit;

        public Record(String id, String name, String credit) {
            this.id = id;
            this.name = name;
            this.credit = credit;
        }

        @Override
        public String toString() {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("record{");
            stringBuffer.append("id:").append(this.id).append(", ");
            stringBuffer.append("name:").append(this.name).append(", ");
            stringBuffer.append("credit:").append(this.credit).append("}");
            return stringBuffer.toString();
        }
    }
}
