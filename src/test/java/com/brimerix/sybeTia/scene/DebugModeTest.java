/*
 * Drives the debug menu under Robolectric and checks that each of its two measurement scenes
 * writes a live reading into the same text view. The RSSI scene is opened from its menu row, and
 * then one device's advertisement is fed through AdminScenes so the scene can show it by serial
 * and signal strength. The motion scene is opened after an accelerometer is added to the shadow
 * sensor manager, and then a single sensor event is pushed to its listeners. Each scene is built
 * from the Intent that the menu started, so each click has to come before its open.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementMotion;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementRssi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J32: the debug menu (nothing in the app opens it) and its two measurement scenes with their readings. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    /**
     * Both measurement scenes write into tv_debug_measurement, so this one helper reads either of
     * them; the cast assumes that view is a TextView.
     */
    static String readings(AcScene scene) {
        return ((TextView) scene.findViewById(R.id.tv_debug_measurement)).getText().toString();
    }

    @Test
    public void measurementScenesShowTheReadings() {
        AdminScenes.start();
        DebugMode debug = AdminScenes.open(DebugMode.class, new Intent());
        debug.findViewById(R.id.fl_debug_measurement_rssi).performClick();
        DebugMeasurementRssi rssi = AdminScenes.open(DebugMeasurementRssi.class, AdminScenes.next(debug, DebugMeasurementRssi.class));
        // a reader (XP2-MDB, serial 544002089) advertising at -40 dBm
        AdminScenes.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:82"), new byte[]{2, 0x01, 0x06,
                3, 0x03, (byte) 0xFF, (byte) 0xFF, 12, (byte) 0xFF, 0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xD0, 0x29, 0x00});
        // trim() drops whitespace around the RSSI line, while the motion reading below is compared
        // exactly.
        assertEquals("544002089: -40 dBm", readings(rssi).trim());

        // the phone's accelerometer
        SensorManager sensors = (SensorManager) debug.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is created and added before the motion scene opens;
        // sendSensorEventToListeners reaches only listeners registered with this manager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        debug.findViewById(R.id.fl_debug_measurement_motion).performClick();
        DebugMeasurementMotion motion = AdminScenes.open(DebugMeasurementMotion.class, AdminScenes.next(debug, DebugMeasurementMotion.class));
        // The event carries x 0.5, y -1.25 and z 9.81, and the expected text shows each value to
        // two decimals, so 0.5 appears as 0.50.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, -1.25f, 9.81f}).build());
        assertEquals("x: 0.50\ny: -1.25\nz: 9.81 m/s²", readings(motion));
    }
}
