/*
 * Shows a message dialog through DialogHelper using the sheet's context; BadgeSheet.showDialog
 * posts this runnable to the UI thread. Only the send-success path passes a listener, and that
 * listener dismisses the sheet.
 */
package app.badge;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

public class ShowDialogRunnable implements Runnable {
	public final BadgeSheet sheet;
	public final String message;
	public final DialogInterface.OnClickListener listener;

	public ShowDialogRunnable(
		BadgeSheet sheet,
		String message,
		DialogInterface.OnClickListener listener
	) {
		this.sheet = sheet;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void run() {
		DialogHelper instance = DialogHelper.getInstance();
		instance.showMessage(sheet.context, message, listener);
	}
}
