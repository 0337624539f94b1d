/*
 * Holds a site's id, name and address, filled directly or from a create-site response, and derives
 * up to two leading name characters.
 */
package app.card.packet2;

import com.belrevo.android.libsupremaac.rest.response.ResponseCreateSite;

public class Site {

    public String siteId;
    public String name;
    public String address;

    public Site() {
    }

    public Site(String id, String name, String websiteUrl, String address) {
        this.siteId = id;
        // name must be non-null because it is trimmed.
        this.name = name.trim();
        this.address = address;
    }

    public Site(ResponseCreateSite res) {
        ResponseCreateSite.Record record = res.getRecord();
        if (record != null) {
            this.siteId = record.getId();
            this.name = record.getName();
        }
    }

    /**
     * Returns the first one or two characters of name. An empty name gives an empty string, and so
     * does a null name, whose exception is caught.
     */
    public String getInitials() {
        String initials = "";
        try {
            if (name.length() == 1) {
                initials = name.substring(0, 1);
            } else if (name.length() >= 2) {
                initials = name.substring(0, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return initials;
    }

}
