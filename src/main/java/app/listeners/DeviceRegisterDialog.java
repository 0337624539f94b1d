/*
 * Asks the user to confirm registering one scanned device. It shows a two-button dialog whose
 * message is the register prompt, a blank line and then the device's display name. On confirmation
 * the device goes to DeviceListScanning.addDeviceOf, or to onRegisterFailed when its group id is
 * "unknown".
 */
package app.listeners;

import android.content.DialogInterface;

import app.card.packet2.Device;
import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceListScanning;

public class DeviceRegisterDialog implements Runnable {
	public final Device device;
	public final DeviceListScanning scanning;

	@Override
	public void run() {
		// A new dialog is shown each time run() executes. Any button index other than 0 takes no
		// action.
		DialogHelper.getInstance().showTwoButtonDialog(this.scanning, this.scanning.getResources().getString(R.string.popup_register_message) + "\n\n " + this.device.displayName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// button index 0 confirms the registration
				if (which == 0) {
					// A device in the "unknown" group skips addDeviceOf and goes straight
					// to onRegisterFailed. getGroupId must not return null here.
					if (!DeviceRegisterDialog.this.device.getGroupId().equals("unknown")) {
						DeviceListScanning.addDeviceOf(DeviceRegisterDialog.this.scanning, DeviceRegisterDialog.this.device);
					} else {
						DeviceListScanning.onRegisterFailed(DeviceRegisterDialog.this.scanning, DeviceRegisterDialog.this.device);
					}
				}
			}
		});
	}

	public DeviceRegisterDialog(DeviceListScanning scanning, Device device) {
		this.scanning = scanning;
		this.device = device;
	}
}
