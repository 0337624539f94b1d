/*
 * Runnable that removes the card stored under pageKey. It drops the entry from cardViews, removes
 * its view from the pager adapter's list, refreshes the adapter and calls onCardChanged with an
 * empty key.
 */
package app.listeners;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.ViewListPagerAdapter;

public class ViewPagerRemoveTask implements Runnable {

    public final CardPagerManager owner;
    public final String pageKey;

    public ViewPagerRemoveTask(CardPagerManager owner, String pageKey) {
        this.owner = owner;
        this.pageKey = pageKey;
    }

    @Override
    public void run() {
        SceneCard view_ = owner.cardViews.get(pageKey);
        // The view is fetched before its map entry is removed, because the view is needed to find
        // the page's index in adapter.views.
        owner.cardViews.remove(pageKey);
        ViewListPagerAdapter adapter = owner.cardAdapter;
        ViewPager viewPager = owner.viewPager;
        View cardView = view_.view;
        int index = adapter.views.indexOf(cardView);
        adapter.views.remove(index);
        adapter.notifyDataSetChanged();
        owner.onCardChanged("");
    }
}
