/*
 * Serves prebuilt ProfilePage views to a ViewPager and passes page-level data work on to each
 * page's EntryAdapter or to the page itself. Pages are found by index in pages and their titles by
 * the same index in titles. Each data method swallows every exception and prints it, so a bad
 * index or a failing adapter call leaves the page unchanged and the caller is not told.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.badge.ProfilePage;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScenePagerAdapter extends PagerAdapter {
	/**
	 * Pages and titles must hold matching entries at each index. getCount reads only pages, so a
	 * shorter titles list makes getPageTitle throw.
	 */
	public ArrayList<ProfilePage> pages = new ArrayList<>();
	public ArrayList<String> titles = new ArrayList<>();

	public ScenePagerAdapter(LayoutInflater inflater) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page's root view is both added to the container and returned as the page key, which
		// isViewFromObject compares by identity and destroyItem removes.
		View v = pages.get(position).rootView;
		container.addView(v);
		return v;
	}

	public void setPageData(int page, ArrayList<LinkedHashMap> datas) {
		// An out-of-range page index throws IndexOutOfBoundsException here, and the catch below
		// absorbs it.
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.adapter.filterEntries(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addPageData(int page, ArrayList<LinkedHashMap> pageData) {
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.adapter.addEntries(pageData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearPage(int page) {
		try {
			ProfilePage profilePage = pages.get(page);
			EntryAdapter adapter = profilePage.adapter;
			// Empties the three collections of the adapter without calling any refresh method.
			adapter.searchEntries.clear();
			adapter.allIds.clear();
			adapter.searchViews.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshPage(int page) {
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.hidePopup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadPage(int page) {
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.adapter.restoreAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchPage(int page, String filter) {
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.filter(filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestPage(int page) {
		try {
			ProfilePage profilePage = pages.get(page);
			profilePage.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
