/*
 * Collects Device entries with a total kept apart from the list, so the two can differ; the
 * no-argument constructor starts at 0 with an empty list, and addDevice appends to whichever list
 * is held.
 */
package com.belrevo.android.libsupremaac.rest.response;

import app.card.packet2.Device;

import java.util.ArrayList;

public class ResponseDevices {
    public int total;
    public ArrayList<Device> deviceList;

    public ResponseDevices() {
        this.total = 0;
        deviceList = new ArrayList<>();
    }

    public ResponseDevices(int total, ArrayList<Device> deviceList) {
        this.total = total;
        this.deviceList = deviceList;
    }

    public void addDevice(Device device) {
        deviceList.add(device);
    }

    public ArrayList<Device> getDeviceList() {
        return deviceList;
    }

    public int getTotal() { return total; }

    public void setTotal(int total) {
        this.total = total;
    }
}
