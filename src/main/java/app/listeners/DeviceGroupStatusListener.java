/*
 * Receives a device-status result for the device-group list. onTotalSize stores the total on the
 * list. Status 0 then shows that total and the all-devices title on the UI thread and refreshes
 * the adapter. Any other status shows the result text as a popup.
 */
package app.listeners;

import android.app.Activity;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceGroupStatusListener implements RestApiRequest.RestApiStatusMultipleListener {
    public final DeviceGroupList list;

    public DeviceGroupStatusListener(DeviceGroupList list) {
        this.list = list;
    }

    @Override
    public void onProcess(int status, String result) {
        if (status == 0) {
            ((Activity) list.context).runOnUiThread(new Runnable() {
                // Prefixing "" makes setText receive text; an int alone would be taken as a string
                // resource id.
                @Override
                public void run() {
                    ((TextView) list.findViewById(R.id.txt_total_device_group_list)).setText("" + list.totalCount);
                    String allDeviceShown = list.getString(R.string.title_all_devices_shown);
                    ((TextView) list.findViewById(R.id.txt_title_device_detail_list)).setText(allDeviceShown);
                    list.deviceAdapter.notifyDataSetChanged();
                }
            });
        } else {
            list.showPopupMessage(result);
        }
    }

    @Override
    public void onTotalSize(int total) {
        list.totalCount = total;
    }
}
