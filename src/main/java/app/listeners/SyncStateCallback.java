/*
 * Sync result callback that hides CardPagerManager's loading state on any result and calls
 * resetListeners only when the result is true.
 */
package app.listeners;

import app.card.EnvConfig;

public class SyncStateCallback implements CardPagerManager.BooleanCallback {

    public final CardPagerManager owner;

    public SyncStateCallback(CardPagerManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean result) {
        CardPagerManager.hideLoading(owner);
        String tag = owner.tag;
        String message = "sync : " + result;
        boolean isDev = EnvConfig.isDev;
        if (result) {
            owner.resetListeners();
        }
    }
}
