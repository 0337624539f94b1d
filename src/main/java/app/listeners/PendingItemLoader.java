/*
 * Runs once a pending card has loaded and applies the stored hash and the site update queued on
 * the pager for its key, each only when present. Any exception is printed and not rethrown, so it
 * never reaches the caller.
 */
package app.listeners;

public class PendingItemLoader implements SceneCard.CardHolder {

    public final CardPagerManager pager;
    public final String key;

    public PendingItemLoader(final CardPagerManager p, final String k) {
        pager = p;
        key = k;
    }

    @Override
    public void onPendingLoaded() {
        try {
            String pendingHash = pager.pendingHashes.get(key);
            if (pendingHash != null) {
                CardPagerManager.updateAccessLevel(pager, key, pendingHash);
            }

            // Checked independently of the hash, so one call can apply both, hash first; an
            // exception in the hash step skips this one.
            String pendingSite = pager.pendingSiteUpdates.get(key);
            if (pendingSite != null) {
                pager.updateAccessLevels(key, pendingSite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
