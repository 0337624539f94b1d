/*
 * Removes one site from the card screen. It sends event 7 and removes the user, posts the pager
 * removal to the UI thread, detaches that site's listeners and nodes, and drops the site from
 * siteIds. An emptied list switches to the no-card state and stops the clock; otherwise a
 * neighbouring site is selected.
 */
package app.listeners;

import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.MainActivity;

// CardPagerManager의 항목 삭제 처리 Runnable
public class ItemRemoveRunnable implements Runnable {
    public final CardPagerManager controller;
    public final String itemId;

    public ItemRemoveRunnable(CardPagerManager controller, String itemId) {
        this.controller = controller;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        SupremaAc.getInstance().sendEvent(7, itemId);
        SupremaAc.getInstance().removeUser(itemId);
        ((MainActivity) controller.context).runOnUiThread(new ViewPagerRemoveTask(controller, itemId));
        controller.removeCardListener(itemId);
        controller.removeSiteListener(itemId);
        controller.removeFirebaseNodes(itemId);

        // The index and the size are read before the removal, since both must describe the list as
        // it was.
        int removedIndex = controller.siteIds.indexOf(itemId);
        int previousSize = controller.siteIds.size();
        controller.siteIds.remove(itemId);

        if (previousSize == 1) {
            if (controller.rootLayout != null) {
                controller.viewPager.setVisibility(View.GONE);
                controller.noneCardLayout.setVisibility(View.VISIBLE);
                controller.antiFakeTimeLayout.setVisibility(View.INVISIBLE);

                if (controller.badgeViews != null && controller.userBadgeButton != null) {
                    controller.badgeViews.setVisibility(View.INVISIBLE);
                    controller.userBadgeButton.setVisibility(View.INVISIBLE);
                }
                controller.stopClock();
            }
        } else {
            String nextSiteId;
            // Removing the last entry selects the one before it; otherwise the next entry has
            // moved into the freed index, so removing a from [a, b, c] selects b.
            if (removedIndex == previousSize - 1) {
                nextSiteId = controller.siteIds.get(removedIndex - 1);
            } else {
                nextSiteId = controller.siteIds.get(removedIndex);
            }
            controller.selectSite(nextSiteId);
        }

        CardPagerManager.hideLoading(controller);
    }
}
