/*
 * Checks the lock that Setting asks for when it is returned to after a stop. With a PIN stored it
 * starts PinCodeLock for a result; with a pattern it starts PatternLock; with neither it starts
 * nothing. returnToSetting runs a full stop-and-restart cycle on a new Setting and returns the
 * next activity started for a result, or null. The lock scenes are then built from that Intent. A
 * correct entry finishes with result 200, a wrong one shows a short message and keeps the scene
 * open, and back finishes it. CardStore is shared, so each test sets the 2FA values it relies on.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.card.CardStore;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** J18: the lock screen a scene opens when the app comes back to it, and what it lets through. */
@RunWith(RobolectricTestRunner.class)
public class LockCheckTest {

    /** Setting left and returned to; the lock screen it asks for, if any. */
    private static ShadowActivity.IntentForResult returnToSetting() {
        ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
        // This chain plays out leaving the screen and coming back to it; a plain setup, as at 644,
        // asks for no lock.
        c.pause().stop().restart().start().resume();
        return shadowOf(c.get()).getNextStartedActivityForResult();
    }

    @Test
    public void returningToAScreenAsksForThePin() {
        SettingsHost.sdk();
        // A six-digit PIN is stored and biometrics are turned off, so the PIN lock is the one
        // chosen.
        CardStore.getInstance().setUsage2faPin("864200");
        CardStore.getInstance().setUsage2faBiometric(false);
        ShadowActivity.IntentForResult lock = returnToSetting();
        assertEquals(PinCodeLock.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals("STATUS_LOCK_CHECK", lock.intent.getStringExtra("STATUS_TYPE"));
        // Setting asks with request code 100, and a lock that passes answers with 200.
        assertEquals(100, lock.requestCode);

        PinCodeLock p = Robolectric.buildActivity(PinCodeLock.class, lock.intent).setup().get();
        // The lock check hides its back button.
        assertEquals(View.GONE, p.findViewById(R.id.btn_back).getVisibility());
        ((EditText) p.findViewById(R.id.pin_code_edit)).setText("864209");
        // The message is checked with no looper time passing after a full-length wrong PIN is
        // entered.
        assertEquals(p.getString(R.string.popup_incorrect_pin_short), SettingsHost.message());
        SettingsHost.yes();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Even 800 ms after the message is dismissed, the scene is still open, so a wrong PIN does
        // not finish it.
        assertFalse(p.isFinishing());
        ((EditText) p.findViewById(R.id.pin_code_edit)).setText("864200");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the right PIN, 600 ms of looper time is enough for the scene to finish.
        assertTrue(p.isFinishing());
        assertEquals(200, shadowOf(p).getResultCode());
    }

    @Test
    public void aPatternLocksInsteadAndBackLeavesTheApp() {
        SettingsHost.sdk();
        CardStore.getInstance().setUsage2faPin("");
        CardStore.getInstance().setUsage2faBiometric(false);
        // Without a PIN or pattern nothing locks; going on to another screen doesn't lock either.
        assertNull(returnToSetting());
        CardStore.getInstance().setUsage2faPattern("2467");
        // AdditionalMenu is only paused and a new Setting is simply set up; neither makes a
        // return, so no lock is asked for.
        Robolectric.buildActivity(AdditionalMenu.class).setup().pause();
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        ShadowActivity.IntentForResult lock = returnToSetting();
        assertEquals(PatternLock.class.getName(), lock.intent.getComponent().getClassName());
        PatternLock p = Robolectric.buildActivity(PatternLock.class, lock.intent).setup().get();
        // Nodes 2, 4, 6 and 7 match the stored pattern "2467", so the lock answers 200.
        PatternLockTest.draw(p, 2, 4, 6, 7);
        assertEquals(200, shadowOf(p).getResultCode());

        p = Robolectric.buildActivity(PatternLock.class, lock.intent).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.btn_back).getVisibility());
        // Drawing 2, 4 and 6, a prefix of the stored pattern, counts as a wrong pattern.
        PatternLockTest.draw(p, 2, 4, 6);
        assertEquals(p.getString(R.string.popup_incorrect_pattern_short), SettingsHost.message());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }
}
