/*
 * Handles the device-connect dialog buttons for one Device shown in DeviceList. Without a network
 * connection or an active BLE scan it shows the offline message when SupremaAc reports network
 * status 0 and the scan-waiting message otherwise. With both available, button 0 shows progress
 * and sets up an admin-mode connection to the device; any other button does nothing.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.DeviceList;

public class DeviceConnectDialogListener implements DialogInterface.OnClickListener {
    public final Device action;
    public final DeviceList deviceList;

    public DeviceConnectDialogListener(DeviceList deviceList, Device device) {
        this.deviceList = deviceList;
        this.action = device;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        if (!this.deviceList.isNetworkConnected() || !SupremaAc.getInstance().isBleScanning()) {
            if (SupremaAc.getInstance().getNetworkStatus() == 0) {
                this.deviceList.showOfflineMessage();
            } else {
                this.deviceList.showScanWaiting();
            }
        } else if (i == 0) {
            // The timeout is armed before connectDevice, so it covers the whole
            // connection attempt.
            this.deviceList.progressBar.setVisibility(View.VISIBLE);
            SupremaAc.getInstance().setCallback(this.deviceList.unregisterListener);
            this.deviceList.startRegisterTimeout(this.action);
            // The device is stored as the selected one and the refresh flag is set before
            // switching BLE to admin mode.
            SupremaAc.getInstance().getKeyStore().setSelectedDevice(this.action);
            SupremaAc.getInstance().setShouldRefresh(true);
            SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
        }
    }
}
