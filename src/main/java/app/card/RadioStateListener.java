/*
 * Turns a BLE or NFC on/off notice into an SDK auth-state update. It reports the requested value
 * only when the matching hardware adapter exists and is enabled, and 0 otherwise.
 */
package app.card;

import android.bluetooth.BluetoothAdapter;
import android.nfc.NfcAdapter;

import com.belrevo.android.libsupremaac.SupremaAc;

import app.card.packet.FileLogger;

/**
 * This class is called when ble or nfc state changed.
 * and then, just update ble/nfc auth state only.
 **/
public class RadioStateListener implements SupremaAc.SdkCallback {
    public final SupremaAc sdk;

    public RadioStateListener(SupremaAc sdk) {
        this.sdk = sdk;
    }

    /**
     * scanType must be "NFC" or "BLE"; any other string does nothing. The first argument is 2 for
     * NFC and 1 for BLE. For example, setNfcFlag(true) while NFC is switched off in system
     * settings yields updateAuthState(2, 0).
     */
    public void onRadioStateChanged(String scanType, int enabled) {
        try {
            if (sdk.appContext == null) {
                FileLogger.logInfo(sdk.tag, "mContext Null!!!!!!!!!!!!!!!!!!!");
                return;
            }
            switch (scanType) {

                case "NFC": {
                    if (NfcAdapter.getDefaultAdapter(sdk.appContext) != null && NfcAdapter.getDefaultAdapter(sdk.appContext).isEnabled()) {
                        sdk.updateAuthState(2, enabled);
                    } else {
                        sdk.updateAuthState(2, 0);
                    }
                }
                break;
                case "BLE": {
                    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        sdk.updateAuthState(1, enabled);
                    } else {
                        sdk.updateAuthState(1, 0);
                    }

                }
                break;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
