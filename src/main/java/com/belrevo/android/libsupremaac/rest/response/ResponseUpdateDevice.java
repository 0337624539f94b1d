/*
 * Holds the outcome of a device update: status, message, error code and a Record echoing the
 * device's id, serial, model and name. All fields are final and set once in the constructors, and
 * toString combines the outer values with the record's text.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseUpdateDevice {
    public final String status;          // req 성공 / 실패
    public final String message;         // 실패 메세지
    public final Record record;          //Records
    public final String errorCode;

    public ResponseUpdateDevice(String status, String message, Record record, String errorCode) {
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
        // Needs a non-null record; with one, status "ok" and message "m" give "st:ok -
        // msg:m-record{id:..., serial:..., model:..., name:...}-".
        return "st:" + status + " - msg:" + message + "-" + record.toString() + "-";
    }

    /**
     * Exposes its four values only as public final fields, without getters.
     */
    public class Record{
        public final String id;
        public final String serial;
        public final String model;
        public final String name;

        public Record(String id, String serial, String model, String name) {
            this.id = id;
            this.serial = serial;
            this.model = model;
            this.name = name;
        }

        @Override
        public String toString() {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("record{");
            stringBuffer.append("id:").append(this.id).append(", ");
            stringBuffer.append("serial:").append(this.serial).append(", ");
            stringBuffer.append("model:").append(this.model).append(", ");
            stringBuffer.append("name:").append(this.name).append("}");
            return stringBuffer.toString();
        }
    }
}
