package app.sybetia;

import app.card.StatusCallback;
import com.brimerix.sybeTia.MainActivity;

public class ActivityHolder implements StatusCallback {
    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }

    public final MainActivity activity;
}
