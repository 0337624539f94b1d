/*
 * Refreshes a DeviceListScanning screen's device list once the loading popup reports that it has
 * been hidden.
 */
package app.listeners;

import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.scene.DeviceListScanning;

public class DeviceScanCallback implements LoadingPopup.LoadingCallback {
	public final DeviceListScanning scanning;

	public DeviceScanCallback(DeviceListScanning scanning) {
		this.scanning = scanning;
	}

	@Override
	public void onHidden() {
		DeviceListScanning.refreshDeviceListOf(this.scanning);
	}
}
