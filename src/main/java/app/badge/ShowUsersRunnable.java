/*
 * Hands one page of filtered search results to the adapter's setPageData for the current tab; the
 * unfiltered path calls addPageData instead. UserListListener runs this on the UI thread.
 */
package app.badge;

import java.util.ArrayList;

public class ShowUsersRunnable implements Runnable {
	public final UserListListener listener;
	public final ArrayList users;

	public ShowUsersRunnable(UserListListener listener, ArrayList users) {
		this.listener = listener;
		this.users = users;
	}

	@Override
	public void run() {
		BadgeSheet sheet = listener.sheet;
		sheet.pagerAdapter.setPageData(sheet.currentTab, users);
	}
}
