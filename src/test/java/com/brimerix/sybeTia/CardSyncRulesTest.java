package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.access.AccessLevelManager;
import app.card.packet.AccessCardChecker;
import app.listeners.SceneCard;

/** J9: a level gone from the store is dropped, the end date expires the card, a lost network shows on it. */
@RunWith(RobolectricTestRunner.class)
public class CardSyncRulesTest {

    @Test
    public void aLevelWithoutStoreDocumentIsDroppedTheEndDateExpiresTheCardAndNoNetworkShows() {
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        SceneCard card = Wallet.card(home, 2);
        assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds(Wallet.SITE).length == 1, 30000));
        // the administrator deletes the access level: the store no longer holds its document
        AppHost.backend().editLevel("al-1", null);
        assertTrue(AppHost.idleUntil(() -> AccessLevelManager.getInstance().getCustomAccessLevelIds(Wallet.SITE).length == 0, 30000));
        assertEquals(814, AccessCardChecker.checkAccess(CardSyncTest.MONDAY_NOON, "544001001"));

        // the administrator ends the card in a minute; the store's card document tells of the update
        JsonObject end = new JsonObject();
        end.addProperty("endDate", System.currentTimeMillis() + 60000);
        AppHost.backend().editCard("card-1", end);
        assertTrue(AppHost.idleUntil(() -> card.endDate == end.get("endDate").getAsLong(), 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // the app tells the backend that the card expired; the store's card document then says so
        assertTrue(AppHost.idleUntil(() -> "EXPIRED".equals(CardSyncTest.seeded("cards", "card-1").get("status").getAsString()), 30000));
        Wallet.card(home, 6);
        assertEquals(home.getString(R.string.dynamic_card_status_expired), ((TextView) card.view.findViewById(R.id.card_status_title)).getText().toString());
        assertEquals(View.VISIBLE, card.removeButton.getVisibility());

        // the network goes: the card shows that it is offline
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.idleUntil(() -> card.status == 9, 30000));
        assertEquals(home.getString(R.string.dynamic_card_status_no_internet), ((TextView) card.view.findViewById(R.id.card_status_title)).getText().toString());
    }
}
