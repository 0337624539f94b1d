/*
 * Keeps scanned devices in a map keyed by serial, admits them through a filter mode and reports
 * each admitted device to a result callback. getSortedDevices takes the current elapsed-realtime
 * clock as the start time for LastSeenComparator, which orders by smoothed RSSI and ages out stale
 * entries using the timeout returned by getScanTimeout. The device map and the selected device are
 * static, so all instances share them.
 */
package app.device.list;

import android.content.Context;
import android.os.SystemClock;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
    Scanned device management (HashMap)
 */
public class ScanManager extends ScanListBase {
    /**
     * LastSeenComparator compares this against the sort start time minus lastTimestamp.
     */
    public final Integer scanTimeoutMs = 60000;

    public SupremaAc.ResultCallback listener;
    /**
     * Each constructor call replaces this shared map, which drops devices stored through any
     * earlier instance.
     */
    public static HashMap<String, Device> devices;
    public static Device selected;

    public String tag;
    public String filterMode;


    public ScanManager(Context mContext) {
        super(mContext);
        this.tag = ScanManager.class.getSimpleName();
        this.filterMode = "";
        ScanListBase.SortOrder sortOrder = ScanListBase.SortOrder.SORT_NONE;



        this.devices = new HashMap<String, Device>(100);
    }

    public void setSelectedDevice(Device device) {
        this.selected = device;
    }

    public Device getSelectedDevice() {
        return this.selected;
    }
    /**
     * Static accessor that LastSeenComparator uses to read the timeout from the manager it was
     * given.
     */
    public static Integer getScanTimeout(ScanManager manager) {
        return manager.scanTimeoutMs;
    }

    public Device getDevice(String serial) {
        // Serial lookup; gives null when the map is unset or the serial is absent.
        if(this.devices != null && this.devices != null) {
            return this.devices.get(serial);
        }
        return null;
    }

    public HashMap<String, Device> getDevices() { return this.devices; }

    public void removeDevice(String serial) {
        if(this.devices != null) {
            this.devices.remove(serial);
        }
    }

    public void clearDevices() {
        this.devices.clear();
        final String vstr = "AcP ++remove All scanning devices." + devices.size();

    }

    public ArrayList<Device> getSortedDevices(ScanListBase.SortOrder sortOrder) {
        // Elapsed realtime counts from boot and is not changed by wall-clock adjustments.
        final long currentElapsedTime = SystemClock.elapsedRealtime();
        ArrayList<Device> list = new ArrayList<Device>(devices.values());

        if(sortOrder != ScanListBase.SortOrder.SORT_NONE) {
            // The comparator puts the strongest smoothed RSSI first for both RSSI orders, and it
            // may reset the RSSI of stale devices while sorting.
            Collections.sort(list, new LastSeenComparator(this, currentElapsedTime, sortOrder));
        }

        return list;
    }

    public void addDevice(Device device) {
        // Without a result callback the device is not stored at all, not just left unreported.
        if (device != null && this.listener != null) {
            // Mode "all" keeps every device. Otherwise retryCount 2 always passes, "INTELLIGENT"
            // keeps only pendingCount 1, and any other mode (null included) drops pendingCount 1.
            if ("all".equals(this.filterMode)) {
                this.devices.put(device.serial, device);
            } else {
                if (device.retryCount == 2) {
                    this.devices.put(device.serial, device);
                } else {
                    if ("INTELLIGENT".equals(this.filterMode)) {
                        if (device.pendingCount == 1) {
                            this.devices.put(device.serial, device);
                        } else {
                            return;
                        }
                    } else {
                        if (device.pendingCount == 1) {
                            return;
                        } else {
                            this.devices.put(device.serial, device);
                        }
                    }
                }
            }

            // Reached only when the device was stored; the early returns skip the callback.
            this.listener.onItemResult(device, false, false);
        }

    }
}
