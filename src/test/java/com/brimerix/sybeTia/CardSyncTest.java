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

import java.util.Map;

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
        JsonObject level = seeded("accessLevels", "al-1");
        JsonArray lobbyOnly = new JsonArray();
        lobbyOnly.add("dev-1");
        level.add("deviceIds", lobbyOnly);
        level.addProperty("lastModifiedAt", 1717300000000L);
        Wallet.store("Sites/acc-1001/Sites/site-1001/ALs/al-1", Map.of("ut", 1717300000000L));
        assertTrue(AppHost.idleUntil(() -> AccessCardChecker.checkAccess(MONDAY_NOON, "544001002") == 814
                && AccessCardChecker.checkAccess(MONDAY_NOON, "544001001") == 1, 30000));

        // the administrator pauses the card: the app confirms the pause to the backend, then shows it
        Wallet.store(Wallet.cardPath(), Map.of("ss", 3L));
        assertTrue(AppHost.idleUntil(() -> seeded("cards", "card-1").has("confirmedStatus"), 30000));
        assertEquals("PAUSED", seeded("cards", "card-1").get("confirmedStatus").getAsString());
        Wallet.store(Wallet.cardPath(), Map.of("ss", 4L));
        Wallet.card(home, 4);
        assertEquals(home.getString(R.string.dynamic_card_status_pause), ((TextView) card.view.findViewById(R.id.card_status_title)).getText().toString());
    }
}
