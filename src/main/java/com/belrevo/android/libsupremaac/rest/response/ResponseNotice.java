/*
 * Represents one notice entry with ids, title, author email and creation and modification times,
 * plus a display date and a new flag that the full constructor derives from the creation time. A
 * ResponseNoticeDetail and a web-view visibility flag are attached afterwards through setters.
 */
package com.belrevo.android.libsupremaac.rest.response;

import app.card.packet.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResponseNotice {
    public static final int ELAPSED_DAYS = 7;

    /**
     * Per-instance year-month-day formatter using the device's default time zone; the same pattern
     * formats both the notice date and today's date so the two strings can be compared.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String noticeId = "";
    public String siteId = "";
    public String accountId = "";
    public String accountEmail = "";
    public String title = "";
    /**
     * Treated as milliseconds since the epoch, because it is passed to DateFormat.format, which
     * reads a Number that way.
     */
    public long createdAt = 0;
    public long lastModifiedAt = 0;
    public String date = "";

    public boolean flagNew = false;
    public boolean isVisibleWebView = false;

    public ResponseNoticeDetail detail = new ResponseNoticeDetail();

    /**
     * Leaves every field at its default: empty strings, zero times, date "" and flagNew false.
     */
    public ResponseNotice() {
    }

    public ResponseNotice(String noticeId, String siteId, String accountId, long createAt, long lastModifyAt, String title, String accountEmail) {
        this.noticeId = noticeId;
        this.siteId = siteId;
        this.accountId = accountId;
        this.title = title;
        this.accountEmail = accountEmail;
        this.createdAt = createAt;
        this.lastModifiedAt = lastModifyAt;
        // date must be set before isFlagNew runs, because that check reads this.date; reversing
        // these two lines would compare today against the empty default.
        this.date = dateFormat.format(this.createdAt);
        this.flagNew = isFlagNew();
    }

    private String getCurrentDate() {
        Date now = new Date();
        String today = dateFormat.format(now);

        return today;
    }

    /**
     * Formats today with the same pattern and passes both strings to StringUtils.daysBetween; the
     * notice counts as new when that result is at most ELAPSED_DAYS, which is 7.
     */
    private Boolean isFlagNew() {
        String today = getCurrentDate();

        return StringUtils.daysBetween(dateFormat, today, this.date) <= ELAPSED_DAYS;
    }

    public String getDate() {
        return date;
    }

    public boolean getFlagNew() {
        return flagNew;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public ResponseNoticeDetail getResponseNoticeDetail() {
        return detail;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisibleWebView() {
        return isVisibleWebView;
    }

    public void setResponseNoticeDetail(ResponseNoticeDetail responseNoticeDetail) {
        this.detail = responseNoticeDetail;
    }

    public void setVisibleWebView(boolean webViewVisible) {
        isVisibleWebView = webViewVisible;
    }

}
