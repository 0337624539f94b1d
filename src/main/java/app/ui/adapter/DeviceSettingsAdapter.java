/*
 * Shows three slider rows, one per SettingType in declaration order: tx power, tx tagging and
 * device guard time. Each bind sets the row's title and subtitle, gives the holder its range and
 * step, disables the slider and clears the value text. When deviceSettings is present, the slider
 * is enabled, and if the device's value lies in range the slider moves to it and the value is
 * shown. Moving the slider maps the 0 to 100 progress back onto the range, snapped to the step and
 * clamped, and stores the result in the holder's value.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.scan.BleAdvData;

import com.brimerix.sybeTia.R;

public class DeviceSettingsAdapter extends RecyclerView.Adapter {

    /**
     * Order matters: onBindViewHolder picks a row's type by its adapter position in values().
     */
    public enum SettingType {
        TX_POWER,
        TX_TAGGING,
        DEVICE_GUARD_TIME
    };

    public Context context;
    /**
     * Starts null; while it stays null every row remains disabled with an empty value.
     */
    public BleAdvData deviceSettings;

    // RecyclerView의 각 아이템을 나타내는 ViewHolder
    public class SettingViewHolder extends RecyclerView.ViewHolder {
        public SettingType type;
        public TextView titleView;
        public TextView subtitleView;
        public SeekBar slider;
        public TextView valueView;

        /**
         * Range and step are set per row in onBindViewHolder; value keeps the latest slider or
         * device value.
         */
        public int maxValue;
        public int minValue;
        public int step;
        public int value;

        public SettingViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_setting_title);
            subtitleView = view.findViewById(R.id.tv_setting_subtitle);
            slider = view.findViewById(R.id.sb_setting_slider);
            valueView = view.findViewById(R.id.tv_setting_value);

            if (slider != null) {
                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {           // 값이 변경될 때 호출
                        // 0부터 100까지의 진행률을 step 단위의 설정 값으로 변환
                        // round -> 반올림
                        int nearestStep = Math.round((float) (Math.round((maxValue - minValue) / 100.0 * progress) + minValue) / step) * step;
                        // Worked for TX_POWER (-20 to 3, step 4): progress 50 gives round(11.5) =
                        // 12, plus -20 is -8, and -8/4 rounds to -2, so -8; progress 100 gives 3,
                        // 3/4 rounds to 1, so 4, which this clamp cuts to 3.
                        int newValue = nearestStep < minValue ? minValue : Math.min(nearestStep, maxValue);
                        // The listener also runs when setProgress changes the progress, so value
                        // is recomputed from the progress there too.
                        value = newValue;
                        valueView.setText(newValue + "");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {          // 값 변경이 시작될 때 호출
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {          // 값 변경이 멈출 때 호출
                    }
                });
            }
        }

        public void setSliderEnabled(boolean enabled) {
            slider.setEnabled(enabled);
        }

        public final int valueToProgress(int value) {
            // Inverse of the slider mapping without snapping: guard time 10 in 3 to 60 gives 7 /
            // 0.57 = 12.28, so progress 12, which the listener maps back to 10.
            return (int) Math.round((float) (value - minValue) / ((float) (maxValue - minValue) / 100.0));
        }

        public final boolean isInRange(int value) {
            // Inclusive at both ends, so TX_TAGGING accepts both -90 and -25.
            return (minValue <= value) && (value <= maxValue);
        }
    }

    public DeviceSettingsAdapter(Context context) {
        this.context = context;
        this.deviceSettings = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_device_settings_adapter, parent, false);
        return new SettingViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingViewHolder viewHolder = (SettingViewHolder) holder;
        SettingType[] type = SettingType.values();

        // Positions past the last type leave the holder untouched.
        if (position < type.length) {
            viewHolder.type = type[position];

            if (viewHolder.titleView != null) {
                String title = "";
                switch (viewHolder.type) {
                    case TX_POWER: {
                        title = context.getResources().getString(R.string.device_configuration_title_tx_power);
                        break;
                    }
                    case TX_TAGGING: {
                        title = context.getResources().getString(R.string.device_configuration_title_tx_tagging);
                        break;
                    }
                    case DEVICE_GUARD_TIME: {
                        title = context.getResources().getString(R.string.device_configuration_title_guard_time);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                viewHolder.titleView.setText(title);
            }

            if (viewHolder.subtitleView != null) {
                String subtitle = "";
                switch (viewHolder.type) {
                    case TX_POWER: {
                        subtitle = context.getResources().getString(R.string.device_configuration_subtitle_tx_power);
                        break;
                    }
                    case TX_TAGGING: {
                        subtitle = context.getResources().getString(R.string.device_configuration_subtitle_tx_tagging);
                        break;
                    }
                    case DEVICE_GUARD_TIME: {
                        subtitle = context.getResources().getString(R.string.device_configuration_subtitle_guard_time);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                viewHolder.subtitleView.setText(subtitle);
            }

            if (viewHolder.slider != null && viewHolder.valueView != null) {
                // The row is disabled and blanked before device data is read, so a reused row
                // shows no value from its previous binding.
                viewHolder.setSliderEnabled((false));
                switch (viewHolder.type) {
                    case TX_POWER: {
                        // TX_POWER keeps whatever value the holder already had, while the other
                        // two types reset it here.
                        viewHolder.maxValue = 3;
                        viewHolder.minValue = -20;
                        viewHolder.step = 4;
                        break;
                    }
                    case TX_TAGGING: {
                        viewHolder.maxValue = -25;
                        viewHolder.minValue = -90;
                        viewHolder.step = 1;
                        viewHolder.value = 255;
                        break;
                    }
                    case DEVICE_GUARD_TIME: {
                        viewHolder.maxValue = 60;
                        viewHolder.minValue = 3;
                        viewHolder.step = 1;
                        viewHolder.value = 3;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                viewHolder.valueView.setText("");
            }

            if (deviceSettings != null) {
                // Enabled whenever settings exist, even when the value is out of range and the
                // text stays blank; this call and the setProgress lines need slider and valueView
                // to exist.
                viewHolder.setSliderEnabled(true);
                switch (viewHolder.type) {
                    case TX_POWER: {
                        // Out-of-range values, such as a guard time of 0, are not shown and leave
                        // the slider where it was.
                        if (viewHolder.isInRange(deviceSettings.getTxPower())) {
                            viewHolder.value = deviceSettings.getTxPower();
                            viewHolder.slider.setProgress(viewHolder.valueToProgress(viewHolder.value));
                            viewHolder.valueView.setText(viewHolder.value + "");
                        }
                        break;
                    }
                    case TX_TAGGING: {
                        if (viewHolder.isInRange(deviceSettings.txTagging)) {
                            viewHolder.value = deviceSettings.txTagging;
                            viewHolder.slider.setProgress((viewHolder.valueToProgress(viewHolder.value)));
                            viewHolder.valueView.setText(viewHolder.value + "");
                        }
                        break;
                    }
                    case DEVICE_GUARD_TIME: {
                        if (viewHolder.isInRange(deviceSettings.getDeviceGuardTime())) {
                            viewHolder.value = deviceSettings.getDeviceGuardTime();
                            viewHolder.slider.setProgress((viewHolder.valueToProgress(viewHolder.value)));
                            viewHolder.valueView.setText(viewHolder.value + "");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return SettingType.values().length;
    }
}
