package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ble.scan.BleScanManager;
import server.StandInBackend;

/** J28: a reader found by a scan is registered on the site; a reader that refuses is deleted again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {
    StandInBackend backend;
    BluetoothDevice reader;

    @Before
    public void start() {
        backend = AdminScenes.start();
        AdminScenes.signIn(backend);
    }

    /** The scanning screen as DeviceListIntro opens it, with the reader's advertisement fed to the app's scan callback. */
    DeviceListScanning scan(String siteId, String address, byte[] record) {
        reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Intent toIntro = new Intent().putExtra("siteId", siteId).putExtra("siteName", "Brimerix HQ").putExtra("accessType", "MOBILE");
        DeviceListIntro intro = AdminScenes.open(DeviceListIntro.class, toIntro);
        intro.findViewById(R.id.ll_scan_device).performClick();
        DeviceListScanning scanning = AdminScenes.open(DeviceListScanning.class, AdminScenes.next(intro, DeviceListScanning.class));
        AdminScenes.advertise(reader, record);
        return scanning;
    }

    /** Taps the listed reader's register button and confirms; the site then holds a reader of that serial. */
    static void register(DeviceListScanning scanning, String siteId, String name, String serial) throws Exception {
        RecyclerView list = AdminScenes.rows(scanning.findViewById(R.id.rv_list_scan_device), 1);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.txvDeviceName)).getText().toString());
        View button = list.getChildAt(0).findViewById(R.id.ib_register_device);
        assertTrue(button.isShown());
        button.performClick();
        AdminScenes.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
        AdminScenes.waitFor(() -> AdminScenes.devices(siteId).contains(serial) && BleScanManager.getInstance().connectionInfo != null);
    }

    @Test
    public void aScannedReaderIsRegisteredWithItsKey() throws Exception {
        // an unregistered reader (service ffff), type 13 00 (XP2-MDB), time, serial 544002089, key bytes
        DeviceListScanning scanning = scan("site-1001", "00:11:22:33:44:55", new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xFF, (byte) 0xFF, 23, (byte) 0xFF,
                0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xD0, 0x29, 0x00, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        register(scanning, "site-1001", "XP2-MDB 544002089", "544002089");

        byte[] key = new byte[66];
        key[1] = 1;
        for (int i = 2; i < 66; i++) key[i] = (byte) (0xA0 + i);
        AdminScenes.readerWrites(reader, key);
        AdminScenes.waitForDialog(scanning.getString(R.string.popup_register_success_message) + "\n\n XP2-MDB 544002089");
        assertTrue(AdminScenes.devices("site-1001").contains("0001a2a3a4"));
    }

    @Test
    public void aReaderThatNeverAnswersIsDeletedAfterTheTimeoutAndTheScanGoesOn() throws Exception {
        // an unregistered reader as above, serial 544002090, that never writes its answer
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) 0xFF, (byte) 0xFF, 23, (byte) 0xFF,
                0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xD0, 0x2A, 0x00, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        DeviceListScanning scanning = scan("site-1001", "00:11:22:33:44:57", record);
        register(scanning, "site-1001", "XP2-MDB 544002090", "544002090");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(scanning.registerTimeout));
        AdminScenes.waitForDialog(scanning.getString(R.string.popup_register_error_message) + "\n XP2-MDB 544002090");
        assertFalse(AdminScenes.devices("site-1001").contains("544002090"));

        // the next sighting is listed again, ready to register
        SettingsHost.yes();
        AdminScenes.advertise(reader, record);
        RecyclerView list = AdminScenes.rows(scanning.findViewById(R.id.rv_list_scan_device), 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.ib_register_device).isShown());
    }

    @Test
    public void aReaderThatRefusesIsDeletedFromTheSite() throws Exception {
        // a site of the portal (the Airfob takes its numeric id) and an unregistered Airfob (service af1a):
        // type a0 02 (AP-B), no code yet, card id 12345, time and flags
        String site = JsonParser.parseString(AdminScenes.portal("POST", "/site"))
                .getAsJsonObject().getAsJsonObject("record").get("id").getAsString();
        DeviceListScanning scanning = scan(site, "00:11:22:33:44:56", new byte[]{2, 0x01, 0x06, 3, 0x03, 0x1A, (byte) 0xAF, 21, (byte) 0xFF,
                (byte) 0xA0, 0x02, 0, 0, 0, 0, 0x39, 0x30, 0, 0, 0x10, 0x20, 0x30, 0x40, 0, 0, 0, 3, 0, 0});
        register(scanning, site, "AP-B 12345", "\"12345\"");

        AdminScenes.readerWrites(reader, new byte[]{5, 5});
        AdminScenes.waitForDialog(scanning.getString(R.string.popup_register_error_message) + "\n AP-B 12345");
        assertFalse(AdminScenes.devices(site).contains("\"12345\""));
    }
}
