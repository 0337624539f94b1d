/*
 * UI-thread task that puts new record data into a site's wallet card view and reloads it. The
 * status is read before loadCard and set again after it, so reloading the data keeps the card's
 * status. A site without a view is skipped.
 */
package app.listeners;

import java.util.HashMap;

public class CardRefreshTask implements Runnable {
    public final CardPagerManager owner;
    public final String siteId;
    public final HashMap data;

    public CardRefreshTask(CardPagerManager owner, String siteId, HashMap data) {
        this.owner = owner;
        this.siteId = siteId;
        this.data = data;
    }

    @Override
    public void run() {
        WalletCardView cardView = (WalletCardView) owner.cardViews.get(siteId);
        if (cardView != null) {
            int status = cardView.getStatus();
            cardView.data = data;
            cardView.loadCard(siteId);
            cardView.setStatus(status);
        }
    }
}
