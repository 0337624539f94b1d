/*
 * Holds scanned sites keyed by site id and hands them out as lists, sorted by name when asked.
 * addDevices merges a batch into the map and, when a result callback is set, pushes the whole map
 * back to it sorted by name ascending; getDevice and getSortedDevices read the same map.
 */
package app.device.list;

import app.card.packet2.Site;

import com.belrevo.android.libsupremaac.SupremaAc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
    Scanned Site List
 */
public class NameScanList {
    public SupremaAc.ResultCallback listener;
public HashMap<String, Site> devices;
public String sortKey;
    /**
     * The site the administrator is working in; its device list, registrations and deletions use
     * this id.
     */
    public String siteId;
    public String siteName;

public NameScanList() {
        super();
        this.devices = new HashMap<String, Site>(100);

    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

public void removeDevice(String serial) {
        }

/**
 * Looks up by site id, the same key addDevices uses; an unknown id gives null.
 */
public Site getDevice(String siteId) {
        if(this.devices.containsKey(siteId)) {
        return this.devices.get(siteId);
        }
        return null;
        }

public ArrayList<Site> getSortedDevices(NameScanList.NameSortOrder sortOrder) {
        ArrayList<Site> list = new ArrayList<Site>(this.devices.values());
        // Any order other than SORT_NONE sorts by name ascending, since only one name order
        // exists.
        if(sortOrder != NameSortOrder.SORT_NONE) {
        Collections.sort(list, new NameComparator(this));
        }

        return list;
        }

public void addDevices(ArrayList<Site> addedList) {
    for(Site site : addedList) {
        // A site whose id is already present replaces the earlier entry, so the map holds one site
        // per id.
        this.devices.put(site.siteId, site);
        }

        if(this.listener != null) {
        ArrayList<Site> sdl =  this.getSortedDevices(NameSortOrder.SORT_NAME_ASC);
        this.listener.onResultList(sdl);
        }
        }




    public enum NameSortOrder{
        SORT_NONE(0, "NONE"),
        SORT_NAME_ASC(1, "SORT_NAME_ASC");

        final public int code;
        final public String label;

        private NameSortOrder(int code, String label) {
            this.code = code;
            this.label = label;
        }
        @Override
        public String toString() {
            return code + ": " + label;
        }
    }


}
