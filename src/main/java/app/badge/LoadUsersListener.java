/*
 * Receives one page of the unfiltered user list for BadgeSheet and counts it in loadedPages, so
 * the next request asks for the following page. It then appends the users to the current tab's
 * page on the UI thread. On failure the message is shown in a dialog.
 */
package app.badge;

import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LoadUsersListener extends UserManagement.UserManagementListener {
	public final BadgeSheet sheet;

	public LoadUsersListener(BadgeSheet sheet) {
		super();
		this.sheet = sheet;
	}

	@Override
	public void onFailure(String message) {
		sheet.showDialog(message, null);
	}

	@Override
	public void onResult(final ArrayList<LinkedHashMap> userList) {
		// Counted on the callback thread before the UI post, even when there is no context to show
		// the users.
		sheet.loadedPages++;
		if (null != sheet.context) {
			MainActivity activity = (MainActivity) sheet.context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads currentTab when the post runs, not when the request was made.
					sheet.pagerAdapter.addPageData(sheet.currentTab, userList);
				}
			});
		}
		
	}
}
