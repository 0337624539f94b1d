/*
 * Covers PinCodeLock's REGISTER, MODIFY and DELETE modes for a six-digit PIN. The mode comes from
 * the STATUS_TYPE extra. A PIN is entered by setting the whole text of one field. After each
 * entry, virtual time on the main looper is advanced, because the screen clears the field and
 * changes its hint on a delay. Registering a PIN clears any stored pattern, and deleting clears
 * the PIN and the biometric choice.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.card.CardStore;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J15: registering, changing and deleting the PIN, as TwoFactorAuthentications opens the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeLockTest {

    private static PinCodeLock open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinCodeLock.class).putExtra("STATUS_TYPE", status);
        return Robolectric.buildActivity(PinCodeLock.class, intent).setup().get();
    }

    /** Types the six digits and lets the screen's delayed clearing and hints run. */
    private static void type(PinCodeLock p, String pin) {
        ((EditText) p.findViewById(R.id.pin_code_edit)).setText(pin);
        // idleFor advances the paused main-looper clock by 600 ms and runs the delayed tasks due
        // by then, so the asserts see the screen after its delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String hint(PinCodeLock p) {
        return ((TextView) p.findViewById(R.id.pin_input_txt)).getText().toString();
    }

    @Test
    public void registeringTakesTheSamePinTwiceAndReplacesThePattern() {
        SettingsHost.sdk();
        // A pattern is stored first to show that registering a PIN replaces it.
        CardStore.getInstance().setUsage2faPattern("0148");
        PinCodeLock p = open("REGISTER");
        assertEquals(p.getString(R.string.input_registered_pin), hint(p));
        type(p, "135790");
        assertEquals(p.getString(R.string.retry_registered_pin), hint(p));
        type(p, "135790");
        assertEquals(p.getString(R.string.pin_pattern_active_on_detial), SettingsHost.message());
        SettingsHost.yes();
        // isFinishing is checked only after a further 600 ms, because the finish that follows yes
        // may be posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(p.isFinishing());
        assertEquals(200, shadowOf(p).getResultCode());
        assertEquals("135790", CardStore.getInstance().getUsage2faPin());
        assertEquals("", CardStore.getInstance().getUsage2faPattern());
    }

    @Test
    public void wrongEntriesAreRefusedAndDeletingClearsThePin() {
        SettingsHost.sdk();
        CardStore.getInstance().setUsage2faPin("");
        PinCodeLock p = open("REGISTER");
        type(p, "135790");
        type(p, "135791");
        assertEquals(p.getString(R.string.popup_incorrect_pin_long), SettingsHost.message());
        SettingsHost.yes();
        // Here 1000 ms pass after yes before the hint is back at the first prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(p.getString(R.string.input_registered_pin), hint(p));
        assertEquals("", CardStore.getInstance().getUsage2faPin());

        // Changing: the current PIN first, then the new one twice.
        CardStore.getInstance().setUsage2faPin("246802");
        p = open("MODIFY");
        // "111111" doesn't match the stored "246802", so the short refusal pops up before the
        // current PIN is asked for again.
        type(p, "111111");
        assertEquals(p.getString(R.string.popup_incorrect_pin_short), SettingsHost.message());
        SettingsHost.yes();
        type(p, "246802");
        assertEquals(p.getString(R.string.input_modified_pin), hint(p));
        // Two different new PINs bring up the modified-PIN refusal. The stored PIN stays "246802".
        type(p, "975310");
        type(p, "975311");
        assertEquals(p.getString(R.string.popup_incorrect_modified_pin), SettingsHost.message());
        assertEquals("246802", CardStore.getInstance().getUsage2faPin());

        // Deleting asks for the current PIN, then clears it and the biometric choice.
        CardStore.getInstance().setUsage2faBiometric(true);
        p = open("DELETE");
        // Deleting takes effect only after the current PIN has been typed.
        type(p, "246802");
        assertEquals(p.getString(R.string.disable_two_factor_auth_detail), SettingsHost.message());
        SettingsHost.yes();
        assertTrue(p.isFinishing());
        assertEquals("", CardStore.getInstance().getUsage2faPin());
        assertFalse(CardStore.getInstance().isUsage2faBiometric());
    }
}
