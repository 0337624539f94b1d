/*
 * Turns a click on the attached view into the device-group list's onBackPressed, sharing that
 * screen's back handling.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceGroupBackClickListener implements View.OnClickListener {
    public final DeviceGroupList list;

    public DeviceGroupBackClickListener(DeviceGroupList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        list.onBackPressed();
    }
}
