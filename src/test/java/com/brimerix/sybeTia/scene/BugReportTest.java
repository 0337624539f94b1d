/*
 * Opens AdditionalMenu after starting the SDK through SettingsHost and drives the bug-report row:
 * its confirmation question, then the message that answers it. Tests run in name order, the first
 * with nothing stored and the second after one event has been logged through SupremaAc. Each
 * checks what the backend's appLogs list received.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.R;
import com.google.gson.JsonObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInBackend;

/** J23: the bug report that the additional menu sends to the log host (in name order: the first with no logs stored). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BugReportTest {

    /** Taps the bug report row and answers its question; the answer that follows, if any. */
    private static String report(AdditionalMenu menu, int button) {
        // report checks that the question dialog is shown, then clicks the given button on the
        // latest dialog and waits up to 30 seconds for a message. It returns null if none follows.
        menu.findViewById(R.id.fl_bug_report).performClick();
        assertEquals(menu.getString(R.string.popup_bug_report_message), SettingsHost.message());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppHost.idleUntil(() -> SettingsHost.message() != null, 30000);
        return SettingsHost.message();
    }

    @Test
    public void a_withNothingStoredNothingIsSent() {
        StandInBackend backend = AppHost.backend();
        SettingsHost.sdk();
        AdditionalMenu menu = Robolectric.buildActivity(AdditionalMenu.class).setup().get();
        // Answering no sends nothing and shows no message, so report returns null after its wait.
        assertNull(report(menu, R.id.btn_popup_no));
        assertEquals(menu.getString(R.string.popup_bug_report_send_empty), report(menu, R.id.btn_popup_yes));
        // After the empty answer, the loading bar is hidden again.
        assertEquals(View.GONE, menu.findViewById(R.id.pb_loading_progress_bar).getVisibility());
        assertEquals(0, backend.appLogs.size());
    }

    @Test
    public void b_theStoredReportsReachTheLogHost() {
        StandInBackend backend = AppHost.backend();
        SettingsHost.sdk();
        // A site's card status changed, as the home screen logs it.
        SupremaAc.getInstance().sendEventWithoutData(2, "site-1001");
        AdditionalMenu menu = Robolectric.buildActivity(AdditionalMenu.class).setup().get();
        assertEquals(menu.getString(R.string.popup_bug_report_send_success), report(menu, R.id.btn_popup_yes));
        assertEquals(1, backend.appLogs.size());
        // The single upload is a JSON array whose first entry is the stored event, carrying its
        // site, its type and the app's version.
        JsonObject sent = backend.appLogs.get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("site-1001", sent.get("siteId").getAsString());
        assertEquals("2", sent.getAsJsonObject("info").get("type").getAsString());
        assertTrue(sent.has("appVersion"));
    }
}
