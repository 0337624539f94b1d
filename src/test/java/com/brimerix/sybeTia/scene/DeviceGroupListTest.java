/*
 * Exercises a site's grouped reader list after sign-in. At the top level it shows an all-devices
 * row and a group; opening the group shows its subgroups and its readers. Deleting a reader
 * involves a Bluetooth exchange, handled by deleteAndAnswer: the reader keeps advertising while
 * the scan runs, delete is tapped and confirmed, the test waits for the app to connect, and the
 * reader writes a reply. A reply of 1 leads to the success dialog and the backend losing the
 * device. A reply of 5 leads to a portal-only explanation, and the device is removed only after
 * that dialog is confirmed. DeviceListTest reuses text and deleteAndAnswer.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ble.scan.BleScanManager;
import server.StandInBackend;

/** J29: the site's readers by group; a reader deleted after it confirms its unregistration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupListTest {
    StandInBackend backend;

    @Before
    public void start() {
        // Runs before each test, so every test starts from a freshly started backend with a
        // signed-in user.
        backend = AdminScenes.start();
        AdminScenes.signIn(backend);
    }

    /**
     * getChildAt indexes the laid-out rows, which is why callers first obtain the list through
     * AdminScenes.rows.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A seeded reader (XP2-MDB, serial 5440010xx) advertising as registered. */
    static BluetoothDevice reader(int serialLow) {
        // The address ends in "0" followed by serialLow, which is a valid octet only for 0 to 9;
        // for example, 1 gives 00:11:22:33:44:01.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:0" + serialLow);
    }

    static boolean advertise(int serialLow) {
        // Only the byte before the last varies, as 0xE8 + serialLow (1 gives 0xE9, 2 gives 0xEA),
        // so each reader sends its own record. The boolean result lets a call serve as a waitFor
        // condition.
        return AdminScenes.advertise(reader(serialLow), new byte[]{2, 0x01, 0x06, 3, 0x03, 0x01, (byte) 0xA0, 12, (byte) 0xFF,
                0x13, 0x00, 0x10, 0x20, 0x30, 0x40, 0x20, 0x6C, (byte) 0xCB, (byte) (0xE8 + serialLow), 0x00});
    }

    /** Taps delete on the only listed reader and confirms; the reader, advertising, is connected and answers. */
    static void deleteAndAnswer(Activity group, int list, int serialLow, byte answer) {
        // Exactly one row is expected, and the delete below acts on row 0.
        RecyclerView devices = AdminScenes.rows(group.findViewById(list), 1);
        // the reader advertises all along: the scan works, then (once asked) the app connects to it
        AdminScenes.waitFor(() -> advertise(serialLow) && SupremaAc.getInstance().isBleScanning());
        devices.getChildAt(0).findViewById(R.id.txv_device_delete).performClick();
        // The confirmation text is checked before its yes button is pressed.
        assertEquals(group.getString(R.string.popup_delete_device), SettingsHost.message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
        // Advertising is repeated inside the condition so the reader stays visible until a
        // connection exists, which connectionInfo becoming non-null marks.
        AdminScenes.waitFor(() -> advertise(serialLow) && BleScanManager.getInstance().connectionInfo != null);
        // The reader's write is two bytes, a leading 0 and then the reply; the tests use 1 for
        // success and 5 for a refusal.
        AdminScenes.readerWrites(reader(serialLow), new byte[]{0, answer});
    }

    @Test
    public void aGroupsReaderIsDeletedOnceItConfirms() throws Exception {
        DeviceListIntro intro = AdminScenes.open(DeviceListIntro.class,
                new Intent().putExtra("siteId", "site-1001").putExtra("siteName", "Brimerix HQ").putExtra("accessType", "MOBILE"));
        intro.findViewById(R.id.registered_device).performClick();
        // This scene is built from the Intent that the click above started, so the click has to
        // come first.
        DeviceGroupList root = AdminScenes.open(DeviceGroupList.class, AdminScenes.next(intro, DeviceGroupList.class));
        RecyclerView groups = AdminScenes.rows(root.findViewById(R.id.rv_list_device_group_recycler), 2);
        // Row 0 is the all-devices entry and row 1 is the only group.
        assertEquals(root.getString(R.string.title_all_devices_shown), text(groups, 0, R.id.txv_group_name));
        assertEquals("Lobby", text(groups, 1, R.id.txv_group_name));

        // Opening a group starts a second DeviceGroupList for that group, with its subgroups in
        // one list and its readers in another.
        groups.getChildAt(1).performClick();
        DeviceGroupList lobby = AdminScenes.open(DeviceGroupList.class, AdminScenes.next(root, DeviceGroupList.class));
        assertEquals("Research wing", text(AdminScenes.rows(lobby.findViewById(R.id.rv_list_device_group_recycler), 1), 0, R.id.txv_group_name));
        assertEquals("Main entrance", text(AdminScenes.rows(lobby.findViewById(R.id.recycler_registered_device), 1), 0, R.id.tv_full_name));

        deleteAndAnswer(lobby, R.id.recycler_registered_device, 1, (byte) 1);
        AdminScenes.waitForDialog(lobby.getString(R.string.popup_unregister_success_message));
        // devices gives the site's devices as text, so a substring check shows whether dev-1 is
        // still there.
        assertFalse(AdminScenes.devices("site-1001").contains("dev-1"));
    }

    @Test
    public void aReaderThatRefusesIsRemovedFromThePortalOnlyWhenConfirmed() {
        // the Research wing group as its parent's row opens it
        DeviceGroupList wing = AdminScenes.open(DeviceGroupList.class, new Intent().putExtra("siteId", "site-1001")
                .putExtra("accessType", "MOBILE").putExtra("parentDeviceId", "grp-1").putExtra("groupId", "grp-2").putExtra("groupName", "Research wing"));
        // Reader 2 is the Research wing's reader, and a reply of 5 is a refusal.
        deleteAndAnswer(wing, R.id.recycler_registered_device, 2, (byte) 5);
        AdminScenes.waitForDialog(wing.getString(R.string.popup_delete_only_portal_explain));
        // The device survives the refusal until the explanation dialog is confirmed.
        assertTrue(AdminScenes.devices("site-1001").contains("dev-2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
        AdminScenes.waitForDialog(wing.getString(R.string.popup_unregister_success_message));
        assertFalse(AdminScenes.devices("site-1001").contains("dev-2"));
        // Zero rows remain in the scene's own list once the deletion has gone through.
        AdminScenes.rows(wing.findViewById(R.id.recycler_registered_device), 0);
    }
}
