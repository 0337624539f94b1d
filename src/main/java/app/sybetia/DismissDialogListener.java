/*
 * Click listener that dismisses the activity's snackbar; the clicked view is not used.
 */
package app.sybetia;

import android.view.View;

import com.brimerix.sybeTia.MainActivity;

public class DismissDialogListener implements View.OnClickListener {

    public final MainActivity activity;

    public DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.snackbar.dismiss();
    }
}
