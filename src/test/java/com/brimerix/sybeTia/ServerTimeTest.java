package com.brimerix.sybeTia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrevo.android.libsupremaac.SupremaAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.CardStore;

/** J39: the server's clock taken on a clock change; the licence check, which the stand-in refuses, keeps cards unpresented. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {

    @Test
    public void aClockChangeResyncsTheServerOffsetAndTheRefusedLicenceKeepsTheCardUnauthenticated() {
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        Wallet.card(home, 2);

        // an offset of two hours left from an earlier sync, then the user sets the clock
        CardStore.getInstance().prefs.edit().putLong("SUPREMA_SERVER_TS", 7200).commit();
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(AppHost.idleUntil(() -> CardStore.getInstance().getServerTimestamp() != 7200, 30000));
        assertTrue(Math.abs(CardStore.getInstance().getServerTimestamp()) <= 2);

        // the card is active, but the licence check at the start and on the network's return was refused
        assertTrue(SupremaAc.getInstance().isPrimaryValid());
        assertFalse(SupremaAc.getInstance().expiryValid);
        assertFalse(SupremaAc.getInstance().isAuthenticated());
        assertTrue(CardStore.getInstance().prefs.getString("SUPREMA_CHECK_SDK_VALIDITY_SITE_ID", "").isEmpty());
    }
}
