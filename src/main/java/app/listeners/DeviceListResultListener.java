/*
 * Receives the device list result for the device-group screen. Success shows the devices and then
 * stops the loading dialog. Failure shows a fixed load-failure popup from string resources instead
 * of the message.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.rest.DeviceManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseDevices;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceListResultListener extends DeviceManagement.DeviceManagementListener {
    public final DeviceGroupList list;

    public DeviceListResultListener(DeviceGroupList list) {
        this.list = list;
    }

    @Override
    public void onResult(ResponseDevices responseDevices) {
        list.showDevices(responseDevices);
        list.loadingDialog.stopLoading();
    }

    @Override
    public void onFailure(String message) {
        list.showPopupMessage(list.getResources().getString(R.string.popup_failed_load_devices));
    }
}
