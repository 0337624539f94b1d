/*
 * Reacts to a sync status for one key: the loading indicator is hidden for every status, and only
 * status 0 stores the current time as the card expiry and refreshes the site view with the key and
 * params.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.SupremaAc;

import java.util.HashMap;

public class SyncCallback implements CardPagerManager.StatusCallback {
    public final CardPagerManager owner;
    public final String key;
    public final HashMap params;

    public SyncCallback(CardPagerManager cardPagerManager, String key, HashMap params) {
        this.owner = cardPagerManager;
        this.key = key;
        this.params = params;
    }

    @Override
    public void onStatus(int i) {
        CardPagerManager.hideLoading(this.owner);
        if (i == 0) {
            SupremaAc.getInstance().storeCardExpiry(this.key, System.currentTimeMillis());
            this.owner.updateSiteView(this.key, this.params);
        }
    }
}
