/*
 * Runnable that shows an explanatory message and, from the dialog's click listener, requests the
 * given permissions under request code 11. Results then reach the activity's
 * onRequestPermissionsResult with that code.
 */
package app.sybetia;

import android.content.DialogInterface;

import app.dialog.DialogHelper;
import com.brimerix.sybeTia.MainActivity;

public class PermissionRequestTask implements Runnable {

    public final String message;
    /**
     * Passed to requestPermissions exactly as given.
     */
    public final String[] permissions;
    public final MainActivity activity;

    public PermissionRequestTask(MainActivity activity, String message, String[] permissions) {
        this.activity = activity;
        this.message = message;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        DialogHelper.getInstance().showMessage(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissions, 11);
                    }
                });
    }

}
