/*
 * Runnable that moves CardPagerManager's pager to the position of pageKey in siteIds and then
 * selects that site; it does nothing when viewPager is null.
 */
package app.listeners;

public class PageSelectTask implements Runnable {

    public final CardPagerManager owner;
    public final String pageKey;

    public PageSelectTask(CardPagerManager owner, String pageKey) {
        this.owner = owner;
        this.pageKey = pageKey;
    }

    @Override
    public void run() {
        if (owner.viewPager != null) {
            int index_ = owner.siteIds.indexOf(pageKey);
            owner.viewPager.setCurrentItem(index_);
            owner.selectSite(pageKey);
        }
    }
}
