/*
 * Orders Device objects by their name for a scan result list. Identical references, including two
 * null names, compare equal, and a null name sorts before any other. The SORT_RSSI_DESC order
 * reverses the name order, and every other order sorts names ascending.
 */
package app.device.list;

import app.card.packet2.Device;

import java.util.Comparator;

public class DeviceSortComparator implements Comparator {
    public final ScanListBase.SortOrder sortOrder;
    @Override
    public int compare(Object first, Object second) {
        Device firstDevice = (Device)first;
        Device secondDevice = (Device)second;
        String firstName = firstDevice.name;
        String secondName = secondDevice.name;
        return (firstName == secondName)? 0 : ((firstName == null || secondName == null)? ((firstName == null)? -1 : 1): (((this.sortOrder)==ScanListBase.SortOrder.SORT_RSSI_DESC)? secondName.compareTo(firstName) : firstName.compareTo(secondName)));
    }

    public DeviceSortComparator(ScanResultList scanResultList, ScanListBase.SortOrder sortOrder) {
        super();
        this.sortOrder = sortOrder;
    }
}
