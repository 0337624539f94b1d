/*
 * Receives progress of a device-list REST request for DeviceList. onTotalSize stores the reported
 * count on the list; onProcess with code 0 shows that count in the top label and refreshes the
 * adapter, and any other code shows the given message in a dialog.
 */
package app.listeners;

import android.app.Activity;

import app.util.LogUtil;

import app.dialog.DialogHelper;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.scene.DeviceList;

public class DeviceListRequestListener implements RestApiRequest.RestApiStatusMultipleListener {
    public final DeviceList list;

    public DeviceListRequestListener(DeviceList deviceList) {
        this.list = deviceList;
    }

    public void onTotalSize(int i) {
        this.list.deviceCount = i;
    }

    public void onProcess(int i, String message) {
        if (i == 0) {
            ((Activity) this.list.context).runOnUiThread(new Runnable() {
                public void run() {
                    DeviceListRequestListener.this.list.topLabel.setText(LogUtil.toBuilder("").append(DeviceListRequestListener.this.list.deviceCount).toString());
                    DeviceListRequestListener.this.list.adapter.notifyDataSetChanged();
                }
            });
        } else {
            DialogHelper.getInstance().showMessage(this.list, message, null);
        }
    }
}
