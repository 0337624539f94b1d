/*
 * Holds a login result: status, message, error code and a Record carrying the access token, an
 * unused-lock flag and an account status. The outer getters reach into the record and return null
 * when no record is present, so callers can read them without checking the record first.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseLoginUser {
    public final String status;
    public final String message;
    public final String errorCode;
    public final Record record;

    /**
     * The second parameter is stored as message.
     */
    public ResponseLoginUser(String status, String msg, Record record, String errorCode) {
        this.status = status;
        this.message = msg;
        this.errorCode = errorCode;
        this.record = record;
    }

    public String getAccessToken() {
        return (record == null) ? null : record.accessToken;
    }

    public String getAccountStatus() {
        return (record == null) ? null : record.accountStatus;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Returns a boxed Boolean so the no-record case can be reported as null; assigning this result
     * to a primitive boolean throws NullPointerException when record is null.
     */
    public Boolean isUnusedLock() {
        return (record == null) ? null : record.unusedLock;
    }

    public class Record {
        public final String accessToken;
        /**
         * Primitive field, so it stays false when the two-argument constructor is used.
         */
        public boolean unusedLock;
        public String accountStatus;

        /**
         * Only the token is stored; unusedLock stays false and accountStatus stays null.
         */
        public Record(String accessToken, String user_name) {
            this.accessToken = accessToken;
        }

        /**
         * The Boolean argument is unboxed into the primitive field, so passing null throws
         * NullPointerException; the four-argument constructor behaves the same way.
         */
        public Record(String accessToken, String user_name, Boolean unusedKey) {
            this.accessToken = accessToken;
            this.unusedLock = unusedKey;
        }

        public Record(String accessToken, String user_name, Boolean unusedKey, String accountStatus) {
            this.accessToken = accessToken;
            this.unusedLock = unusedKey;
            this.accountStatus = accountStatus;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public String getAccountStatus() {
            return this.accountStatus;
        }

        /**
         * Boxes and then unboxes the primitive field, which gives the same value as reading
         * unusedLock directly.
         */
        public boolean isUnusedLock() {
            return Boolean.valueOf(this.unusedLock).booleanValue();
        }

        @Override
        public String toString() {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("record{");
            stringBuffer.append("accessToken:").append(this.accessToken).append(", ");
            stringBuffer.append("unusedLock:").append(this.unusedLock).append(", ");
            stringBuffer.append("accountStatus:").append(this.accountStatus).append("}");
            return stringBuffer.toString();
        }
    }
}
