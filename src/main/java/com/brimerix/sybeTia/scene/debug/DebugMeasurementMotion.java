/*
 * Shows the phone's live accelerometer readings on a debug screen. The sensor listener is
 * registered in onResume and removed in onPause, so readings arrive only while the screen is in
 * front, and each sensor event rewrites the whole text with the three axis values.
 */
package com.brimerix.sybeTia.scene.debug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.AcScene;

/**
 * The motion measurement screen that DebugMode opens: the phone's accelerometer readings while the
 * screen is shown.
 */
public class DebugMeasurementMotion extends AcScene implements SensorEventListener {
    public TextView readingsText;
    public SensorManager sensorManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before the layout is inflated, so the inflated views take its styles.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_debug_measurement);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.label_measure_motion);
        readingsText = findViewById(R.id.tv_debug_measurement);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI paces the updates for on-screen display. Each call here is matched by
        // the unregister in onPause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering this listener stops every sensor it holds, so no events come in while the
        // screen is hidden.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the accelerometer, values 0, 1 and 2 are the x, y and z acceleration in m/s².
        readingsText.setText(getString(R.string.debug_motion_reading, event.values[0], event.values[1], event.values[2]));
    }

    /**
     * Accuracy changes are not shown on this screen.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
