package com.brimerix.sybeTia.scene.debug;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.card.packet2.Device;
import app.device.list.ScanManager;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.AcScene;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The RSSI measurement screen that DebugMode opens: each reader that the scanner reports, by serial
 * in first-seen order, with the RSSI of its latest report.
 */
public class DebugMeasurementRssi extends AcScene implements SupremaAc.ResultCallback {
    public TextView readingsText;
    public LinkedHashMap<String, Integer> rssiBySerial = new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_debug_measurement);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.label_measure_rssi);
        readingsText = findViewById(R.id.tv_debug_measurement);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

        // Every reader the scan finds, as DeviceAnalyze listens to the scan store.
        ScanManager scanStore = SupremaAc.getInstance().getKeyStore();
        scanStore.listener = this;
        scanStore.filterMode = "all";
    }

    @Override
    public void onResume() {
        super.onResume();
        SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
    }

    @Override
    public void onDestroy() {
        ScanManager scanStore = SupremaAc.getInstance().getKeyStore();
        if (scanStore.listener == this) {
            scanStore.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemResult(Object o, boolean b, boolean b2) {
        Device device = (Device) o;
        // The scanned Device carries the advertisement's RSSI in timeout, as DeviceAnalyze shows it.
        rssiBySerial.put(device.serial, device.timeout);
        StringBuilder text = new StringBuilder();
        for (String serial : rssiBySerial.keySet()) {
            text.append(getString(R.string.debug_rssi_reading, serial, rssiBySerial.get(serial)));
        }
        readingsText.setText(text);
    }

    @Override
    public void onResultList(ArrayList arrayList) {
    }
}
