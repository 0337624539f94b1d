/*
 * Passes a device-list response to DeviceList.handleDevices; failures are dropped, since onFailure
 * has an empty body.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.rest.DeviceManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseDevices;
import com.brimerix.sybeTia.scene.DeviceList;

public class DeviceListResultListener2 extends DeviceManagement.DeviceManagementListener {

    public final DeviceList list;

    public void onFailure(String message) {
    }

    public DeviceListResultListener2(DeviceList deviceList) {
        this.list = deviceList;
    }

    public void onResult(ResponseDevices responseDevices) {
        this.list.handleDevices(responseDevices);
    }
}
