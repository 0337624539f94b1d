/*
 * Shows a debug screen whose two panels open the RSSI and motion measurement screens, with a back
 * button that leaves it. onCreate inflates the layout, looks up the three views and wires their
 * clicks. Each panel click goes through a static helper to an instance method that builds and
 * starts the matching activity with the same flags and fade transition.
 */
package com.brimerix.sybeTia.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementMotion;
import com.brimerix.sybeTia.scene.debug.DebugMeasurementRssi;

public class DebugMode extends AcScene {
    // Views
    public ImageButton backButton;
    /**
     * Null until onCreate assigns it from the layout; tapping it opens the RSSI measurement
     * screen.
     */
    public FrameLayout rssiFrame;
    public FrameLayout motionFrame;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_debug);

        // Initialize views
        backButton = findViewById(R.id.btn_back);
        rssiFrame = findViewById(R.id.fl_debug_measurement_rssi);
        motionFrame = findViewById(R.id.fl_debug_measurement_motion);

        // Set click listeners

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugMode.this.onBackPressed();
            }
        });
        rssiFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugMode.onRssiClick(DebugMode.this);
            }
        });

        motionFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugMode.onMotionClick(DebugMode.this);
            }
        });
    }
    /**
     * Static entry that forwards to the given instance; the motion panel's listener calls it with
     * the outer activity.
     */
    public static void onMotionClick(DebugMode mode) {
        mode.startMotionMeasurement();
    }
    public static void onRssiClick(DebugMode mode) {
        mode.startRssiMeasurement();
    }


    public final void startMotionMeasurement() {
        Intent intent = new Intent(this, DebugMeasurementMotion.class);
        // CLEAR_TOP brings back a motion screen already in the task and drops anything above it,
        // instead of stacking a second copy; the fade transition is requested right after
        // startActivity.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void startRssiMeasurement() {
        Intent intent = new Intent(this, DebugMeasurementRssi.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
