/*
 * Handles the REST reply to the cloud access-level fetch that AccessLevelLoader starts, and reads
 * the manager, site and card through that loader. On success it re-registers the Firestore
 * listeners for the site's access-level records and its card, clears the site's entry in
 * pendingSiteUpdates and redraws the card. On failure it sets status 10 on the site and records
 * the card id under the site in pendingSiteUpdates.
 */
package app.listeners;

import java.util.HashMap;

import app.card.CardRepository;

import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class AccessLevelListener implements RestApiRequest.RestApiStatusListener {
    public final AccessLevelLoader loader;

    public AccessLevelListener(AccessLevelLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onProcess(int resultCode, String errorMessage) {
        // Only a result code of exactly 1 counts as success here, which is stricter than the
        // non-negative test in loginCardHolder.
        boolean success = resultCode == 1;
        // Loading is hidden before the branch, so both outcomes clear the overlay that
        // updateAccessLevels showed.
        CardPagerManager.hideLoading(loader.owner);
        if (success) {
            SupremaAc.getInstance().sendEvent(3, loader.siteId);
            LogUtil.builder("Update AccessLevels siteId : ").append(loader.siteId).toString();
            String[] accessLevelIds = SupremaAc.getInstance().getCardRecordNames(loader.siteId);
            loader.owner.registerAlsListeners(loader.siteId, accessLevelIds);
            HashMap record = CardRepository.getInstance().loadRecordKind0(loader.siteId);
            loader.owner.registerCardListener(record);
            loader.owner.pendingSiteUpdates.remove(loader.siteId);
            loader.owner.refreshCardView(loader.siteId);
        } else {
            SupremaAc.getInstance().sendEventWithPair(3, loader.siteId, "ALsUpdateError", errorMessage);
            loader.owner.updateSiteStatus(loader.siteId, 10);
            loader.owner.pendingSiteUpdates.put(loader.siteId, loader.cardId);
        }
    }
}
