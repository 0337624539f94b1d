/*
 * Models the reply to creating a site: status, message and error code, plus a final Record with
 * the new site's id, name, credit, refill and country code. All fields are final and are returned
 * as stored.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseCreateSite
{
    public final String status;
    public final String message;
    public final String errorCode;
    public final Record record;

    public ResponseCreateSite(String status, String message, Record record, String errorCode) {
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

    public String toString() {
        // Calls record.toString() directly, so record must be non-null; id "1", name "S" and
        // credit "5" give "st:ok - msg:m-record{id:1, name:S, credit:5}-".
        return "st:" + status + " - msg:" + message + "-" + record.toString() + "-";
    }

    /**
     * Final, so Record cannot be subclassed; as an inner class it still needs an enclosing
     * ResponseCreateSite.
     */
    public final class Record
    {
        public final String id;
        public final String name;
        public final String credit;
        public final String refill;
        public final String countryCode;

        public Record(String id, String name, String credit, String refill, String countryCode) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.refill = refill;
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCredit() {
            return credit;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRefill() {
            return refill;
        }

        public String toString() {
            // refill and countryCode are not printed.
            return "record{id:" + id + ", name:" + name + ", credit:" + credit + "}";
        }
    }
}
