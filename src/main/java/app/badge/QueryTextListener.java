/*
 * Routes search typing by tab. On tab 1 the text goes to the adapter's searchPage and polling
 * pauses; clearing the text reloads the page and resumes polling. On other tabs a
 * LoadSearchRunnable is scheduled 300 ms later on the sheet's scheduler. Returning false leaves
 * the SearchView's default handling in place.
 */
package app.badge;

import androidx.appcompat.widget.SearchView;

import java.util.concurrent.TimeUnit;

public class QueryTextListener implements SearchView.OnQueryTextListener {
	public final BadgeSheet sheet;

	public QueryTextListener(BadgeSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (sheet.currentTab == 1) {
			if (newText.isEmpty()) {
				sheet.pagerAdapter.loadPage(sheet.currentTab);
				sheet.startRefreshTimer();
			} else {
				sheet.pagerAdapter.searchPage(sheet.currentTab, newText);
				sheet.stopRefreshTimer();
			}
		} else {
			sheet.executor.schedule(Void.class, new LoadSearchRunnable(sheet, newText), 300L, TimeUnit.MILLISECONDS);
		}
		return false;
	}
}
