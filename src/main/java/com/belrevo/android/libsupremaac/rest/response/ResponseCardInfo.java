/*
 * Models the card-information reply: status, message and error code, plus a Record of fourteen
 * strings describing the card, its site, its holder's contact details and its validity dates.
 * Every field is final and set once through the constructors. The Record getters use card-prefixed
 * names that do not all match the fields they return.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseCardInfo
{
    public final String status;
    public final String message;
    public final String errorCode;
    public final Record record;

    public ResponseCardInfo(String status, String message, Record record, String errorCode) {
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
     * Appends record through string concatenation, so a null record prints as "null".
     */
    public String toString() {
        return "st:" + status + " - msg:" + message + "-" + record + "-";
    }

    /**
     * getCardStartExpiredDate returns startDate, getCardEndExpiredDate returns endDate and
     * getCardUserName returns name; id, number, email, refresh, phone, portrait and customInfo
     * have no getter and are read as public fields.
     */
    public class Record {
        public final String id;
        public final String siteName;
        public final String number;
        public final String email;
        public final String status;
        public final String format;
        public final String startDate;
        public final String endDate;
        public final String refresh;
        public final String phone;
        public final String portrait;
        public final String name;
        public final String department;
        public final String customInfo;

        /**
         * Arguments map to the fields one to one, in declaration order.
         */
        public Record(String id, String siteName, String number, String email, String status, String format, String startDate,
                      String endDate, String refresh, String phone, String portrait, String name, String department, String customInfo) {
            this.id = id;
            this.siteName = siteName;
            this.number = number;
            this.email = email;
            this.status = status;
            this.format = format;
            this.startDate = startDate;
            this.endDate = endDate;
            this.refresh = refresh;
            this.phone = phone;
            this.portrait = portrait;
            this.name = name;
            this.department = department;
            this.customInfo = customInfo;
        }

        public String getCardDepartment() {
            return department;
        }

        public String getCardEndExpiredDate() {
            return endDate;
        }

        public String getCardSiteName() {
            return siteName;
        }

        public String getCardStartExpiredDate() {
            return startDate;
        }

        public String getCardStatus() {
            return status;
        }

        public String getCardUserName() {
            return name;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Joins all fourteen fields with "/", with id under the "cardNumber:" label; for example
         * id "7" and siteName "A" start the text as "record{cardNumber:7 / A/".
         */
        public String toString() {
            return "record{" +
                    "cardNumber:" + id + " / " +
                    siteName + "/" +
                    number + "/" +
                    email + "/" +
                    status + "/" +
                    format + "/" +
                    startDate + "/" +
                    endDate + "/" +
                    refresh + "/" +
                    phone + "/" +
                    portrait + "/" +
                    name + "/" +
                    department + "/" +
                    customInfo + "/";
        }
    }
}
