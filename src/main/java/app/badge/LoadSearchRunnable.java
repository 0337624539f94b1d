/*
 * Starts a fresh name search on tab 0. It clears the old filters and page 0's data, resets the
 * filtered page counter and requests the first filtered page.
 */
package app.badge;

public class LoadSearchRunnable implements Runnable {
	public final BadgeSheet owner;
	public final String query;

	public LoadSearchRunnable(BadgeSheet owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void run() {
		// Clearing before the put means only the latest query filters later page requests.
		owner.searchParams.clear();
		owner.pagerAdapter.clearPage(0);
		owner.searchPages = 0;
		owner.searchParams.put("name", query);
		owner.fetchMoreUsers();
	}
}
