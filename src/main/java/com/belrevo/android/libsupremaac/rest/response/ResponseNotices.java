/*
 * Collects notices together with a total count that is set independently of how many notices the
 * list holds.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.ArrayList;

public class ResponseNotices {
    public int total = 0;
    public ArrayList<ResponseNotice> noticeList = new ArrayList<ResponseNotice>();

    public ResponseNotices() {
    }

    /**
     * Keeps the given list itself, so addNotice then appends to the caller's list.
     */
    public ResponseNotices(int total, ArrayList<ResponseNotice> noticeList) {
        this.total = total;
        this.noticeList = noticeList;
    }

    public void addNotice(ResponseNotice notice){
        this.noticeList.add(notice);
    }

    public ArrayList<ResponseNotice> getNoticeList() {
        return noticeList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
