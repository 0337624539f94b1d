/*
 * When the loading popup is hidden, reloads the device list by calling loadDevices with false.
 */
package app.listeners;

import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.scene.DeviceList;

public class DeviceListRefreshListener implements LoadingPopup.LoadingCallback {
    public final DeviceList list;

    public DeviceListRefreshListener(DeviceList deviceList) {
        this.list = deviceList;
    }

    @Override
    public void onHidden() {
        this.list.loadDevices(false);
    }
}
