/*
 * Follows an invitation link on first run and checks that the issued card reaches the home. The
 * checks cover the shown card with no status line, a custom image, the stored record with the card
 * id for the site, and a valid primary card in the SDK. Sending the same link again to the running
 * activity must give the already-issued dialog.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.card.CardRepository;
import app.listeners.SceneCard;

/** J4: a card received through an invitation link. */
@RunWith(RobolectricTestRunner.class)
public class CardIssueTest {

    @Test
    public void theLinkIssuesTheCardToTheHomeAfterConsentAndIsThenSpent() {
        ActivityController<MainActivity> launched = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&email=jiwoo.han@sybetia.example&siteId=site-1001"));
        MainActivity home = launched.get();
        SceneCard card = Wallet.card(home, 2);
        // INVISIBLE rather than GONE is what the home sets for the empty layout once a card shows.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.none_card_layout).getVisibility());
        assertEquals(View.GONE, card.view.findViewById(R.id.card_status).getVisibility());
        assertNotNull(((android.widget.ImageView) card.view.findViewById(R.id.custom_image)).getDrawable());
        // The stored record for the site holds the card id the backend gave.
        assertEquals("card-1", CardRepository.getInstance().loadRecordKind0(Wallet.SITE).get("cardId"));
        assertTrue(SupremaAc.getInstance().isPrimaryValid());

        // the same link again: the backend has spent the invitation
        launched.newIntent(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001"));
        // newIntent delivers the link to the activity already running, and the backend refuses the
        // spent invitation.
        assertNotNull(Wallet.dialog(home.getString(R.string.popup_fail_load_already_issued_card)));
    }
}
