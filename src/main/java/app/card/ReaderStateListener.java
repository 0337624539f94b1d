package app.card;

import com.belrevo.android.libsupremaac.SupremaAc;

/**
 * Checks the SDK expiry for the device when the result is 1,
 * otherwise marks the expiry as not valid.
 **/
public class ReaderStateListener implements GuardCallback {
    public final SupremaAc sdk;
    public final String deviceId;

    public ReaderStateListener(SupremaAc sdk, String deviceId) {
        this.sdk = sdk;
        this.deviceId = deviceId;
    }

    @Override
    public void onResult(int state) {
        // State 1 triggers an expiry check for this device; any other value marks expiry invalid
        // without a check.
        if (state == 1) {
            sdk.checkSdkExpiry(deviceId);
        } else {
            sdk.expiryValid = false;
        }
    }
}
