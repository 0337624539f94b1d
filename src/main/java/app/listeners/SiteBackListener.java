/*
 * Handles a click on this view the same way as a back press on the SiteCreate screen, by calling
 * its onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SiteCreate;

public class SiteBackListener implements View.OnClickListener {
    public final SiteCreate site;

    public SiteBackListener(SiteCreate siteCreate) {
        this.site = siteCreate;
    }

    public void onClick(View view) {
        this.site.onBackPressed();
    }
}
