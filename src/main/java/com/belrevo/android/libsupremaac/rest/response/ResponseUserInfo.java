/*
 * Holds a user information response: status, message, error code and a Record with identity and
 * contact fields, a meta string, five Boolean feature flags and an array of card maps. Each Record
 * constructor takes a different subset of the flags and fixes the rest to defaults, so the
 * constructor a caller picks decides the flag values and whether cards is set. getRecord fills in
 * defaults for three flags that may still be null before handing the record out, and getUserData
 * flattens the record into a map.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.HashMap;

public class ResponseUserInfo {
    public final String status;
    public final String message;
    public final Record record;
    public final String errorCode;

    /**
     * Values are stored as given; record is not checked for null anywhere in this class.
     */
    public ResponseUserInfo(String status, String message, Record record, String errorCode) {
        this.status = status;
        this.message = message;
        this.record = record;
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return this.errorCode; }
    public String getMessage() {
        return this.message;
    }
    /**
     * Replaces a null antiFake with false, a null taggable with true and a null tagOnly with
     * false, writing the defaults into the record itself so later readers see them too. useBadge
     * and isPublic are left as they are. A null record makes the first check throw
     * NullPointerException.
     */
    public Record getRecord() {
        if (this.record.antiFake == null) this.record.setAntiFake(false);
        if (this.record.taggable == null) this.record.setTaggable(true);
        if (this.record.tagOnly == null) this.record.setTagOnly(false);
        return this.record;
    }
    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Record.toString returns an empty string, so the output is "st:" plus status, " - msg:",
        // message and then "--".
        return new StringBuilder().append("st:").append(this.status).append(" - msg:").append(this.message).append("-").append(this.record.toString()).append("-").toString();
    }

    public class Record {
        public final String userId;
        public final String siteName;
        public final String email;
        public final String phone;
        public final String userKey;
        public final String portrait;
        public final String meta;
        /**
         * Boxed so a missing value can be null; getRecord supplies defaults for only the first
         * three of these flags.
         */
        public Boolean antiFake;
        public Boolean taggable;
        public Boolean tagOnly;
        public Boolean useBadge;
        public Boolean isPublic;

        /**
         * Each element holds one card's data as a map of named values.
         */
        public HashMap<String, Object>[] cards;

        /**
         * Sets every flag to its default (antiFake false, taggable true, tagOnly, useBadge and
         * isPublic false), portrait to "" and cards to an empty array.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = false;
            this.taggable = true;
            this.tagOnly = false;
            this.useBadge = false;
            this.isPublic = false;
            this.cards = new HashMap[0];
        }

        /**
         * The two flags passed in are stored as given, even when null; tagOnly, useBadge and
         * isPublic become false, portrait is "", and cards is not assigned, so it stays null.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta, Boolean antiFake, Boolean taggable) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = antiFake;
            this.taggable = taggable;
            this.tagOnly = false;
            this.useBadge = false;
            this.isPublic = false;
        }

        /**
         * Like the previous constructor but also takes tagOnly; cards again stays null.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta, Boolean antiFake, Boolean taggable, Boolean tagOnly) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = antiFake;
            this.taggable = taggable;
            this.tagOnly = tagOnly;
            this.useBadge = false;
            this.isPublic = false;
        }

        /**
         * Also takes useBadge as given; only isPublic defaults to false, and cards stays null.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta, Boolean antiFake, Boolean taggable, Boolean tagOnly, Boolean useBadge) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = antiFake;
            this.taggable = taggable;
            this.tagOnly = tagOnly;
            this.useBadge = useBadge;
            this.isPublic = false;
        }

        /**
         * Every flag comes from the caller; portrait is "" and cards stays null.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta, Boolean antiFake, Boolean taggable, Boolean tagOnly, Boolean useBadge, Boolean isPublic) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = antiFake;
            this.taggable = taggable;
            this.tagOnly = tagOnly;
            this.useBadge = useBadge;
            this.isPublic = isPublic;
        }

        /**
         * Takes portrait just before meta; flags and cards get the same defaults as the
         * six-argument form.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String portrait, String meta) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = portrait;
            this.meta = meta;
            this.antiFake = false;
            this.taggable = true;
            this.tagOnly = false;
            this.useBadge = false;
            this.isPublic = false;
            this.cards = new HashMap[0];
        }

        /**
         * Stores the cards array as given without copying it, so later changes by the caller show
         * through; flags take their defaults.
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String portrait, String meta, HashMap[] cards) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = portrait;
            this.meta = meta;
            this.antiFake = false;
            this.taggable = true;
            this.tagOnly = false;
            this.useBadge = false;
            this.isPublic = false;
            this.cards = cards;
        }

        /**
         * Same as the previous constructor but without a portrait, which is set to "".
         */
        public Record(String userId, String siteName, String email, String phone, String userKey, String meta, HashMap[] cards) {
            this.userId = userId;
            this.siteName = siteName;
            this.email = email;
            this.phone = phone;
            this.userKey = userKey;
            this.portrait = "";
            this.meta = meta;
            this.antiFake = false;
            this.taggable = true;
            this.tagOnly = false;
            this.useBadge = false;
            this.isPublic = false;
            this.cards = cards;
        }

        public Boolean getAntiFake() {
            return this.antiFake;
        }
        public String getEmail() { return this.email; }
        public String getMeta() { return this.meta; }
        public String getPhone() {
            return this.phone;
        }
        public String getPortrait() {
            return this.portrait;
        }
        public String getSiteName() {
            return this.siteName;
        }
        public Boolean getTaggable() {
            return this.taggable;
        }
        /**
         * Builds a new map on each call with twelve entries, one per field except portrait. Values
         * are stored as held, so flags may be null unless getRecord ran first, and cards may be
         * null or is the same array the record holds.
         */
        public HashMap<String, Object> getUserData() {
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("userId", this.userId);
            resultMap.put("siteName", this.siteName);
            resultMap.put("email", this.email);
            resultMap.put("phone", this.phone);
            resultMap.put("userKey", this.userKey);
            resultMap.put("meta", this.meta);
            resultMap.put("antiFake", this.antiFake);
            resultMap.put("taggable", this.taggable);
            resultMap.put("tagOnly", this.tagOnly);
            resultMap.put("useBadge", this.useBadge);
            resultMap.put("isPublic", this.isPublic);
            resultMap.put("cards", this.cards);
            return resultMap;
        }
        public String getUserId() { return this.userId; }
        public String getUserKey() { return this.userKey; }
        public void setAntiFake(Boolean antiFake) { this.antiFake = antiFake; }
        public void setTagOnly(Boolean tagOnly) { this.tagOnly = tagOnly; }
        public void setTaggable(Boolean taggable) { this.taggable = taggable; }
        public void setUseBadge(Boolean useBadge) { this.useBadge = useBadge; }

        @Override
        public String toString() {
            // Returns an empty string whatever the field values are, so the enclosing toString
            // shows nothing for the record.
            return "";
        }
    }
}
