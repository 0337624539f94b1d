/*
 * Holds a notice's detail fields, including the URL of an attached file, built either from
 * explicit values or from a map of named entries.
 */
package com.belrevo.android.libsupremaac.rest.response;

import app.card.packet.StringUtils;

import java.util.HashMap;

public class ResponseNoticeDetail {
    public String noticeId = "";
    public String siteId = "";
    public String title = "";
    public String accountEmail = "";
    public String fileUrl = "";

    public ResponseNoticeDetail() {
    }

    public ResponseNoticeDetail(String id, String siteId, String title, String accountEmail, String fileUrl) {
        this.noticeId = id;
        this.siteId = siteId;
        this.title = title;
        this.accountEmail = accountEmail;
        this.fileUrl = fileUrl;
    }

    /**
     * Reads each field by its key and converts it with StringUtils.asString; the map must not be
     * null, and its raw type accepts values of any type.
     */
    public ResponseNoticeDetail(HashMap hashMap) {
        this.noticeId = StringUtils.asString(hashMap.get("noticeId"));
        this.siteId = StringUtils.asString(hashMap.get("siteId"));
        this.title = StringUtils.asString(hashMap.get("title"));
        this.accountEmail = StringUtils.asString(hashMap.get("accountEmail"));
        this.fileUrl = StringUtils.asString(hashMap.get("fileUrl"));
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
