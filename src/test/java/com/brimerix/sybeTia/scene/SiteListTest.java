package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInBackend;

/** J26: the administrator's sites, the role check before a site opens, signing out (in this order: one backend). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiteListTest {
    StandInBackend backend;

    @Before
    public void start() {
        backend = AdminScenes.start();
    }

    @Test
    public void aListedSiteOpensItsDevicesAfterTheRoleCheck() {
        AdminScenes.signIn(backend);
        SiteList sites = AdminScenes.open(SiteList.class, new Intent());
        RecyclerView list = AdminScenes.rows(sites.findViewById(R.id.recycler_site_list), 1);
        list.getChildAt(0).performClick();
        Intent intro = AdminScenes.next(sites, DeviceListIntro.class);
        // The intent to DeviceListIntro carries the id, name and access type of the backend's
        // single site.
        assertEquals("site-1001", intro.getStringExtra("siteId"));
        assertEquals("Brimerix HQ", intro.getStringExtra("siteName"));
        assertEquals("MOBILE", intro.getStringExtra("accessType"));
    }

    @Test
    public void aSiteTheAdministratorNoLongerHoldsIsRefused() throws Exception {
        AdminScenes.signIn(backend);
        SiteList sites = AdminScenes.open(SiteList.class, new Intent());
        RecyclerView list = AdminScenes.rows(sites.findViewById(R.id.recycler_site_list), 1);
        // The site is deleted on the portal after its row is drawn, so the row still shows; the
        // role check at click time must refuse it with popup_permission_message and start nothing.
        AdminScenes.portal("DELETE", "/site/site-1001");
        list.getChildAt(0).performClick();
        AdminScenes.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(sites.getString(R.string.popup_permission_message), SettingsHost.message());
        assertNull(shadowOf(sites).getNextStartedActivity());
    }

    @Test
    public void signingOutOrHavingNoSessionLeadsToSignin() {
        // Before signIn there is no session, so even SiteListEmpty must send the user to Signin.
        SiteListEmpty empty = AdminScenes.open(SiteListEmpty.class, new Intent());
        AdminScenes.next(empty, Signin.class);

        AdminScenes.signIn(backend);
        SiteList sites = AdminScenes.open(SiteList.class, new Intent());
        // With a session, SiteList starts nothing on its own when it opens.
        assertNull(shadowOf(sites).getNextStartedActivity());
        sites.findViewById(R.id.btn_log_out).performClick();
        // The sign-out click only opens a confirmation; its yes button is what leads to Signin.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
        AdminScenes.next(sites, Signin.class);
        // the administrator's session has ended: a site list opened again asks for the sign-in too
        AdminScenes.next(AdminScenes.open(SiteList.class, new Intent()), Signin.class);
    }
}
