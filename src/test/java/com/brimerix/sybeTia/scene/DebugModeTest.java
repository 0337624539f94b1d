package com.brimerix.sybeTia.scene;

import android.content.Intent;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementMotion;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementRssi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: the debug menu (nothing in the app opens it) opens its two measurement scenes. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void bothMeasurementScenesOpen() {
        AdminScenes.start();
        DebugMode debug = AdminScenes.open(DebugMode.class, new Intent());
        debug.findViewById(R.id.fl_debug_measurement_rssi).performClick();
        AdminScenes.open(DebugMeasurementRssi.class, AdminScenes.next(debug, DebugMeasurementRssi.class));
        debug.findViewById(R.id.fl_debug_measurement_motion).performClick();
        AdminScenes.open(DebugMeasurementMotion.class, AdminScenes.next(debug, DebugMeasurementMotion.class));
    }
}
