/*
 * Runnable that showErrorDialog and showMessage post to the UI thread. It shows the message in a
 * dialog through DialogHelper, using the manager's context.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

public class AlertDialogTask implements Runnable {
    public final CardPagerManager owner;
    public final String message;

    public AlertDialogTask(CardPagerManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // The button listener does nothing of its own, so the dialog offers no follow-up action.
        DialogHelper.getInstance().showMessage(owner.context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
}
