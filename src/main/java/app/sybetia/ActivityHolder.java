/*
 * Wraps a MainActivity so it can be passed where a SupremaAc StatusCallback is expected, as
 * UploadStatusListener's host.
 */
package app.sybetia;

import com.belrevo.android.libsupremaac.SupremaAc.StatusCallback;
import com.brimerix.sybeTia.MainActivity;

public class ActivityHolder implements StatusCallback {
    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }

    public final MainActivity activity;
}
