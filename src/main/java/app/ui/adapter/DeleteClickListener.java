/*
 * Sends a delete press to the adapter's listener, if one is set, with the device found in the
 * adapter's devices list at the position this holder last bound.
 */
package app.ui.adapter;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
    public final DeviceListAdapter.DeviceViewHolder holder;

    public DeleteClickListener(DeviceListAdapter.DeviceViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onDeviceButtonClick(DeviceListAdapter.DeviceButton.DEVICE_BTN_DELETE, holder.adapter.devices.get(holder.position));
        }
    }
}
