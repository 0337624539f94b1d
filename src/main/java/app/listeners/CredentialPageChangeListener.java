/*
 * Links a card pager to its manager: selecting a page selects the site whose id sits at that index
 * in siteIds, and scroll states start or stop the manager's clock.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

public class CredentialPageChangeListener implements ViewPager.OnPageChangeListener {
    public final CardPagerManager pager;

    public CredentialPageChangeListener(final CardPagerManager p) { pager = p; }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // siteIds must list one id per page in page order, or this picks the wrong site or throws.
        String key = pager.siteIds.get(position);
        pager.selectSite(key);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // 0 is ViewPager's idle state and 1 its dragging state; 2, settling, changes nothing, so
        // the clock stays stopped until the page comes to rest.
        if (i == 0) {
            pager.startClock();
            CardPagerManager.showBadges(pager);
        } else if (i == 1) {
            pager.stopClock();
        }
    }
}
