/*
 * Walks a signed-in administrator through creating a site: start signs in against a fresh backend,
 * then the test picks a country and a name, checks the completion screen, registers a device on
 * the new site and finds the site as the list's second row. A second test builds
 * CountryPickerDialog directly with sortType 3. A third checks that names the screen rejects show
 * an error and start nothing.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.listeners.CountryPickerDialog;
import server.StandInBackend;

/** J27: a site created with its name and country, then listed. */
@RunWith(RobolectricTestRunner.class)
public class SiteCreateTest {
    StandInBackend backend;

    @Before
    public void start() {
        backend = AdminScenes.start();
        AdminScenes.signIn(backend);
    }

    @Test
    public void aCreatedSiteIsShownAndListed() throws Exception {
        // An empty Intent is enough here because the session comes from AdminScenes.signIn in
        // start.
        SiteList sites = AdminScenes.open(SiteList.class, new Intent());
        sites.findViewById(R.id.btn_create_new_site).performClick();
        SiteCreate create = AdminScenes.open(SiteCreate.class, AdminScenes.next(sites, SiteCreate.class));

        create.findViewById(R.id.fl_btn_country_picker).performClick();
        // The picker is the latest dialog; typing "Norway" in its search field must leave exactly
        // one row, and clicking that row sets the country label to "Norway (NO)".
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.country_code_picker_search)).setText("Norway");
        AdminScenes.rows(picker.findViewById(R.id.countries_recycler_view), 1).getChildAt(0).performClick();
        assertEquals("Norway (NO)", ((TextView) create.findViewById(R.id.tv_country_name)).getText().toString());

        ((EditText) create.findViewById(R.id.et_site_name)).setText("Oslo Annex_2");
        create.findViewById(R.id.btn_create_new_site_next).performClick();
        Intent toComplete = AdminScenes.next(create, SiteCreateComplete.class);
        SiteCreateComplete complete = AdminScenes.open(SiteCreateComplete.class, toComplete);
        assertEquals("Oslo Annex_2", ((TextView) complete.findViewById(R.id.txv_site_name)).getText().toString());
        // For "Oslo Annex_2" the short badge must read "Os".
        assertEquals("Os", ((TextView) complete.findViewById(R.id.txv_site_two_words)).getText().toString());

        // the new site opens under its name and takes an Airfob (AP-B, card id 12345), as in DeviceRegisterTest
        complete.findViewById(R.id.fl_site_list_complete_site_item).performClick();
        DeviceListIntro intro = AdminScenes.open(DeviceListIntro.class, AdminScenes.next(complete, DeviceListIntro.class));
        assertEquals("Oslo Annex_2", ((TextView) intro.findViewById(R.id.tv_title)).getText().toString());
        intro.findViewById(R.id.ll_scan_device).performClick();
        DeviceListScanning scanning = AdminScenes.open(DeviceListScanning.class, AdminScenes.next(intro, DeviceListScanning.class));
        AdminScenes.advertise(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:58"), new byte[]{2, 0x01, 0x06, 3, 0x03, 0x1A, (byte) 0xAF, 21, (byte) 0xFF,
                (byte) 0xA0, 0x02, 0, 0, 0, 0, 0x39, 0x30, 0, 0, 0x10, 0x20, 0x30, 0x40, 0, 0, 0, 3, 0, 0});
        // register gets complete.siteId, so the device is registered against the site just created
        // and not the backend's existing one.
        DeviceRegisterTest.register(scanning, complete.siteId, "AP-B 12345", "\"12345\"");

        complete.findViewById(R.id.btn_site_list_main).performClick();
        SiteList listed = AdminScenes.open(SiteList.class, AdminScenes.next(complete, SiteList.class));
        // The list must now hold two rows with the new site at index 1, and clicking it must pass
        // on the same siteId that the creation intent carried.
        RecyclerView list = AdminScenes.rows(listed.findViewById(R.id.recycler_site_list), 2);
        assertEquals("Oslo Annex_2", ((TextView) list.getChildAt(1).findViewById(R.id.txv_site_name)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(toComplete.getStringExtra("siteId"), AdminScenes.next(listed, DeviceListIntro.class).getStringExtra("siteId"));
    }

    @Test
    public void aPickerSortedByPhoneCodeIsBuilt() {
        CountryPickerDialog.Options options = new CountryPickerDialog.Options();
        options.context = RuntimeEnvironment.getApplication();
        // The test compares only sizes: for this sort type, every entry of countries must become
        // exactly one item of allItems.
        options.sortType = 3;
        CountryPickerDialog picker = new CountryPickerDialog(options);
        assertEquals(picker.countries.length, picker.allItems.size());
    }

    @Test
    public void namesOutsideTheRuleAreNotSent() {
        SiteCreate create = AdminScenes.open(SiteCreate.class, new Intent());
        EditText name = create.findViewById(R.id.et_site_name);
        View error = create.findViewById(R.id.tv_site_name_error);
        // Both the empty name and "HQ-1" must make the error visible after a click; the bad string
        // is the assertion message, so a failure names its input.
        for (String bad : new String[]{"", "HQ-1"}) {
            name.setText(bad);
            create.findViewById(R.id.btn_create_new_site_next).performClick();
            assertEquals(bad, View.VISIBLE, error.getVisibility());
        }
        // A valid name hides the error at once without a click; after idling, the queue must still
        // be empty, so none of the refused clicks started an activity.
        name.setText("한국 지사 1");
        assertEquals(View.GONE, error.getVisibility());
        AdminScenes.idle();
        assertNull(shadowOf(create).getNextStartedActivity());
    }
}
