/*
 * Marks the given value as low-RSSI through SupremaAc when any dialog button is clicked; the
 * Callback2 passed to the constructor is not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.Callback2;

// DeviceAnalyze 다이얼로그 버튼 리스너
public class DeviceKeyClickListener implements DialogInterface.OnClickListener {
    public final String value;

    public DeviceKeyClickListener(Callback2 callback, String value) {
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SupremaAc.getInstance().markRssiLow(value);
    }
}
