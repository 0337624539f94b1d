/*
 * Holds a site list response: status, message, error code and a list of site Records, each with
 * id, name, credit and an access type. toString summarises only the list size, while
 * Record.toString joins one site's values with slashes.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.ArrayList;

public class ResponseGetSiteList {
    public final String status;          // req 성공 / 실패
    public final String message;         // 실패 메세지
    public final ArrayList<Record> records;    //Records
    public final String errorCode;

    public ResponseGetSiteList(String status, String message, ArrayList<Record> records, String errorCode) {
        this.status = status;
        this.message = message;
        this.records = records;
        this.errorCode = errorCode;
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


    @Override
    public String toString() {
        // Needs a non-null records list, because size() is called on it. Example: status "ok",
        // message "m" and three records give ">>ok - m-size:3-".
        return ">>" + status + " - " + message + "-size:" + records.size() + "-";
    }

    public class Record {

        public final String id;
        public final String name;
        public final String credit;
        public final String accessType;

        /**
         * Without an access type the field is set to an empty string rather than null, so
         * getAccessType does not return null for records built this way.
         */
        public Record(String id, String name, String credit) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.accessType = "";
        }

        public Record(String id, String name, String credit, String accessType) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.accessType = accessType;
        }

        public String getAccessType() {
            return accessType;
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

        @Override
        public String toString() {
            StringBuilder stringBuffer = new StringBuilder();
            // Prefixes each value with "/", so id "7", name "Lobby" and credit "10" become
            // "/7/Lobby/10"; accessType is left out.
            stringBuffer.append("/").append(id);
            stringBuffer.append("/").append(name);
            stringBuffer.append("/").append(credit);
            return stringBuffer.toString();
        }
    }
}
