/*
 * Edits the backend's "udcaos" app resource to a required latest version of 1.1.0 before launching
 * the home. The version check therefore sees it on start. The test waits for the banner with the
 * forced colour, taps its text, and checks that a market link for the app's package is started and
 * that the home finishes.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    @Test
    public void aNewerRequiredVersionShowsTheForcedBannerThatOpensTheStore() {
        JsonObject record = AppHost.backend().seed.getAsJsonObject("appResources").getAsJsonObject("udcaos");
        record.addProperty("latest_version", "1.1.0");
        record.addProperty("required", true);
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        View banner = home.findViewById(R.id.versionCheckLayout);

        assertTrue(AppHost.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 30000));
        assertEquals(home.getColor(R.color.colorVersionCheckForce), ((ColorDrawable) banner.getBackground()).getColor());
        home.findViewById(R.id.versionCheckText).performClick();
        assertEquals("market://details?id=com.brimerix.sybeTia",
                shadowOf(home).getNextStartedActivity().getDataString());
        // Besides opening the store, the tap also closes the home.
        assertTrue(home.isFinishing());
    }
}
