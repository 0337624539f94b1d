/*
 * Handles the reply to an access-level update request in two stages. A status of 0 starts a cloud
 * fetch of the access level, and that fetch's own status decides the outcome. On success, the
 * level's listener is registered again, the level leaves pendingHashes and its card view is
 * refreshed. On failure, an ALUpdateError event carries the message, the site gets status 10 and
 * the name goes into pendingHashes. The loading indicator is hidden on every path.
 */
package app.listeners;

import app.card.packet.FileLogger;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

// Access Level 갱신 요청 Callback
public class AccessLevelUpdateStatusListener implements RestApiRequest.RestApiStatusListener {
    public final CardPagerManager page;
    public final String accessLevelName;
    public final String accessLevelId;

    public AccessLevelUpdateStatusListener(CardPagerManager page, String accessLevelId, String accessLevelName) {
        this.page = page;
        this.accessLevelName = accessLevelName;
        this.accessLevelId = accessLevelId;
    }

    @Override
    public void onProcess(int status, String statusMsg) {
        // Any status but 0 is logged and hides the loading, with no follow-up request.
        if (status == 0) {
            SupremaAc.getInstance().getAccessLevelFromCloud(accessLevelId, new RestApiRequest.RestApiStatusListener() {
                @Override
                public void onProcess(int status, String statusMsg) {
                    // The inner fetch treats 1 as success, while the outer request goes on only
                    // for 0.
                    if (status == 1) {
                        SupremaAc.getInstance().sendEventWithoutData(3, accessLevelName);
                        String doneMessage = "Update AccessLevel [" + accessLevelId + "] Done";
                        page.registerAlsListener(accessLevelName, accessLevelId);
                        page.pendingHashes.remove(accessLevelName);
                        page.refreshCardView(accessLevelName);
                    } else {
                        SupremaAc.getInstance().sendEventWithStatusPair(3, accessLevelName, "ALUpdateError", statusMsg);
                        FileLogger.logInfo(page.tag, "Failed update AccessLevel");
                        page.updateSiteStatus(accessLevelName, 10);
                        // pendingHashes maps the level name to its id, and the entry stays until a
                        // later successful fetch removes it.
                        page.pendingHashes.put(accessLevelName, accessLevelId);
                    }
                    CardPagerManager.hideLoading(page);
                }
            });
        } else {
            FileLogger.logInfo(page.tag, "Failed update AccessLevel");
            CardPagerManager.hideLoading(page);
        }
    }
}
