package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ble.scan.BleScanManager;
import server.StandInBackend;

/** J31: a reader's settings as the group list opens them: its name, and an Airfob's card ID output. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    StandInBackend backend;

    @Before
    public void start() {
        backend = AdminScenes.start();
        AdminScenes.signIn(backend);
    }

    /** The settings of the group's only listed reader, opened from its edit button. */
    static DeviceSettings edit(String groupId) {
        DeviceGroupList group = AdminScenes.open(DeviceGroupList.class, new Intent().putExtra("siteId", "site-1001")
                .putExtra("accessType", "MOBILE").putExtra("parentDeviceId", "").putExtra("groupId", groupId).putExtra("groupName", ""));
        RecyclerView devices = AdminScenes.rows(group.findViewById(R.id.recycler_registered_device), 1);
        devices.getChildAt(0).findViewById(R.id.txv_device_edit).performClick();
        return AdminScenes.open(DeviceSettings.class, AdminScenes.next(group, DeviceSettings.class));
    }

    @Test
    public void aReaderIsRenamed() {
        DeviceSettings settings = edit("grp-1");
        assertEquals("Main entrance", ((EditText) settings.findViewById(R.id.et_device_name)).getText().toString());
        assertEquals("544001001", ((TextView) settings.findViewById(R.id.tv_device_id_value)).getText().toString());
        ((EditText) settings.findViewById(R.id.et_device_name)).setText("Front door 2");
        settings.findViewById(R.id.btn_device_name_apply).performClick();
        AdminScenes.waitForDialog(settings.getString(R.string.popup_success_update_name));
        assertTrue(AdminScenes.devices("site-1001").contains("\"name\":\"Front door 2\""));
    }

    @Test
    public void anAirfobTakesACustomCardIdInItsRangeOnly() throws Exception {
        DeviceSettings settings = edit("");
        assertEquals(settings.getString(R.string.device_battery_warning_title), ((TextView) settings.findViewById(R.id.tv_apb_device_battery)).getText().toString());
        // the Airfob (service af1a, type a0 02) of the site's code 1001 and serial 54321 advertises; the settings take it
        BluetoothDevice airfob = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        byte[] record = {2, 0x01, 0x06, 3, 0x03, 0x1A, (byte) 0xAF, 21, (byte) 0xFF, (byte) 0xA0, 0x02, (byte) 0xE9, 0x03, 0, 0,
                0x31, (byte) 0xD4, 0, 0, 0x10, 0x20, 0x30, 0x40, 0, 0, 0, 3, 0, 0};
        AdminScenes.waitFor(() -> AdminScenes.advertise(airfob, record) && settings.findViewById(R.id.r_btn_card_id_user_custom).isEnabled());
        // applied as shown, no radio picked: the app is to write the method the Airfob holds (user card ID, 0), no card ID
        assertTrue(((RadioButton) settings.findViewById(R.id.r_btn_user_card_id)).isChecked());
        settings.findViewById(R.id.btn_card_id_output_method_apply).performClick();
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, BleScanManager.getInstance().currentDevice.buildCounterPayload());
        // the Airfob does not come by: the app gives up after its ten seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AdminScenes.waitForDialog(settings.getString(R.string.popup_apb_set_card_id_failure));

        settings.findViewById(R.id.r_btn_card_id_user_custom).performClick();
        EditText cardId = settings.findViewById(R.id.et_card_id_user_custom);

        cardId.setText("4294967296");
        settings.findViewById(R.id.btn_card_id_output_method_apply).performClick();
        AdminScenes.waitForDialog(settings.getString(R.string.popup_apb_set_card_id_invalid_value));

        cardId.setText("0xFFFFFFFF");
        settings.findViewById(R.id.btn_card_id_output_method_apply).performClick();
        // the Airfob's next advertisement (the app takes one per 100 ms), then its answer, within the ten seconds
        // that the app waits (the loader's ten-second spin would run that clock out on this host)
        Thread.sleep(150);
        AdminScenes.advertise(airfob, record);
        assertNotNull(BleScanManager.getInstance().connectionInfo);
        AdminScenes.readerReads(airfob);
        AdminScenes.readerWrites(airfob, new byte[]{1, 1});
        AdminScenes.waitForDialog(settings.getString(R.string.popup_apb_set_card_id_success));
    }
}
