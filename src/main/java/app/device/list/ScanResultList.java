/*
 * Holds scanned devices in insertion order, keyed by serial, and serves them sorted by name
 * through DeviceSortComparator. addDevices merges a batch and, when a callback is set, sends the
 * whole list ordered by the sortOrder field.
 */
package app.device.list;

import android.content.Context;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/*
    Scanned Device List
 */
public class ScanResultList extends ScanListBase {
    public ScanListBase.SortOrder sortOrder = ScanListBase.SortOrder.SORT_NONE;    // Default sort order = SORT_NONE
    /**
     * Insertion-ordered, so SORT_NONE returns devices in the order their serials first arrived;
     * re-adding a serial keeps its original place.
     */
    public LinkedHashMap<String, Device> devices;
    public SupremaAc.ResultCallback listener;

    public Device getDevice(String serial) {
        return this.devices.get(serial);
    }

    public ArrayList<Device> getSortedDevices(ScanListBase.SortOrder sortOrder) {
        ArrayList<Device> list = new ArrayList<Device>(this.devices.values());
            
        if(sortOrder != ScanListBase.SortOrder.SORT_NONE) {
            Collections.sort(list, new DeviceSortComparator(this, sortOrder));
        }
        
        return list;
    }

    public void addDevices(ArrayList<Device> devices) {
        for(Device device : devices) {
            this.devices.put(device.serial, device);
        }
        
        if(this.listener != null) {
            // Uses the field, not a parameter, so callers change the reported order by setting
            // sortOrder first.
            ArrayList<Device> sortedDevices = this.getSortedDevices(this.sortOrder);
            this.listener.onResultList(sortedDevices);
        }
    }

    public void clear() {
        if(this.devices != null) {
            this.devices.clear();
        }
    }

    public ScanResultList(Context mContext) {
        super(mContext);
        this.devices = new LinkedHashMap<String, Device>(100);
    }


}
