/*
 * Each of an expired invitation and an unknown invitation leads to its own failure dialog. A link
 * that only opens the app leaves no stored record, so the home still shows the empty layout.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.card.CardRepository;

/** J4: invitation links that give no card. */
@RunWith(RobolectricTestRunner.class)
public class CardLinkRefusalTest {

    @Test
    public void anExpiredOrUnknownInvitationIsRefusedAndAnAppOpenLinkIgnored() {
        ActivityController<MainActivity> launched = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-EXPIRED-1&siteId=site-1001"));
        MainActivity home = launched.get();
        // Dismissed so that only the next link's dialog is left on screen.
        Wallet.dialog(home.getString(R.string.popup_fail_load_expired_card)).dismiss();

        launched.newIntent(Wallet.link("invite?at=0&inviteToken=INV-UNKNOWN&siteId=site-1001"));
        Wallet.dialog(home.getString(R.string.popup_fail_load_invalid_card)).dismiss();

        // a link that only opens the app asks nothing of the backend
        launched.newIntent(Wallet.link("appopen?at=0&inviteToken=INV-NOPASS-1"));
        // The condition is never true, so this runs the full three seconds and gives any backend
        // call that the link might start time to finish.
        AppHost.idleUntil(() -> false, 3000);
        // No stored record and the empty layout still showing mean that none of the three links
        // issued a card.
        assertEquals(0, CardRepository.getInstance().loadRecordsKind0().length);
        assertEquals(View.VISIBLE, home.findViewById(R.id.none_card_layout).getVisibility());
    }
}
