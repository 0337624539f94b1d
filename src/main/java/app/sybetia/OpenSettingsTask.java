/*
 * Runnable that shows a message and, from the dialog's click listener, opens this app's system
 * details page, where the user can change its permissions.
 */
package app.sybetia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.DialogHelper;
import com.brimerix.sybeTia.MainActivity;

public class OpenSettingsTask implements Runnable {

    public final String message;
    public final MainActivity activity;

    public OpenSettingsTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.getInstance().showMessage(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The data URI takes the form package:<package name>, which tells the
                        // details screen which app to show.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // Request code 0 brings the result back to the activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 0);
                    }
                });
    }
}
