/*
 * Collects device groups with a total that is set apart from the list, so total need not equal the
 * list size. The no-argument constructor starts at 0 with an empty list; the other keeps the given
 * list, which addDeviceGroup then appends to.
 */
package com.belrevo.android.libsupremaac.rest.response;

import java.util.ArrayList;

public class ResponseDeviceGroups {
    public int total;
    public ArrayList<ResponseDeviceGroup> deviceGroupList;

    public ResponseDeviceGroups() {
        this.total = 0;
        deviceGroupList = new ArrayList<>();
    }

    /**
     * The list is stored as passed, so a null list makes addDeviceGroup throw
     * NullPointerException.
     */
    public ResponseDeviceGroups(int total, ArrayList<ResponseDeviceGroup> deviceGroupList) {
        this.total = total;
        this.deviceGroupList = deviceGroupList;
    }

    public void addDeviceGroup(ResponseDeviceGroup deviceGroupList) {
        this.deviceGroupList.add(deviceGroupList);
    }

    public ArrayList<ResponseDeviceGroup> getDeviceGroupList() {
        return deviceGroupList;
    }

    public int getTotal() { return total; }

    public void setTotal(int total) {
        this.total = total;
    }
}
