/*
 * Second step of syncUserAccess: after a successful card-holder login it requests the site's user
 * data, and UserDataListener handles the reply. A failed login only hides the loading overlay that
 * syncUserAccess showed.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.SupremaAc;

public class UserDataLoader implements CardPagerManager.BooleanCallback {
    public final CardPagerManager owner;
    public final String siteId;

    public UserDataLoader(CardPagerManager owner, String siteId) {
        this.owner = owner;
        this.siteId = siteId;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            SupremaAc.getInstance().getRestApi().getUserData(this.siteId, new UserDataListener(this));
        } else {
            CardPagerManager.hideLoading(this.owner);
        }
    }
}
