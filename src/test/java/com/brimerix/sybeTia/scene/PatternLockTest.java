/*
 * Drives PatternLock in its REGISTER, MODIFY and DELETE modes, chosen by the STATUS_TYPE extra.
 * Patterns are drawn by sending touch events over a 3x3 grid of dots. CardStore.getInstance holds
 * the pattern, PIN and biometric flag that the screen writes. SettingsHost.message and
 * SettingsHost.yes read and dismiss the screen's popups. A stored pattern is its dot indexes as a
 * digit string, so drawing 0,1,2,5,8 is saved as "01258".
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.card.CardStore;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: registering, changing and deleting the pattern, drawn across the pattern view's dots. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    static PatternLock open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternLock.class).putExtra("STATUS_TYPE", status);
        return Robolectric.buildActivity(PatternLock.class, intent).setup().get();
    }

    /** A finger put on the first dot, moved across the others (0..8, row by row) and lifted on the last. */
    static void draw(PatternLock p, int... dots) {
        View v = p.findViewById(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The column is dot % 3 and the row is dot / 3, and the dot centres sit at 1/6, 3/6
            // and 5/6 of the view. For example, dot 5 is column 2 and row 1, giving x = width*5/6
            // and y = height*3/6.
            float x = v.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            float y = v.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            // Every event shares the down time t. Event times rise by 1 ms per dot, so the moves
            // arrive in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // The finger lifts on the last dot, so a single-dot pattern gets DOWN and then UP.
            if (i == dots.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the work queued on the main looper, so that the hint or popup the finished pattern
        // causes is there for the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hint(PatternLock p) {
        return ((TextView) p.findViewById(R.id.txt_pattern_input_detail)).getText().toString();
    }

    @Test
    public void registeringTakesTheSamePatternTwiceAndReplacesThePin() {
        SettingsHost.sdk();
        // A PIN is stored first to show that registering a pattern clears it.
        CardStore.getInstance().setUsage2faPin("135790");
        PatternLock p = open("REGISTER");
        assertEquals(p.getString(R.string.pattern_input), hint(p));
        draw(p, 0, 1, 2, 5, 8);
        assertEquals(p.getString(R.string.pattern_retry), hint(p));
        draw(p, 0, 1, 2, 5, 8);
        assertEquals(p.getString(R.string.pin_pattern_active_on_detial), SettingsHost.message());
        SettingsHost.yes();
        assertTrue(p.isFinishing());
        assertEquals("01258", CardStore.getInstance().getUsage2faPattern());
        // The PIN is cleared to an empty string, so only one of the two second factors stays set.
        assertEquals("", CardStore.getInstance().getUsage2faPin());
    }

    @Test
    public void wrongPatternsAreRefusedAndDeletingClearsTheSecondFactor() {
        SettingsHost.sdk();
        CardStore.getInstance().setUsage2faPattern("");
        PatternLock p = open("REGISTER");
        // Two different patterns in REGISTER mode get the long refusal. The screen then goes back
        // to its first prompt and stores nothing.
        draw(p, 0, 4, 8);
        draw(p, 2, 4, 6);
        assertEquals(p.getString(R.string.popup_incorrect_pattern_long), SettingsHost.message());
        SettingsHost.yes();
        assertEquals(p.getString(R.string.pattern_input), hint(p));
        assertEquals("", CardStore.getInstance().getUsage2faPattern());

        // Changing: the current pattern first, then the new one twice.
        CardStore.getInstance().setUsage2faPattern("048");
        p = open("MODIFY");
        // Dots 6,7,8 don't match the stored "048", so the short refusal pops up and the screen
        // keeps asking for the current pattern.
        draw(p, 6, 7, 8);
        assertEquals(p.getString(R.string.popup_incorrect_pattern_short), SettingsHost.message());
        SettingsHost.yes();
        draw(p, 0, 4, 8);
        assertEquals(p.getString(R.string.pattern_modified_input), hint(p));
        draw(p, 3, 4, 5);
        draw(p, 3, 4, 5);
        assertEquals(p.getString(R.string.complete_popup_pattern_message), SettingsHost.message());
        SettingsHost.yes();
        // A completed change sets result code 200 for the screen that opened PatternLock.
        assertEquals(200, shadowOf(p).getResultCode());
        assertEquals("345", CardStore.getInstance().getUsage2faPattern());

        // Deleting asks for the current pattern, then clears it and the biometric choice.
        CardStore.getInstance().setUsage2faBiometric(true);
        p = open("DELETE");
        draw(p, 3, 4, 5);
        assertEquals(p.getString(R.string.disable_two_factor_auth_detail), SettingsHost.message());
        SettingsHost.yes();
        assertTrue(p.isFinishing());
        assertEquals("", CardStore.getInstance().getUsage2faPattern());
        assertFalse(CardStore.getInstance().isUsage2faBiometric());
    }
}
