/*
 * Handles the reply to the getUserData request that UserDataLoader sends, and hides loading first
 * in every case. Codes 0 and 200 count as success: an event is sent and refreshCard reloads the
 * card and its timers. Any other code sends an error event with the message and shows it in a
 * dialog.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class UserDataListener implements RestApiRequest.RestApiStatusListener {
    public final UserDataLoader loader;

    public UserDataListener(UserDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onProcess(int code, String message) {
        boolean success = code == 0 || code == 200;
        CardPagerManager.hideLoading(loader.owner);
        if (success) {
            SupremaAc.getInstance().sendEvent(2, loader.siteId);
            loader.owner.refreshCard(loader.siteId);
        } else {
            SupremaAc.getInstance().sendEventWithPair(2, loader.siteId, "userUpdateError", message);
            CardPagerManager.showErrorDialog(loader.owner, message);
        }
    }
}
