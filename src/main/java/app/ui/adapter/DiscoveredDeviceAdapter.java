/*
 * Shows devices reported through the library's result callback as RecyclerView rows, one row per
 * distinct extraData value. onItemResult keeps two structures in step: serials fixes row order by
 * first arrival, and devicesBySerial holds the latest Device for each key. A repeat report
 * therefore replaces that row's data in place rather than adding a row. Binding looks up the row's
 * key by position and copies the device's fields into the holder. Each row's reset area opens a
 * confirmation dialog through the adapter's listener, cast to Callback2.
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

import app.card.packet2.Device;
import app.listeners.DeviceKeyClickListener;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Callback2;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscoveredDeviceAdapter
        extends RecyclerView.Adapter
        implements SupremaAc.ResultCallback
{
    public LayoutInflater inflater;
    public DeviceSelectionListener listener;
    /**
     * Row order by key. It never holds duplicates because onItemResult checks contains before
     * adding.
     */
    public ArrayList<String> serials = new ArrayList<>();
    /**
     * Latest device per key. Every key goes into both collections, so the map's size always equals
     * serials.size().
     */
    public HashMap<String, Device> devicesBySerial = new HashMap<>();

    @Override
    public int getItemCount()
    {
        // Counting map entries gives the same number as serials, because each key appears once in
        // both.
        return devicesBySerial.size();
    }

    /**
     *
     * Device
     *
     */
    
    @Override
    public void onItemResult(Object o, boolean b, boolean b2) {
        // The callback object is cast unchecked, so any object that is not a Device throws
        // ClassCastException.
        Device device = (Device)o;

        String serial = device.extraData;

        // Example: reports keyed A, B, A give serials [A, B] and two rows, and row 0 then shows
        // the second A report.
        if(!serials.contains(serial)) {
            serials.add(serial);
        }
        devicesBySerial.put(serial, device);
        notifyDataSetChanged();
    }

    @Override
    public void onResultList(ArrayList arrayList) {
    }
    
    /**
     *
     * RecyclerView
     *
     */
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

        // position indexes serials, whose size matches the map size reported as the item count, so
        // this get stays in range.
        String serial = serials.get(position);
        if(serial != null) {
            Device device = devicesBySerial.get(serial);
            if(device != null) {
                // Stored so the reset click knows which device this row shows. A recycled holder
                // has it overwritten by the next bind.
                deviceViewHolder.device = device;
                if(null != deviceViewHolder.serialText)
                    deviceViewHolder.serialText.setText(device.serial);
                if(null != deviceViewHolder.modelText)
                    deviceViewHolder.modelText.setText(device.model);
                if(null != deviceViewHolder.rssiText)
                    deviceViewHolder.rssiText.setText(device.timeout.toString());
                if(null != deviceViewHolder.registeredRssiText)
                    deviceViewHolder.registeredRssiText.setText(Double.valueOf(device.threshold).toString());
            }
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Passing attachToRoot false lets RecyclerView attach the row itself.
        View itemView = inflater.inflate(R.layout.item_discovered_device_adapter, parent, false);
        DeviceViewHolder deviceViewHolder = new DeviceViewHolder(itemView);

        return deviceViewHolder;
    }

    /**
     *
     * Constructor
     *
     */
    
    public DiscoveredDeviceAdapter(Context context, DeviceSelectionListener listener)
    {
        // The inflater is built once from the given context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     *
     * DeviceSelectionListener
     *
     */
    
    public interface DeviceSelectionListener
    {
    }

    /**
     *
     * DeviceViewHolder
     *
     */
    
    public class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Gives the anonymous reset listener access to the adapter's listener field.
         */
        final DiscoveredDeviceAdapter getOuter()
        {
            return DiscoveredDeviceAdapter.this;
        }

        public TextView serialText;
        public TextView modelText;
        public TextView rssiText;
        public TextView registeredRssiText;
        public Device device;
        
        public DeviceViewHolder(View itemView)
        {
            super(itemView);

            serialText = itemView.findViewById(R.id.tv_device_serial);
            modelText = itemView.findViewById(R.id.tv_device_model);
            rssiText = itemView.findViewById(R.id.tv_device_rssi);
            registeredRssiText = itemView.findViewById(R.id.tv_device_registered_rssi);
            resetLayout = itemView.findViewById(R.id.fl_device_reset);

            // resetClickListener is a field initializer, which Java runs before this constructor
            // body, so it is already set here. The same listener goes on the frame and on both of
            // its children, so a tap on any of them triggers it.
            resetLayout.setOnClickListener(resetClickListener);
            resetLayout.findViewById(R.id.iv_device_reset).setOnClickListener(resetClickListener);
            resetLayout.findViewById(R.id.txv_device_reset).setOnClickListener(resetClickListener);
        }

        public FrameLayout resetLayout;

        // Asks for confirmation before resetting the device shown in this row
        public View.OnClickListener resetClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceSelectionListener listener = getOuter().listener;
                if(null != listener)
                {
                    // device is the one last bound to this row, and its extraData is the same key
                    // used in devicesBySerial.
                    String serial = device.extraData;
                    // The adapter's listener must be a Callback2 or this cast throws
                    // ClassCastException.
                    Callback2 handler = (Callback2) listener;
                    String warning = handler.deviceAnalyze.getResources().getString(R.string.popup_warning_ble_analyzer);
                    // Resources come from the handler's deviceAnalyze, and the dialog's key
                    // listener receives the handler together with this row's key.
                    handler.deviceAnalyze.showDialog(warning, new DeviceKeyClickListener(handler, serial));
                }
            }
        };
    }
}
