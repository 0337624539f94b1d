package com.brimerix.sybeTia.scene;

import app.ui.adapter.DiscoveredDeviceAdapter;

/**
 * Device selection listener bound to a DeviceAnalyze activity.
 */
public class Callback2 implements DiscoveredDeviceAdapter.DeviceSelectionListener{

    /** Reference to parent DeviceAnalyze activity */
    public final DeviceAnalyze deviceAnalyze;

    /**
     * Creates a new callback handler for DeviceAnalyze.
     *
     * @param aThis Parent DeviceAnalyze activity
     */
    public Callback2(DeviceAnalyze aThis) {
        // Keeps the activity for the adapter's selection callbacks. It is final and never
        // reassigned.
        this.deviceAnalyze = aThis;
    }
}
