/*
 * Checks the first-run consent screen. The first test runs the launcher's first run through Wallet
 * and expects the terms to be accepted and, with no invitation link or card, the deeplink-fail
 * dialog. The second test installs the backend and host key store and creates SupremaAcService
 * before building UserAsign. It then checks that confirm is enabled after the first agreement area
 * and disabled again after the second, that the disabled confirm does nothing, that the three
 * links open their web scenes and that back keeps the screen open.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.SupremaAcService;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.HostKeyStore;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7: the consent screen of the first run. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserAsignTest {

    @Test
    public void aFirstRunAsksForConsentAndThenChecksForAnInvitation() {
        MainActivity home = Wallet.firstRun(Wallet.launcher()).get();
        assertTrue(SupremaAc.getInstance().hasAcceptedTerms());
        // the resume check that the consent's broadcast starts: no invitation link and no card yet
        assertNotNull(Wallet.dialog(home.getString(R.string.popup_deeplink_fail)));
    }

    @Test
    public void consentStaysShutUntilEveryAgreementIsOnAndTheLinksOpenTheDocuments() {
        AppHost.backend();
        HostKeyStore.install();
        Robolectric.buildService(SupremaAcService.class).create();
        ActivityController<UserAsign> controller = Robolectric.buildActivity(UserAsign.class).setup();
        UserAsign scene = controller.get();
        View confirm = scene.findViewById(R.id.agree_confirm);
        assertFalse(confirm.isEnabled());

        scene.findViewById(R.id.agree_click_area_1).performClick();
        // The icon is checked by the resource it was created from, since a Drawable has no
        // equality of its own.
        assertEquals(R.drawable.ic_agree_check_on, shadowOf(scene.agreeCheck1.getDrawable()).getCreatedFromResId());
        assertTrue(confirm.isEnabled());
        scene.findViewById(R.id.agree_click_area_2).performClick();
        assertFalse(confirm.isEnabled());
        // performClick calls the listener even on a disabled view, so the scene itself must
        // refuse: it stays open and hasAcceptedTerms stays false.
        confirm.performClick();
        assertFalse(scene.isFinishing());
        assertFalse(SupremaAc.getInstance().hasAcceptedTerms());

        scene.findViewById(R.id.agree_show_1).performClick();
        assertEquals(TermsOfUseWeb.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
        scene.findViewById(R.id.agree_show_2).performClick();
        assertEquals(PrivacyPolicyWeb.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
        scene.findViewById(R.id.agree_show_3).performClick();
        assertEquals(LocationPolicyWeb.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
        // Back on the consent screen must not finish it, so the first run cannot skip consent this
        // way.
        scene.onBackPressed();
        assertFalse(scene.isFinishing());
    }
}
