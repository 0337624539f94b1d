package app.device.list;

import app.card.packet2.Device;

import java.util.Comparator;

/*
    Sorts devices by RSSI, strongest first
 */
public class LastSeenComparator implements Comparator {
    public final ScanListBase.SortOrder order;
    public final ScanManager manager;
    public final long startTime;
    
    @Override
    public int compare(Object object1, Object object2) {
        Device d1 = (Device)object1;
        Device d2 = (Device)object2;
        
        // A pair with a missing device or timestamp counts as equal.
        if(null == d1 || null == d1.lastTimestamp || null == d2 || null == d2.lastTimestamp)    {
            return 0;
        }

        /*
            Reset the RSSI of a device whose timestamp is past the scan timeout
         */
        if(this.startTime - d1.lastTimestamp > ScanManager.getScanTimeout(this.manager)) {
            // This writes into the device, so sorting changes smoothedRssi. E.g. startTime 170000
            // and lastTimestamp 100000 give 70000 > 60000, which resets it.
            d1.smoothedRssi = d1.getDefaultRssi();
        }

        if(this.startTime - d2.lastTimestamp > ScanManager.getScanTimeout(this.manager)) {
            d2.smoothedRssi = d2.getDefaultRssi();
        }

        // Arguments are swapped so the higher smoothedRssi sorts first.
        return Integer.compare(d2.smoothedRssi, d1.smoothedRssi);
    }

    public LastSeenComparator(ScanManager manager, long startTime, ScanListBase.SortOrder order) {
        this.manager = manager;
        this.startTime = startTime;
        this.order = order;
    }
}
