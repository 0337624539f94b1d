/*
 * Opens the entrance log as the INV-NOPASS-1 holder through SearchEnterLogTest.open, then builds
 * Notices directly for the same holder. The search button should be disabled with its refusal
 * popup, and Notices should show its own refusal.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J19/J20: a card holder whose user record is public may neither search the entrance log nor read notices.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicUserRefusalTest {

    @Test
    public void publicUsersGetNoLogSearchAndNoNotices() {
        SearchEnterLog logs = SearchEnterLogTest.open("INV-NOPASS-1");
        assertFalse(logs.searchButton.isEnabled());
        assertEquals(logs.getString(R.string.popup_message_no_search_log), SettingsHost.message());

        // The card issued by the open helper is still in place, so Notices runs for the same
        // public user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notices.class);
        Notices notices = Robolectric.buildActivity(Notices.class, intent).setup().get();
        // The refusal popup is posted to the looper, so the looper is idled before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notices.getString(R.string.popup_message_no_check_notice), SettingsHost.message());
    }
}
