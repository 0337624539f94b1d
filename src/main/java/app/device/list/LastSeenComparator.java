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
    public int compare(Object first, Object second) {
        Device firstDevice = (Device)first;
        Device secondDevice = (Device)second;
        
        // A pair with a missing device or timestamp counts as equal.
        if(null == firstDevice || null == firstDevice.lastTimestamp || null == secondDevice || null == secondDevice.lastTimestamp)    {
            return 0;
        }

        /*
            Reset the RSSI of a device whose timestamp is past the scan timeout
         */
        if(this.startTime - firstDevice.lastTimestamp > ScanManager.getScanTimeout(this.manager)) {
            // This writes into the device, so sorting changes smoothedRssi. E.g. startTime 170000
            // and lastTimestamp 100000 give 70000 > 60000, which resets it.
            firstDevice.smoothedRssi = firstDevice.getDefaultRssi();
        }

        if(this.startTime - secondDevice.lastTimestamp > ScanManager.getScanTimeout(this.manager)) {
            secondDevice.smoothedRssi = secondDevice.getDefaultRssi();
        }

        // Arguments are swapped so the higher smoothedRssi sorts first.
        return Integer.compare(secondDevice.smoothedRssi, firstDevice.smoothedRssi);
    }

    public LastSeenComparator(ScanManager manager, long startTime, ScanListBase.SortOrder order) {
        this.manager = manager;
        this.startTime = startTime;
        this.order = order;
    }
}
