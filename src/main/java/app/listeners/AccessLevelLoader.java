/*
 * Runs as the callback of the card-holder login that updateAccessLevels starts. A successful login
 * fetches cloud access levels for the stored site and card, and AccessLevelListener handles the
 * reply. A failed login only hides the loading overlay.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.SupremaAc;

public class AccessLevelLoader implements CardPagerManager.BooleanCallback {
    public final CardPagerManager owner;
    public final String siteId;
    public final String cardId;

    public AccessLevelLoader(CardPagerManager owner, String siteId, String cardId) {
        this.owner = owner;
        this.siteId = siteId;
        this.cardId = cardId;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            SupremaAc.getInstance().getAccessLevelsFromCloud(siteId, cardId, new AccessLevelListener(this));
        } else {
            CardPagerManager.hideLoading(owner);
        }
    }
}
