package app.device.list;

import app.card.packet2.Device;

import java.util.Comparator;

public class DeviceSortComparator implements Comparator {
    public final ScanListBase.SortOrder so;
    @Override
    public int compare(Object object1, Object object2) {
        Device d1 = (Device)object1;
        Device d2 = (Device)object2;
        String s1 = d1.name;
        String s2 = d2.name;
        // Orders by device name; SORT_RSSI_DESC reverses it, any other order is ascending. The
        // same reference, including two nulls, counts as equal.
        return (s1 == s2)? 0 : ((s1 == null || s2 == null)? ((s1 == null)? -1 : 1): (((this.so)==ScanListBase.SortOrder.SORT_RSSI_DESC)? s2.compareTo(s1) : s1.compareTo(s2)));
    }

    public DeviceSortComparator(ScanResultList scanResultList, ScanListBase.SortOrder so) {
        super();
        this.so = so;
    }
}
