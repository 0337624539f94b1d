/*
 * Shows device groups in a RecyclerView, one row per group name. Each bind gives the row a
 * DeviceGroupClickListener holding this adapter and that group, and on a tap that listener casts
 * this adapter's listener to reach the screen that opens the group. The groups list is held by
 * reference and read on every bind and count.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroup;
import com.brimerix.sybeTia.R;

import java.util.List;

public class DeviceGroupListAdapter extends RecyclerView.Adapter {
	public List<ResponseDeviceGroup> groups;
	public DeviceGroupListener listener;

	/**
	 * Declares no methods and serves only as the type of the listener field.
	 * DeviceGroupClickListener casts it to DeviceGroupList.GroupSelectListener to reach the
	 * screen.
	 */
	public interface DeviceGroupListener {
	}

	public DeviceGroupListAdapter(Context context, List<ResponseDeviceGroup> groups, DeviceGroupListener listener) {
		this.groups = groups;
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_device_list_group_adapter, parent, false);
		return new DeviceGroupViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		DeviceGroupViewHolder deviceGroupViewHolder = (DeviceGroupViewHolder) holder;
		ResponseDeviceGroup group = groups.get(position);

		deviceGroupViewHolder.nameView.setText(group.getName());
		// A new listener is set on each bind, so a recycled row opens the group now at its
		// position.
		deviceGroupViewHolder.rootLayout.setOnClickListener(new DeviceGroupClickListener(this, group));
	}

	@Override
	public int getItemCount() {
		// The groups list must be non-null, or this throws.
		return groups.size();
	}

	public class DeviceGroupViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public FrameLayout rootLayout;

		public DeviceGroupViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.txv_group_name);
			// The whole row is the click target, not only the name text.
			rootLayout = itemView.findViewById(R.id.fl_device_list_group_item);
		}
	}
}
