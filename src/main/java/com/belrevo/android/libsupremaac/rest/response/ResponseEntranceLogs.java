/*
 * Holds one page of entrance log entries together with a total count that is set separately and is
 * not derived from the list size.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.ArrayList;

public class ResponseEntranceLogs {
    public int total = 0;
    public ArrayList<ResponseEntranceLog> entranceLogList = new ArrayList<ResponseEntranceLog>();

    public ResponseEntranceLogs() {
    }

    /**
     * The passed list is kept as is, so later addEntranceLog calls append to the caller's list,
     * and a null list makes those calls throw.
     */
    public ResponseEntranceLogs(int total, ArrayList<ResponseEntranceLog> entranceLogList) {
        this.total = total;
        this.entranceLogList = entranceLogList;
    }

    public void addEntranceLog(ResponseEntranceLog responseEntranceLog){
        entranceLogList.add(responseEntranceLog);
    }

    public ArrayList<ResponseEntranceLog> getEntranceLogList() {
        return entranceLogList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
