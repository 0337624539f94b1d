/*
 * Sends the chosen badges when the send button is tapped and reports the outcome in a dialog. On
 * success the dialog's positive button dismisses the whole sheet. On failure only the message is
 * shown, and the sheet stays open with its selections.
 */
package app.badge;

import android.content.DialogInterface;
import android.view.View;

import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.R;

public class SendClickListener implements View.OnClickListener {
	public final BadgeSheet sheet;

	public SendClickListener(BadgeSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onClick(View field) {
		sheet.sendBadges(new UserManagement.UserManagementListener() {
			@Override
			public void onFailure(String message) {
				sheet.showDialog(message, null);
			}

			@Override
			public void onResult() {
				// The success message is built inside the callback, so the sheet must still be
				// attached to resources when the response arrives.
				String message = sheet.getResources().getString(R.string.popup_success_to_send_badge);
				DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sheet.dismiss();
					}
				};
				sheet.showDialog(message, close);
			}


		});
	}
}
