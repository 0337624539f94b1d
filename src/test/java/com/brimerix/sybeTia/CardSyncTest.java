package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.packet.AccessCardChecker;
import app.listeners.SceneCard;
import server.StandInBackend;

/** J9: the card's access levels and status kept in step with the backend and its store. */
@RunWith(RobolectricTestRunner.class)
public class CardSyncTest {
    /** A Monday at noon in Seoul, inside the seeded level's week schedule and period. */
    static final long MONDAY_NOON = 1748833200000L;

    /** The seeded record named id in list name of the backend's state. */
    static JsonObject seeded(String name, String id) {
        for (JsonElement e : AppHost.backend().seed.getAsJsonArray(name)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    @Test
    public void theStoresChangesReachTheAccessLevelsAndTheCardsStatus() {
        StandInBackend backend = AppHost.backend();
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        SceneCard card = Wallet.card(home, 2);
        // the levels of /holder/cards/card-1 decide on the phone which readers open
        assertTrue(AppHost.idleUntil(() -> AccessCardChecker.checkAccess(MONDAY_NOON, "544001002") == 1, 30000));
        assertEquals(814, AccessCardChecker.checkAccess(MONDAY_NOON, "544009999"));

        // the administrator takes the lab door out of the level: the backend stores it, the store's level document changes
        JsonObject lobbyOnly = new JsonObject();
        lobbyOnly.add("deviceIds", new JsonArray());
        lobbyOnly.getAsJsonArray("deviceIds").add("dev-1");
        backend.editLevel("al-1", lobbyOnly);
        assertTrue(AppHost.idleUntil(() -> AccessCardChecker.checkAccess(MONDAY_NOON, "544001002") == 814
                && AccessCardChecker.checkAccess(MONDAY_NOON, "544001001") == 1, 30000));

        // the administrator pauses the card: the app confirms the pause to the backend, then shows it
        JsonObject pause = new JsonObject();
        pause.addProperty("status", "PAUSE_NOT_SYNCED");
        backend.editCard("card-1", pause);
        assertTrue(AppHost.idleUntil(() -> "PAUSED".equals(seeded("cards", "card-1").get("status").getAsString()), 30000));
        Wallet.card(home, 4);
        assertEquals(home.getString(R.string.dynamic_card_status_pause), ((TextView) card.view.findViewById(R.id.card_status_title)).getText().toString());
    }
}
