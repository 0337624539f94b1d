/*
 * Issues a card through an invitation link, then has the backend mark it revoked. It checks that
 * the delete button appears only after that. Answering no in the delete dialog keeps the card.
 * Answering yes removes it from the pager with its listeners and the SDK's valid card, and the
 * site's custom access levels then fall to none.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.access.AccessLevelManager;
import app.listeners.CardPagerManager;
import app.listeners.SceneCard;

/** J10: a revoked card deleted from the home after the user confirms. */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {

    @Test
    public void aRevokedCardIsDeletedWithItsRecordsLevelsAndListenersOnceConfirmed() {
        // The first run follows the link, so the home already holds the issued card.
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        Wallet.card(home, 2);
        // One custom access level for the site shows that the card's levels have synced before
        // revocation.
        assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds(Wallet.SITE).length == 1, 30000));
        // the administrator revokes the card, the app confirms it: only now can the user delete it
        assertEquals(View.GONE, Wallet.card(home, 2).removeButton.getVisibility());
        JsonObject revoke = new JsonObject();
        revoke.addProperty("status", "REVOKE_NOT_SYNCED");
        AppHost.backend().editCard("card-1", revoke);
        SceneCard card = Wallet.card(home, 8);
        assertEquals(View.VISIBLE, card.removeButton.getVisibility());

        // The first attempt tests refusal: after no, the adapter still counts the one card.
        card.removeButton.performClick();
        Wallet.dialog(home.getString(R.string.popup_card_delete_explain)).findViewById(R.id.btn_popup_no).performClick();
        // Advances the main looper's clock by three seconds so delayed tasks from the dialog run
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, CardPagerManager.getInstance(home).cardAdapter.getCount());

        card.removeButton.performClick();
        // Answering yes this time goes the whole deletion path.
        Wallet.dialog(home.getString(R.string.popup_card_delete_explain)).findViewById(R.id.btn_popup_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With the last card gone, the home shows the empty layout again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.none_card_layout).getVisibility());
        assertEquals(0, CardPagerManager.getInstance(home).cardAdapter.getCount());
        assertTrue(CardPagerManager.getInstance(home).cardListeners.isEmpty());
        // the holder record stays for the next invitation (its key goes with it); the card goes
        assertFalse(SupremaAc.getInstance().hasValidCard());
        // The access levels are cleared after the rest of the deletion, so this polls rather than
        // asserting at once.
        assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds(Wallet.SITE).length == 0, 30000));
    }
}
