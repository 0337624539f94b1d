/*
 * Carries the result of a card data request: a status, message and error code plus a nested Record
 * with the card's fields, all set once through the constructors and read through getters. Record
 * is an inner, non-static class, so each instance is created against an enclosing
 * ResponseGetCardData. The outer toString nests the record's text inside a status and message
 * summary for logging.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseGetCardData {
    public final String status;
    public final String message;
    public final Record record;
    public final String errorCode;

    /**
     * All four values are stored as given and none is checked, so record and errorCode may be
     * null.
     */
    public ResponseGetCardData(String status, String message, Record record, String errorCode) {
        this.status = status;
        this.message = message;
        this.record = record;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public Record getRecord() {
        return this.record;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Requires a non-null record, because record.toString is called directly and throws
        // NullPointerException otherwise. For status "ok" and message "done" the result starts
        // "st:ok - msg:done-record{" and ends "}-". The errorCode is not included.
        return "st:" + this.status + " - msg:" + this.message + "-" + this.record.toString() + "-";
    }

    /**
     * Card fields are kept as the strings received; dates, encoding type and format code are not
     * parsed here.
     */
    public class Record {

        public final String cardNumber;
        public final String cardNumberBit;
        public final String encType;
        public final String endDate;
        public final String formatCode;
        public final String refresh;
        public final String signature;
        public final String startDate;

        /**
         * Parameters come in a different order from the field declarations, so callers must pass
         * values by position: card number, start date, end date, refresh, bit, encryption type,
         * format code, signature, then reserved.
         */
        public Record(String cardNumber, String startDate, String endDate, String refresh,
                      String cardNumberBit, String encType, String formatCode, String signature,
                      String reserved) {
            this.cardNumber = cardNumber;
            this.startDate = startDate;
            this.endDate = endDate;
            this.refresh = refresh;
            this.cardNumberBit = cardNumberBit;
            this.encType = encType;
            this.formatCode = formatCode;
            this.signature = signature;
        }

        public String getCardNumber() {
            return this.cardNumber;
        }

        public String getCardNumberBit() {
            return this.cardNumberBit;
        }

        public String getEncType() {
            return this.encType;
        }

        public String getEndDate() {
            return this.endDate;
        }

        public String getFormatCode() {
            return this.formatCode;
        }

        public String getRefresh() {
            return this.refresh;
        }

        public String getSignature() {
            return this.signature;
        }

        public String getStartDate() {
            return this.startDate;
        }

        @Override
        public String toString() {
            // Prints fields in constructor order as name:value pairs separated by ", ", with a
            // null field shown as "null"; the signature closes the brace.
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("record{");
            stringBuffer.append("cardNumber:").append(this.cardNumber).append(", ");
            stringBuffer.append("startDate:").append(this.startDate).append(", ");
            stringBuffer.append("endDate:").append(this.endDate).append(", ");
            stringBuffer.append("refresh:").append(this.refresh).append(", ");
            stringBuffer.append("cardNumberBit:").append(this.cardNumberBit).append(", ");
            stringBuffer.append("encType:").append(this.encType).append(", ");
            stringBuffer.append("formatCode:").append(this.formatCode).append(", ");
            stringBuffer.append("signature:").append(this.signature).append("}");
            return stringBuffer.toString();
        }
    }
}
