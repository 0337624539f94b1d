/*
 * Checks the analyzer scene that lists devices found by a Bluetooth scan, and how it reacts when
 * Bluetooth turns off. Two advertisements are fed through AdminScenes, and the list must then hold
 * two rows in that order, each with its serial and signal strength. An ACTION_STATE_CHANGED
 * broadcast with STATE_OFF must then bring up an ImageDialog. The second test pauses and resumes
 * the activity before sending that broadcast, so the scene has to react to it even after a resume.
 * Each test calls AdminScenes.start first.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J24: the nearby readers that the scan finds, as the analyzer lists them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAnalyzeTest {

    @Test
    public void nearbyReadersAreListedAndBluetoothOffIsShown() {
        AdminScenes.start();
        // as the additional menu's row opens it (no extras)
        DeviceAnalyze analyze = AdminScenes.open(DeviceAnalyze.class, new Intent());

        // a registered XP2-MDB (service a001, serial 544001001) and an unregistered one (service ffff, serial 544002089)
        AdminScenes.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:81"), new byte[]{2, 0x01, 0x06,
                3, 0x03, 0x01, (byte) 0xA0, 12, (byte) 0xFF, 0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xCB, (byte) 0xE9, 0x00});
        AdminScenes.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:82"), new byte[]{2, 0x01, 0x06,
                3, 0x03, (byte) 0xFF, (byte) 0xFF, 12, (byte) 0xFF, 0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xD0, 0x29, 0x00});
        // The list is asked for two rows, and the assertions below read them by index in the order
        // the devices advertised.
        RecyclerView list = AdminScenes.rows(analyze.findViewById(R.id.rv_discovered_device_list), 2);
        assertEquals("544001001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_serial)).getText().toString());
        assertEquals("544002089", ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_serial)).getText().toString());
        // The signal strength is shown as the bare number, without the dBm unit that the debug
        // scene adds to the same advertisement.
        assertEquals("-40", ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_rssi)).getText().toString());

        // The broadcast is sent through the scene's own context, and the dialog is polled for with
        // waitFor rather than checked at once.
        analyze.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AdminScenes.waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.ImageDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Back on the analyzer after leaving it, Bluetooth turning off still shows its dialog. */
    @Test
    public void bluetoothOffIsShownAfterAReturn() {
        AdminScenes.start();
        // The activity is built directly rather than through AdminScenes.open, so that its
        // controller is kept for the pause and resume below.
        ActivityController<DeviceAnalyze> c = Robolectric.buildActivity(DeviceAnalyze.class, new Intent()).setup();
        c.pause().resume();
        // The dialog showing before the broadcast is saved, so the wait below accepts only a newer
        // one and not one left over from setup.
        Dialog before = ShadowDialog.getLatestDialog();
        c.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AdminScenes.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof app.dialog.ImageDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
