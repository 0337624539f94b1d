/*
 * Shows a list of scanned devices and keeps it in step with scan results. onResultList swaps in a
 * whole list. onItemResult appends one device unless its extraData already matches an entry. Both
 * refresh the view and report the new size to the listener as DEVICE_EVENT_CNT. Each row's holder
 * picks a signal icon from the device's timeout value, a device icon from the first word of the
 * display name, and a selectable or forbidden look from the adapter's mode. A tap on a row's
 * register button sends DEVICE_BTN_REGISTER with the device at that row's stored position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Device;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists scanned devices. Updates arrive through the SupremaAc.ResultCallback callbacks onResultList(ArrayList) and
 * onItemResult(Object, boolean, boolean), and each change reports the new count to the listener.
 */
public class DeviceListAdapter2 extends RecyclerView.Adapter implements SupremaAc.ResultCallback {

    /**
     * Built once from the constructor's context and reused by onCreateViewHolder for every row.
     */
    public final LayoutInflater inflater;
    /**
     * Starts null, so getItemCount returns 0 and onItemResult ignores devices until a list is
     * assigned; onResultList keeps the caller's list object itself, so later adds and clears act
     * on that same list.
     */
    public List<Device> devices;
    public Context context;
    /**
     * Passed to each holder's bind and on to updateSelectState; a null mode there leaves the row's
     * selection look unchanged.
     */
    public String mode;

    public String tag = DeviceListAdapter2.class.getSimpleName();

    public interface OnDeviceActionListener {
        /**
         * For DEVICE_EVENT_CNT the device is null and eventCount carries the list size; for
         * DEVICE_BTN_REGISTER eventCount is 0.
         */
        void onDeviceAction(DeviceAction action, Device device, int eventCount);
    }

    public enum DeviceAction {
        DEVICE_BTN_RENAME(0, "RENAME"),
        DEVICE_BTN_DELETE(1, "DELETE"),
        DEVICE_BTN_REGISTER(2, "REGISTER"),
        DEVICE_EVENT_CNT(3, "CNT");

        public final int code;
        public final String label;

        DeviceAction(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        @NonNull
        public String toString() {
            // Joins code and label, so DEVICE_BTN_REGISTER prints as "2: REGISTER".
            return code + ": " + label;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView signalIcon;
        public TextView rssiText;
        public ImageButton registerButton;
        public RelativeLayout selectLayout;
        public TextView forbiddenText;
        public ImageView deviceIcon;
        public ConstraintLayout itemLayout;
        /**
         * Adapter index of the row last bound, saved at the end of bind and read by
         * RegisterClickListener when the button is tapped.
         */
        public int position;
        public String deviceMode = "";

        public DeviceViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txvDeviceName);
            signalIcon = view.findViewById(R.id.iv_rssi_signal);
            rssiText = view.findViewById(R.id.tv_rssi_signal);
            registerButton = view.findViewById(R.id.ib_register_device);
            selectLayout = view.findViewById(R.id.rl_device_select);
            forbiddenText = view.findViewById(R.id.tv_forbidden_text);
            deviceIcon = view.findViewById(R.id.iv_device);
            itemLayout = view.findViewById(R.id.cl_device_list_item);
        }

        // 장치 정보를 바인딩하는 메소드
        public void bind(Device device, String mode, int position) {
            boolean airfobMode = device.airfobMode;
            this.deviceMode = mode;

            String deviceName = "";

            if (rssiText != null) {
                // getColor with a null theme resolves the colour without theme attributes.
                rssiText.setTextColor(context.getResources().getColor(R.color.colorDeviceListNormalSelect, null));
            }

            // RSSI에 따른 신호 강도 아이콘 설정
            if (signalIcon != null) {
                // Each test is a strict greater-than on device.timeout: -45 fails the -35 and -40
                // tests and passes -50, giving the two-bar icon, while exactly -60 falls through
                // to the zero-bar icon.
                if (device.timeout > -35) {
                    signalIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_signal_4));
                } else if (device.timeout > -40) {
                    signalIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_signal_3));
                } else if (device.timeout > -50) {
                    signalIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_signal_2));
                } else if (device.timeout > -60) {
                    signalIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_signal_1));
                } else {
                    signalIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_signal_0));
                }
            }


            // Any exception in naming or icon selection, such as a null group id or display name,
            // is logged and skips updateSelectState, while the RSSI text and position below are
            // still set.
            try {
                // 기기 이름 및 아이콘 설정
                if (device.getGroupId().equals("unknown")) {
                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_unknown));
                    nameView.setText(context.getString(R.string.device_unknown));
                } else {
                    nameView.setText(device.displayName);
                    // Only the text before the first space is used, then split on hyphen or
                    // underscore: "XP2-GDB 01" gives name XP2 and model GDB, and a first word with
                    // neither separator leaves model empty.
                    String[] nameModel = device.displayName.split(" ")[0].split("-|_");

                    String name = nameModel[0];
                    String model = "";

                    if (nameModel.length > 1) {
                        model = nameModel[1];
                    }

                    // TODO: 정리 필요
                    deviceIcon.setBackground(null);
                    // The icon is cleared just before this switch, so a holder reused for another
                    // device does not keep the earlier device's icon.
                    switch (name) {
                        // These three groups match name and model case-sensitively. A model not
                        // listed here is left with no icon.
                        case "XP2":
                        case "XPD2":
                            switch (model) {
                                case "MDB":
                                case "MAPB":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_mdb));
                                    break;
                                case "GDB":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_gdb));
                                    break;
                                case "GKDB":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xpd2_gkdb));
                                    break;
                            }
                            break;
                        case "AP":
                            switch (model) {
                                case "M": // AP-M
                                case "H": // AP-H
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ap_m));
                                    break;
                                case "B": // AP-B
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ap_b));
                                    break;
                            }
                            break;
                        case "AE":

                            switch (model) {
                                case "M": // AE-M
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ae8));
                                    break;
                            }
                            break;
                        // Reached for any name other than XP2, XPD2, AP or AE exactly, including
                        // those names in other letter case such as "ap", which then get the
                        // unknown icon because the lowercase table has no ap entry.
                        default:
                            // 그 외 기기는 대소문자 구분 없이 비교
                            switch (name.toLowerCase()) {
                                case "fs2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fs2));
                                    break;
                                case "fl":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fl));
                                    break;
                                case "fsf2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_fsf2));
                                    break;
                                case "bsa2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bsa2));
                                    break;
                                case "bs2a":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs2a));
                                    break;
                                case "bs2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs2));
                                    break;
                                case "bs3":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bs3));
                                    break;
                                case "bsl2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bsl2));
                                    break;
                                case "bln2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bln2));
                                    break;
                                case "bep2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bep2));
                                    break;
                                case "ber2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_ber2));
                                    break;
                                case "bew2":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bew2));
                                    break;
                                case "bew3":
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_bew3));
                                    break;
                                case "xs2":
                                    // Only the model's first letter matters: "XS2-QDPB" gives the
                                    // keypad icon, a model starting with o gives the other keypad
                                    // icon, and an empty model gives the plain XS2 icon.
                                    if (model.toLowerCase().startsWith("q")) {
                                        deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2_keypad));
                                    } else if (model.toLowerCase().startsWith("o")) {
                                        deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2_keypadak));
                                    } else {
                                        deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_xs2));

                                    }
                                    break;
                                default:
                                    // 알 수 없는 기기는 기본 아이콘 표시
                                    deviceIcon.setBackground(context.getDrawable(R.drawable.ic_device_list_reader_unknown));
                                    break;
                            }
                            break;
                    }
                    // deviceName holds only the prefix before the separator, such as "AP", which
                    // updateSelectState compares against.
                    deviceName = name;
                }

                // 선택 상태에 따른 UI 변경
                updateSelectState(device, this.deviceMode, deviceName);

            } catch (Exception e) {
                LogUtil.e(e, LogUtil.newBuilder("setData: "), tag);
            }

            // RSSI 정보 설정
            if (rssiText != null) {
                // Shows device.timeout, the same value that chose the signal icon above.
                rssiText.setText(context.getString(R.string.device_rssi_title) + " : " + device.timeout);
            }

            // Stored last, so even a bind whose try block threw still records the row for the
            // register listener.
            this.position = position;
        }

        // 선택 상태에 따른 UI 업데이트 로직
        public boolean updateSelectState(Device device, String mode, String name) {
            // A null mode returns false without touching any view.
            if (mode == null) {
                return false;
            } else {
                boolean airfobMode = device.airfobMode;
                boolean useAirfob = mode.equals("REGULAR");
                // forbiddenText and itemLayout are only touched inside the selectLayout null
                // check, so a layout that has selectLayout must also have both. An airfob-mode
                // device is dimmed to 45% opacity with its selection area hidden, and false is
                // returned.
                if (airfobMode) {
                    if (selectLayout != null) {
                        selectLayout.setVisibility(View.GONE);
                        forbiddenText.setVisibility(View.VISIBLE);
                        itemLayout.setAlpha(0.45f);
                    }
                    return false;
                } else {
                    // Both branches show the selection area at full opacity and return true, so
                    // any device not in airfob mode ends up selectable whatever the mode and name;
                    // setting every view each time also undoes the dimming from an earlier bind.
                    if (useAirfob || name.equals("AP")) {
                        if (selectLayout != null) {
                            selectLayout.setVisibility(View.VISIBLE);
                            forbiddenText.setVisibility(View.GONE);
                            itemLayout.setAlpha(1.0f);
                        }
                        return true;
                    } else {
                        if (selectLayout != null) {
                            selectLayout.setVisibility(View.VISIBLE);
                            forbiddenText.setVisibility(View.GONE);
                            itemLayout.setAlpha(1.0f);
                        }
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Registration click listener
     */
    public class RegisterClickListener implements View.OnClickListener {
        /**
         * The holder's position is read at click time, not when this listener is created.
         */
        public final DeviceViewHolder holder;

        public RegisterClickListener(DeviceViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Looks up the device in the current list using the position the holder stored
                // during its last bind.
                listener.onDeviceAction(DeviceAction.DEVICE_BTN_REGISTER, devices.get(holder.position), 0);
            }
        }
    }

    public OnDeviceActionListener listener;

    public void reloadDevices() {
        try {
            // Replaces the list contents in place with the values of the key store's device map,
            // in the map's iteration order; nothing changes when either the map or the current
            // list is null, and any exception is only printed.
            final HashMap<String, Device> deviceHashMap = SupremaAc.getInstance().getKeyStore().getDevices();
            if (deviceHashMap != null && devices != null) {
                this.devices.clear();
                this.devices.addAll(deviceHashMap.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultList(ArrayList arrayList) {
        // The raw ArrayList is stored as it is; a null argument makes getItemCount return 0 and
        // skips the count report.
        DeviceListAdapter2.this.devices = arrayList;
        notifyDataSetChanged();
        if (listener != null && devices != null) {
            listener.onDeviceAction(DeviceAction.DEVICE_EVENT_CNT, null, devices.size());
        }
    }

    @Override
    public void onItemResult(Object object, boolean flag, boolean afterRemove) {
        // The cast assumes every item result is a Device.
        Device device = (Device) object;
        if (devices != null) {
            // Duplicates are found by extraData ignoring case, so "AB:12" and "ab:12" count as one
            // device; entries with null extraData never match, and an incoming device with null
            // extraData is always appended.
            for (Device d : devices) {
                if (d.extraData != null && d.extraData.equalsIgnoreCase(device.extraData)) {
                    return;
                }
            }
            devices.add(device);
            notifyDataSetChanged();
            if (listener != null && devices != null) {
                listener.onDeviceAction(DeviceAction.DEVICE_EVENT_CNT, null, devices.size());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DeviceViewHolder instances.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        deviceViewHolder.bind(devices.get(position), mode, position);

        // A new click listener is attached on each bind, replacing the one set for the holder's
        // previous row.
        RegisterClickListener registerClickListener = new RegisterClickListener((DeviceViewHolder) holder);
        if (deviceViewHolder.registerButton != null) {
            ((DeviceViewHolder) holder).registerButton.setOnClickListener(registerClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // LayoutInflater를 이용해 XML을 View 객체로 변환
        View view = inflater.inflate(R.layout.item_scene_device_list_scanning_adapter, parent, false);

        return new DeviceViewHolder(view);
    }

    /**
     * 기기 리스트 아이템이 몇개 있는지 알려주는 메소드
     *
     * @return 기기 리스트 아이템 개수
     */
    @Override
    public int getItemCount() {
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    /**
     * 기기 리스트 아이템을 표시하기 위한 생성자
     *
     * @param context  컨텍스트
     * @param mode     화면 모드 (예: REGULAR)
     * @param listener 리스너
     */
    public DeviceListAdapter2(Context context, @NonNull String mode, OnDeviceActionListener listener) {
        // The inflater comes from this context, which the holders also use for strings, colours
        // and drawables.
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.context = context;
        this.listener = listener;
    }
}
