/*
 * Shows the location-permission-not-set message in a dialog on the settings screen's context,
 * reading the string resource when the runnable runs.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Setting;

// Runnable for showing a dialog "Location permission not set".
public class LocationPermissionRunnable implements Runnable {
    public final Setting setting;

    public LocationPermissionRunnable(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void run() {
        String message = this.setting.getResources().getString(R.string.location_permission_not_set);
        // The button listener has an empty body, so a click adds nothing beyond what DialogHelper
        // itself does.
        DialogHelper.getInstance().showMessage(this.setting.context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
    }
}
