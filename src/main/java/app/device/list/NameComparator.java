/*
 * Orders Site objects by name in ascending order, with a null name sorting before any other and
 * identical references, two nulls included, comparing equal; the list passed to the constructor is
 * not kept.
 */
package app.device.list;

import app.card.packet2.Site;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        Site firstSite = (Site)first;
        Site secondSite = (Site)second;
        String firstName = firstSite.name;
        String secondName = secondSite.name;
        return (firstName == secondName)? 0 : ((firstName == null)? -1 : (secondName == null)? 1 :  firstName.compareTo(secondName) );
    }

    public NameComparator(NameScanList list) {
    }
}
