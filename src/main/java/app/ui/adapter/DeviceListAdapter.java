/*
 * Binds device rows into a RecyclerView and reports row button presses back to a caller. Result
 * callbacks feed the devices list, each change triggers notifyDataSetChanged, and every bind then
 * fills the row's texts, an optional colored battery line and an icon chosen from the model
 * string. Each bind also attaches fresh edit and delete click listeners. When pressed, they read
 * the holder's stored position and the shared devices list and forward the button kind and device
 * to the OnDeviceButtonListener given at construction. The devices field is the state they all
 * share: getItemCount, onBindViewHolder and both click listeners read the same list object.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for devices. The list arrives through onResultList(ArrayList) and grows through onItemResult(Object,
 * boolean, boolean), and each change is followed by a full refresh.
 */
public class DeviceListAdapter extends RecyclerView.Adapter implements SupremaAc.ResultCallback {

    /**
     * Built once from the constructor's context and used to inflate every row.
     */
    public final LayoutInflater inflater;
    /**
     * Source of the row strings and drawables that bind reads.
     */
    public Context context;

    /**
     * Null until onResultList runs; after that it is the very list object handed in, so appends
     * made in onItemResult also land in the caller's list.
     */
    public List<Device> devices;

    /**
     * May be null; both click listeners check it before forwarding a press.
     */
    public OnDeviceButtonListener listener;

    /**
     * Tells the listener which row button was pressed; within these files code and label are read
     * only by toString, so DEVICE_BTN_DELETE prints as "1: DELETE".
     */
    public enum DeviceButton {
        DEVICE_BTN_EDIT(0, "EDIT"),
        DEVICE_BTN_DELETE(1, "DELETE");

        public final int code;
        public final String label;

        DeviceButton(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public String toString() {
            return code + ": " + label;
        }
    }

    /**
     * Receives every edit or delete press together with the Device at the pressed row's bound
     * position.
     */
    public interface OnDeviceButtonListener {
        void onDeviceButtonClick(DeviceButton button, Device device);
    }

    public DeviceListAdapter(Context context, OnDeviceButtonListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the list wholesale, keeping the given reference without copying, and redraws every
     * row; passing null empties the view because getItemCount then returns 0.
     */
    @Override
    public void onResultList(ArrayList arrayList) {
        devices = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Appends the device unless one with the same extraData is already listed, compared ignoring
     * case, so "ab12" and "AB12" count as one. Before any list has been set, the device is
     * dropped.
     */
    @Override
    public void onItemResult(Object object, boolean firstFlag, boolean secondFlag) {
        // Neither boolean flag is read, and the cast expects the callback to deliver a Device.
        Device updatedDevice = (Device) object;

        if (devices != null) {
            // Linear scan, so each arrival costs one comparison per device already listed.
            for (Device device : devices) {
                if (device.extraData.equalsIgnoreCase(updatedDevice.extraData)) {
                    return;
                }
            }
            devices.add(updatedDevice);
            // A full refresh rather than a single insert, so every visible row is rebound and gets
            // new click listeners.
            notifyDataSetChanged();
        }
    }

    /**
     * Every row uses one layout, so viewType is not read; attachToRoot is false because the
     * RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_scene_device_list_adapter, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        if (devices != null) {
            deviceViewHolder.bind(devices.get(position), position);

            // New listeners are made on each bind; they keep the holder rather than the device and
            // look the device up only when clicked, through holder.position.
            DeleteClickListener deleteClickListener = new DeleteClickListener(deviceViewHolder);
            EditClickListener editClickListener = new EditClickListener(deviceViewHolder);

            // The null checks let a layout omit any of these four views; the text and the icon of
            // one action share a listener, so tapping either fires the same callback.
            if (deviceViewHolder.deleteView != null)
                deviceViewHolder.deleteView.setOnClickListener(deleteClickListener);

            if (deviceViewHolder.editView != null)
                deviceViewHolder.editView.setOnClickListener(editClickListener);

            if (deviceViewHolder.deleteIcon != null)
                deviceViewHolder.deleteIcon.setOnClickListener(deleteClickListener);

            if (deviceViewHolder.editIcon != null)
                deviceViewHolder.editIcon.setOnClickListener(editClickListener);
        } else {
            // With no list, bind only records the position and leaves the row's views as they
            // were.
            deviceViewHolder.bind(null, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return devices != null ? devices.size() : 0;
    }

    /**
     * Inner rather than static so each holder can reach the adapter's context, listener and
     * devices list.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        // enclosing adapter, used by the click listeners
        public final DeviceListAdapter adapter = DeviceListAdapter.this;

        public TextView idView;
        public TextView nameView;
        public TextView modelView;
        public TextView batteryView;

        public TextView editView;
        public TextView deleteView;
        public ImageView editIcon;
        public ImageView deleteIcon;
        public ImageView iconView;

        /**
         * Position of the device last bound into this holder; the click listeners index devices
         * with it, so bind must have set it before any press.
         */
        public int position;

        /**
         * Looks every child view up once; an ID absent from the layout leaves its field null.
         */
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_full_name);
            modelView = (TextView) itemView.findViewById(R.id.tv_model_name);
            idView = (TextView) itemView.findViewById(R.id.tv_device_id);
            iconView = (ImageView) itemView.findViewById(R.id.iv_device);
            batteryView = (TextView) itemView.findViewById(R.id.tv_device_battery);
            editIcon = itemView.findViewById(R.id.iv_device_edit);
            editView = (TextView) itemView.findViewById(R.id.txv_device_edit);
            deleteIcon = itemView.findViewById(R.id.iv_device_delete);
            deleteView = (TextView) itemView.findViewById(R.id.txv_device_delete);
        }

        /**
         * Fills a possibly recycled row, setting or clearing every text, the battery line and the
         * icon so nothing from a previous device stays visible. A null device skips all view
         * updates.
         */
        public void bind(Device device, int position) {
            if (device != null) {
                if (device.displayName != null) {
                    nameView.setText(device.displayName);
                } else {
                    nameView.setText("");
                }
                if (device.serial != null) {
                    idView.setText(context.getResources().getString(R.string.device_id_title) + " : " + device.serial);
                } else {
                    idView.setText("");
                }
                if (device.model != null) {
                    modelView.setText(context.getResources().getString(R.string.device_model_title) + " : " + device.model);
                } else {
                    modelView.setText("");
                }
                // Only the exact model string "AP-B" gets the battery line; every other model,
                // null included, hides it with GONE so it takes no space.
                if ("AP-B".equals(device.model)) {
                    batteryView.setVisibility(View.VISIBLE);
                    // setText first replaces any text left from an earlier bind, then append adds
                    // the colored status after the title.
                    batteryView.setText(context.getResources().getString(R.string.device_battery_title) + " : ");
                    String battery;
                    String color;
                    if (device.batteryWarning == true) {
                        color = "#e52c4d";
                        battery = context.getResources().getString(R.string.device_battery_warning_title);
                    } else {
                        color = "#000000";
                        battery = context.getResources().getString(R.string.device_battery_normal_title);
                    }
                    // One color marks a warning and black a normal battery; parseColor turns the
                    // hex string into an ARGB int.
                    int intColor = Color.parseColor(color);
                    Spannable colorSpan = new SpannableString(battery);
                    // The span runs from 0 to the status string's length, so only the status word
                    // is colored and the title keeps the view's own color.
                    colorSpan.setSpan(new ForegroundColorSpan(intColor), 0, colorSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    batteryView.append(colorSpan);
                } else {
                    batteryView.setVisibility(View.GONE);
                }

                // An unknown group or a missing model gets the same drawable that unmatched models
                // get in the default branch below.
                if (device.getGroupId().equals("unknown") || device.model == null) {
                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_unknown));
                } else {
                    // pick the icon from the model prefix and its variant suffix
                    String deviceModel = device.model.split(" ")[0];
                    // Keeps the text before the first space, then splits on either '-' or '_'. For
                    // example, "XPD2-MDB V2" gives "XPD2-MDB", then model "XPD2" and type "MDB",
                    // which selects the xpd2_mdb drawable.
                    String[] arrOfStr = deviceModel.split("-|_");

                    String model = arrOfStr[0];
                    String type = "";

                    // A model with no '-' or '_' yields a one-element array, so reading index 1
                    // throws; the catch leaves type as the empty string. For example, "BEW2" gives
                    // model "BEW2" and type "".
                    try {
                        type = arrOfStr[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // XP2, XPD2, AP and AE match case-sensitively, and an unlisted variant under
                    // them is left with no background. Other prefixes are compared lower-cased.
                    iconView.setBackground(null);
                    // The background was just cleared so a recycled row does not keep the previous
                    // device's icon when no case below sets one.
                    switch (model) {
                        case "XP2":
                        case "XPD2":
                            switch (type) {
                                // MAPB and MDB both map to the xpd2_mdb drawable.
                                case "MAPB":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_mdb));
                                    break;
                                case "GDB":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_gdb));
                                    break;
                                case "MDB":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_mdb));
                                    break;
                                case "GKDB":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_gkdb));
                                    break;
                            }
                            break;
                        case "AP":
                            switch (type) {
                                case "M":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ap_m));
                                    break;
                                case "B":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ap_b));
                                    break;
                                // H reuses the ap_m drawable that M uses.
                                case "H":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ap_m));
                                    break;
                            }
                            break;
                        case "AE":
                            switch (type) {
                                case "M":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ae8));
                                    break;
                            }
                            break;
                        default:
                            // Lower-casing lets "BEW2", "Bew2" and "bew2" all reach the same case.
                            switch (model.toLowerCase()) {
                                case "bln2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bln2));
                                    break;
                                case "bsl2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bsl2));
                                    break;
                                case "bew2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bew2));
                                    break;
                                case "bew3":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bew3));
                                    break;
                                case "xs2":
                                    // Only the first letter of the lower-cased variant decides: q
                                    // picks the keypad icon, o the keypadak icon, and anything
                                    // else, including the empty type, the plain xs2 icon.
                                    if (type.toLowerCase().startsWith("q")) {
                                        iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2_keypad));
                                    } else if (type.toLowerCase().startsWith("o")) {
                                        iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2_keypadak));
                                    } else {
                                        iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2));
                                    }
                                    break;
                                case "bep2" :
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bep2));
                                    break;
                                case "ber2" :
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ber2));
                                    break;
                                case "bs2a":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs2a));
                                    break;
                                case "bs2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs2));
                                    break;
                                case "bsa2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bsa2));
                                    break;
                                case "bs3":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs3));
                                    break;
                                case "fs2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fs2));
                                    break;
                                case "fl":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fl));
                                    break;
                                case "fsf2":
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fsf2));
                                    break;
                                default:
                                    iconView.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_unknown));
                                    break;
                            }
                            break;
                    }
                }
            }
            // Recorded even for a null device, so this holder's click listeners index the position
            // of its latest bind.
            this.position = position;
        }

    }
}
