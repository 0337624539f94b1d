/*
 * Opens DeviceList directly with one group's extras after sign-in and checks its title and its
 * only reader. It then deletes that reader through DeviceGroupListTest's helper with a reply of 1,
 * and expects both the backend and the open list to be left without it.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: DeviceList (nothing opens it) by its own Intent: a group's readers, one deleted once it confirms. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Test
    public void aGroupsReadersAreListedAndOneIsDeleted() {
        AdminScenes.signIn(AdminScenes.start());
        // the extras that DeviceGroupList passes for the Lobby group
        DeviceList lobby = AdminScenes.open(DeviceList.class, new Intent().putExtra("siteId", "site-1001")
                .putExtra("accessType", "MOBILE").putExtra("parentDeviceId", "").putExtra("groupId", "grp-1").putExtra("groupName", "Lobby"));
        // Here the readers are in rv_list_device_group_recycler, the id that DeviceGroupList uses
        // for groups, so the same id is passed to deleteAndAnswer below.
        RecyclerView devices = AdminScenes.rows(lobby.findViewById(R.id.rv_list_device_group_recycler), 1);
        assertEquals("Main entrance", DeviceGroupListTest.text(devices, 0, R.id.tv_full_name));
        assertEquals("Lobby", ((TextView) lobby.findViewById(R.id.txt_title_device_detail_list)).getText().toString());

        DeviceGroupListTest.deleteAndAnswer(lobby, R.id.rv_list_device_group_recycler, 1, (byte) 1);
        AdminScenes.waitForDialog(lobby.getString(R.string.popup_unregister_success_message));
        assertFalse(AdminScenes.devices("site-1001").contains("dev-1"));
        // The same RecyclerView instance is checked again, so the removal has to show up in the
        // list that is already open.
        AdminScenes.rows(devices, 0);
    }
}
