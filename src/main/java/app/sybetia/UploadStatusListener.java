/*
 * Reacts to GuardStub's enabled callback by turning the settings icon red when status is true;
 * false leaves the icon unchanged.
 */
package app.sybetia;

import app.card.GuardStub;
import com.brimerix.sybeTia.R;

public class UploadStatusListener extends GuardStub {
    public final ActivityHolder host;


    public UploadStatusListener(ActivityHolder host) {
        this.host = host;
    }

    @Override
    public void onEnabled(boolean status) {
        try {
            String str = host.activity.logTag;
            new StringBuilder().append("Have Not Uploaded Log : ").append(status).toString();
            // Views must be changed on the UI thread, so the icon update is posted there.
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status) {
                        host.activity.settingsImage.setImageResource(R.drawable.settings_logoff_red);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
