/*
 * Models a deep-link reply: status, message, error code and repeat count at the top, plus a Record
 * holding email, card-holder id, token, card id and site id. The Record also reads the enclosing
 * reply's repeat count.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseDeepLink {
    public final String status;
    public final String errorCode;
    public final String repeatCount;
    public final String message;
    public final Record record;

    public ResponseDeepLink(String status, String message, Record record, String errorCode, String repeatCount) {
        this.status = status;
        this.message = message;
        this.record = record;
        this.errorCode = errorCode;
        this.repeatCount = repeatCount;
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

    public String getRepeatCount() {
        return repeatCount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Inner class, so Record reads the enclosing response's repeatCount; its getRepeatCount and
     * toString report that outer value.
     */
    public final class Record {
        public final String email;
        public final String cardHolderId;
        public final String token;
        public final String cardId;
        public final String siteId;

        public Record(String email, String cardHolderId, String token, String cardId, String siteId) {
            this.email = email;
            this.cardHolderId = cardHolderId;
            this.token = token;
            this.cardId = cardId;
            this.siteId = siteId;
        }

        public String getCardHolderId() {
            return cardHolderId;
        }

        public String getCardId() {
            return cardId;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Returns the outer object's repeatCount, the same value as
         * ResponseDeepLink.getRepeatCount.
         */
        public String getRepeatCount() {
            return repeatCount;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getToken() {
            return token;
        }

        public String toString() {
            // Leaves email out and appends repeatCount from the enclosing reply.
            return "record{cardHolderId:" + cardHolderId + ", token:" + token + ", cardId:" + cardId + ", siteId:" + siteId + ", repeatCount:" + repeatCount + "}";
        }
    }
}
