/*
 * Opens a device group when its row is tapped, passing the group's id, name and parent group id to
 * the owning DeviceGroupList screen.
 */
package app.ui.adapter;

import android.view.View;

import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroup;
import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceGroupClickListener implements View.OnClickListener {
	public final DeviceGroupListAdapter adapter;
	public final ResponseDeviceGroup group;

	@Override
	public void onClick(View v) {
		// The adapter's listener must be a DeviceGroupList.GroupSelectListener, or the cast below
		// throws ClassCastException.
		DeviceGroupListAdapter.DeviceGroupListener listener = this.adapter.listener;
		ResponseDeviceGroup group = this.group;

		((DeviceGroupList.GroupSelectListener) listener).outer.openDeviceGroup(group.getId(), group.getName(), group.getParentDeviceGroupId());
	}

	public DeviceGroupClickListener(DeviceGroupListAdapter adapter, ResponseDeviceGroup group) {
		this.adapter = adapter;
		this.group = group;
	}
}
