/*
 * Runs the first-run flow with one site's invitation, then hands a second site's invitation to the
 * same home. For each site it waits for a card at status 2 with its custom image loaded, its
 * status view gone and one access level, and checks that the pager holds two cards. It then marks
 * the second site's card revoked on the backend, deletes it through its remove button and
 * confirmation dialog, and checks that only the first site's card and access level remain.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.access.AccessLevelManager;
import app.listeners.CardPagerManager;
import app.listeners.SceneCard;

/** J1/J4/J9/J10: the invitations of two sites give two cards on one phone; deleting one leaves the other. */
@RunWith(RobolectricTestRunner.class)
public class TwoCardsTest {

    @Test
    public void twoSitesInvitationsGiveTwoActiveCardsAndDeletingOneLeavesTheOther() {
        ActivityController<MainActivity> launched = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001"));
        MainActivity home = launched.get();
        Wallet.card(home, 2);
        // newIntent delivers the second link to the running home rather than launching it again,
        // so both cards end up on one activity.
        launched.newIntent(Wallet.link("invite?at=0&inviteToken=INV-ANNEX-1&siteId=site-1002"));
        // Wallet.SITE is site-1001, the first invitation's site.
        for (String site : new String[]{Wallet.SITE, "site-1002"}) {
            SceneCard card = Wallet.card(home, site, 2);
            assertTrue(AppHost.idleUntil(() -> ((ImageView) card.view.findViewById(R.id.custom_image)).getDrawable() != null, 30000));
            assertEquals(View.GONE, card.view.findViewById(R.id.card_status).getVisibility());
            assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds(site).length == 1, 30000));
        }
        CardPagerManager pager = CardPagerManager.getInstance(home);
        assertEquals(2, pager.cardAdapter.getCount());

        // the annex revokes its card; the user deletes it from the home
        JsonObject revoke = new JsonObject();
        revoke.addProperty("status", "REVOKE_NOT_SYNCED");
        // The status is changed on the backend before the delete; the home then shows this card
        // with status 8, which the next line waits for before tapping remove.
        AppHost.backend().editCard("card-4", revoke);
        Wallet.card(home, "site-1002", 8).removeButton.performClick();
        assertNotNull(Wallet.dialog(home.getString(R.string.popup_card_delete_explain)));
        Wallet.dialog(home.getString(R.string.popup_card_delete_explain)).findViewById(R.id.btn_popup_yes).performClick();
        // Advances the main looper's clock three seconds so that the posted removal work runs
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.cardAdapter.getCount());
        assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds("site-1002").length == 0, 30000));
        assertEquals(1, AccessLevelManager.getInstance().getCustomAccessLevelIds(Wallet.SITE).length);
        // With one card left, the empty-home layout stays hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.none_card_layout).getVisibility());
        Wallet.card(home, 2);
    }
}
