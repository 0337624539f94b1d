/*
 * Switches the sheet header between the title and the search field as the search view gains or
 * loses focus, refreshing the current tab's page on every change. When focus is lost, an expanded
 * search is collapsed before the title is shown again.
 */
package app.badge;

import android.view.View;

public class FocusChangeListener implements View.OnFocusChangeListener {
	public final BadgeSheet sheet;

	public FocusChangeListener(BadgeSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		sheet.pagerAdapter.refreshPage(sheet.currentTab);

		if (hasFocus) {
			sheet.titleView.setVisibility(View.INVISIBLE);
		} else {
			if (!sheet.searchView.isIconified()) {
				sheet.searchView.setIconified(true);
				sheet.searchView.onActionViewCollapsed();
			}
			sheet.titleView.setVisibility(View.VISIBLE);
		}
	}
}
