/*
 * Models the card-holder reply: status, message, error code and repeat count, plus an optional
 * Record with holder credentials, site ids and card entries. toString picks its form by whether
 * record is null.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.HashMap;

public class ResponseCardHolder {
    public final String status;
    public final String errorCode;
    public final String repeatCount;
    public final String message;
    public final Record record;

    public ResponseCardHolder(String status, String message, Record record, String errorCode, String repeatCount) {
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

    public String toString() {
        // With a record, prints status, message and the record, which is always "", so status "ok"
        // and message "m" give "st:ok - msg:m--"; without one it prints the repeat count instead.
        return record != null ? "st:" + status + " - msg:" + message + "-" + record.toString() + "-" : "st:" + status + " - msg:" + message + "- repeatCount: " + repeatCount  + "-";
    }

    /**
     * getCardHolderData exposes seven fields as a map; cardType and cards are read through their
     * own getters.
     */
    public class Record {
        public final String siteId;
        public final String holderKey;
        public final String holderId;
        public final String holderPw;
        public final String cardId;
        public final HashMap<String, Object>[] cards;
        public final String userId;
        public final String siteAccessId;
        public final String cardType;

        public Record(String holderKey, String holderId, String holderPw, String cardId,
                      String userId, String cardType, String siteId, String siteAccessId, HashMap<String, Object>[] cards) {
            this.holderKey = holderKey;
            this.holderId = holderId;
            this.holderPw = holderPw;
            this.cardId = cardId;
            this.userId = userId;
            this.cardType = cardType;
            this.siteId = siteId;
            this.siteAccessId = siteAccessId;
            this.cards = cards;
        }

        /**
         * Builds a new map on each call with keys matching the field names; null fields become
         * null values, which HashMap accepts.
         */
        public HashMap<String, Object> getCardHolderData() {
            HashMap<String, Object> data = new HashMap<>();
            data.put("siteId", siteId);
            data.put("holderKey", holderKey);
            data.put("holderId", holderId);
            data.put("holderPw", holderPw);
            data.put("cardId", cardId);
            data.put("siteAccessId", siteAccessId);
            data.put("userId", userId);
            return data;
        }

        public String getCardType() {
            return cardType;
        }

        /**
         * Returns the stored array, so changes to its maps show in this record.
         */
        public HashMap<String, Object>[] getCardsData() { return cards; }

        public String getSiteId() {
            return siteId;
        }

        public String getUserId() {
            return userId;
        }

        public String toString() {
            // Always empty, so the outer toString shows nothing of the record.
            return "";
        }
    }
}
