package app.device.list;

import app.card.packet2.Site;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        Site d1 = (Site)object1;
        Site d2 = (Site)object2;
        String s1 = d1.name;
        String s2 = d2.name;
        // Sorts by name ascending; the same reference, including two nulls, counts as equal.
        return (s1 == s2)? 0 : ((s1 == null)? -1 : (s2 == null)? 1 :  s1.compareTo(s2) );
    }

    public NameComparator(NameScanList list) {
    }
}
