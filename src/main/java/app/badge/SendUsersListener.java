/*
 * Handles each tab 1 poll result for BadgeSheet by adding the users who found the signed-in user
 * to the current tab's page on the UI thread. A failure stops the polling timer before showing the
 * message, so the error is not repeated every seven seconds.
 */
package app.badge;

import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SendUsersListener extends UserManagement.UserManagementListener {
	public final BadgeSheet sheet;

	public SendUsersListener(BadgeSheet sheet) {
		super();
		this.sheet = sheet;
	}

	@Override
	public void onFailure(String message) {
		sheet.stopRefreshTimer();
		sheet.showDialog(message, null);
	}

	@Override
	public void onResult(final ArrayList<LinkedHashMap> userList) {
		if (null != sheet.context) {
			android.app.Activity activity = (MainActivity) sheet.context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike LoadUsersListener, this listener moves no page counter.
					sheet.pagerAdapter.addPageData(sheet.currentTab, userList);
				}
			});
		}
		
	}
}
