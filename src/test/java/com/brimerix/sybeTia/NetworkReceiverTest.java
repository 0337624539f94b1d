/*
 * Switches Robolectric's active network off and on, broadcasting each change, and polls
 * CardRepository after each one. It checks that going offline stores a nonzero disconnect time and
 * that reconnecting sets it back to zero.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.card.CardRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    @Test
    public void goingOfflineStoresTheDisconnectTimeUntilTheNetworkIsBack() {
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is kept so the same one can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A null active network is how the receiver sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast tells receivers registered for connectivity changes that the state moved.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.idleUntil(() -> CardRepository.getInstance().getDisconnectTime() > 0, 30000));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.idleUntil(() -> CardRepository.getInstance().getDisconnectTime() == 0, 30000));
    }
}
