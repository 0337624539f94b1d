package app.badge;

import androidx.viewpager.widget.ViewPager;

/**
 * Switches the sheet's tab when the pager settles on another page.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final BadgeSheet sheet;

    public PageChangeListener(BadgeSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onPageSelected(int position) {
        sheet.selectTab(position);
    }
}
