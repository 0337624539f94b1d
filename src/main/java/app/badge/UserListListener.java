/*
 * Receives one page of filtered search results for BadgeSheet and increments searchPages, so the
 * next filtered request asks for the following page. It then hands the list to ShowUsersRunnable
 * on the UI thread. On failure the message is shown in a dialog.
 */
package app.badge;

import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserListListener extends UserManagement.UserManagementListener {
	public final BadgeSheet sheet;

	public UserListListener(BadgeSheet sheet) {
		super();
		this.sheet = sheet;
	}

	@Override
	public void onFailure(String s) {
		sheet.showDialog(s, null);
	}

	@Override
	public void onResult(ArrayList<LinkedHashMap> userList) {
		// Counted before the context check, so the counter advances even when the results are not
		// shown.
		sheet.searchPages++;
		if (null != sheet.context) {
			MainActivity activity = (MainActivity) sheet.context;
			activity.runOnUiThread(new ShowUsersRunnable(this, userList));
		}
	}

}
