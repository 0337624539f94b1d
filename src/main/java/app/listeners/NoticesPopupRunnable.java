/*
 * Shows a titled message on the Notices screen when run, using the public-user title and the
 * no-check-notice text, with a click handler that takes no action of its own.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Notices;

public class NoticesPopupRunnable implements Runnable {
    public final Notices notices;

    public NoticesPopupRunnable(final Notices n) { notices = n; }

    public void run() {
        DialogHelper.getInstance().showTitledMessage(
                notices,
                notices.getString(R.string.popup_title_public_user),
                notices.getString(R.string.popup_message_no_check_notice),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int i) {} }
        );
    }
}
