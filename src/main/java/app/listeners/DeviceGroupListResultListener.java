/*
 * Receives the device-group list result. On success, the groups are stored in the list screen
 * first and then the devices without a group are loaded. On failure, a fixed load-failure popup is
 * shown.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.rest.DeviceManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroups;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceGroupListResultListener extends DeviceManagement.DeviceManagementListener {
    public final DeviceGroupList list;

    public DeviceGroupListResultListener(DeviceGroupList list) {
        this.list = list;
    }

    @Override
    public void onResult(ResponseDeviceGroups responseDeviceGroups) {
        list.setDeviceGroups(responseDeviceGroups);
        list.loadNoGroupDevices();
    }

    @Override
    public void onFailure(String msg) {
        // The popup text comes from the string resource, not from msg.
        list.showPopupMessage(list.getResources().getString(R.string.popup_failed_load_devices));
    }
}
