/*
 * Holds the caller's role on a site: status, message, error code and a Record with id, email, name
 * and role. hasSitePermission turns the role string into a yes or no answer, and toString joins
 * the record's values for logging.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseSiteRole {
    public final String status;          // req 성공 / 실패
    public final String message;         // 실패 메세지
    public final Record record;          //Records
    public final String errorCode;

    public ResponseSiteRole(String status, String message, Record record, String errorCode) {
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
        // Needs a non-null record, because its toString is called directly.
        return "st:" + status + " - msg:" + message + "-" + record.toString() + "-";
    }

    public class Record{
        public final String id;
        public final String email;
        public final String name;
        public final String role;

        public Record(String id, String email, String name, String role) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.role = role;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        /**
         * True only for role MASTER or ADMIN in any letter case, so "admin" passes and "USER" does
         * not; a null role throws NullPointerException.
         */
        public boolean hasSitePermission() {
            return role.equalsIgnoreCase("MASTER") || role.equalsIgnoreCase("ADMIN");
        }

        @Override
        public String toString() {
            // Example output: id "1", email "e", name "N" and role "ADMIN" give
            // "record{cardNumber:1 / e/N/ADMIN".
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("record{");
            stringBuffer.append("cardNumber:").append(this.id).append(" / ");
            stringBuffer.append(this.email).append("/");
            stringBuffer.append(this.name).append("/");
            stringBuffer.append(this.role);
            return stringBuffer.toString();
        }
    }
}
