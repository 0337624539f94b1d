/*
 * Lists BLE devices reported by the shared scan store and watches for Bluetooth being switched
 * off. onCreate builds the adapter, makes it the scan store's listener with the "all" filter, and
 * either prompts the user when scanning is not active or switches the library to admin mode. A
 * receiver for Bluetooth state changes is registered in onCreate and onResume and removed in
 * onPause, with receiverRegistered keeping those paths from registering it twice. When the state
 * turns off, the receiver shows a dialog on the UI thread, and onDestroy detaches the adapter from
 * the scan store.
 */
package com.brimerix.sybeTia.scene;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.list.ScanManager;
import app.dialog.DialogHelper;
import app.sybetia.PermissionHelper;
import app.ui.adapter.DiscoveredDeviceAdapter;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

public class DeviceAnalyze extends AcScene {

    public ImageButton backButton;                    // Back button
    public RecyclerView deviceList;                    // List of discovered devices
    public DiscoveredDeviceAdapter adapter;

    /**
     * Holds the activity itself so anonymous listeners and runnables can pass it to the dialog and
     * permission helpers.
     */
    public Context context;

    /**
     * True only between a registerReceiver call and the matching unregisterReceiver; checked
     * before each so the receiver is never added twice nor removed when absent.
     */
    public boolean receiverRegistered = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_device_analyze);
        this.context = this;
        initViews();

        // Setup device adapter
        adapter = new DiscoveredDeviceAdapter(this, new Callback2(this));
        deviceList.setAdapter(adapter);
        deviceList.setLayoutManager(new LinearLayoutManager(this));

        // Attach the adapter to the scan store if available
        if (SupremaAc.getInstance().getKeyStore() != null) {
            // Only reached when a key store exists; the adapter then receives its updates, and
            // filterMode is reset to "all" each time this screen is created.
            ScanManager scanStore = SupremaAc.getInstance().getKeyStore();
            scanStore.listener = adapter;
            scanStore.filterMode = "all";
        }

        // Set click listeners

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceAnalyze.this.onBackPressed();
            }
        });

        // When BLE scanning is not active a dialog is shown, and its button asks for Bluetooth
        // permissions only if the library still reports it is not ready to scan; otherwise admin
        // mode is set at once.
        if(!SupremaAc.getInstance().isBleScanActive()){
            DialogHelper.getInstance().showImageDialog(
                    this,
                    Integer.valueOf(0),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!SupremaAc.getInstance().isReadyToScan()) {
                                PermissionHelper permissionHelper = PermissionHelper.getInstance(context);
                                permissionHelper.requestBluetoothPermissions();
                            }
                        }
                    }
            );
        }
        else{
            SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
        }


        // 注册蓝牙关闭监听器
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE falls back to ERROR, so only an explicit STATE_OFF leads to
            // the dialog.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) &&
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                DeviceAnalyze.notifyBluetoothOff(DeviceAnalyze.this);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 取消注册
        if (receiverRegistered) {
            // Removing it here means the receiver only reacts while the screen is in the
            // foreground; onResume registers it again.
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }

    public static void notifyBluetoothOff(DeviceAnalyze analyze) {
        analyze.showBluetoothOffDialog();
    }

    /**
     * Posts to the UI thread so callers on other threads can still show the dialog.
     */
    public void showDialog(String value, final DialogInterface.OnClickListener callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.getInstance().showTwoButtonDialog(context, value, callback);
            }
        });
    }

    public void initViews() {
        backButton = findViewById(R.id.btn_back);
        deviceList = findViewById(R.id.rv_discovered_device_list);
    }

    public final void showBluetoothOffDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.getInstance().showImageDialog(
                        context,
                        Integer.valueOf(0),
                        new DialogInterface.OnClickListener() {
                            // The click handler takes no further action.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Plays slide_out_right on the closing screen with no enter animation for the one beneath
        // it.
        overridePendingTransition(0 , R.anim.slide_out_right);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 12, location permission is requested if still missing, and scanning is
        // stopped in either case.
        if (requestCode == 12) {
            PermissionHelper permissionHelper = PermissionHelper.getInstance(context);
            if (!permissionHelper.hasLocationPermission()) {
                permissionHelper.requestLocationPermissions();
            }
            SupremaAc.getInstance().stopScanning();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Admin mode is set on every resume, so it is restored after returning from another
        // screen.
        SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        ScanManager scanStore = SupremaAc.getInstance().getKeyStore();
        // The listener is cleared only if it is still this adapter, so a listener set by another
        // screen is left in place.
        if (scanStore != null && scanStore.listener == adapter) {
            scanStore.listener = null;
        }
        super.onDestroy();
    }

}
