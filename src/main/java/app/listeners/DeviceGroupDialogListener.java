/*
 * Handles a button in the device-group dialog. When the network is connected and BLE scanning is
 * active, button 0 prepares the chosen device for registration in admin BLE mode; otherwise a
 * popup is shown instead.
 */
package app.listeners;

import android.content.DialogInterface;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.DeviceGroupList;

// DeviceGroupList 다이얼로그 리스너
public class DeviceGroupDialogListener implements DialogInterface.OnClickListener {
    public final DeviceGroupList list;
    public final Device callback;

    public DeviceGroupDialogListener(DeviceGroupList list, Device callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both checks must pass. Otherwise getNetworkStatus() picks the message, and 0 gives the offline notice.
        if (!list.isNetworkConnected() || !SupremaAc.getInstance().isBleScanning()) {
            int networkStatus = SupremaAc.getInstance().getNetworkStatus();
            if (networkStatus == 0) {
                list.showOfflinePopup();
            } else {
                list.showScanWaitingPopup();
            }
        } else if (which == 0) {
            // Only button index 0 acts here. The unregister listener and the registration timeout
            // are installed, and the device is selected, before the mode switches to MODE_ADMIN.
            SupremaAc.getInstance().setCallback(list.unregisterListener);
            list.startRegisterTimeout(callback);
            SupremaAc.getInstance().getKeyStore().setSelectedDevice(callback);
            SupremaAc.getInstance().setShouldRefresh(true);
            SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
        }
    }
}
