/*
 * Brings an at=1 invitation to the passcode screen, enters a wrong code five times, and checks the
 * locked state. It then feeds MainActivity the backend's phone-mismatch answer. After each wrong
 * entry the app starts a new Passcode screen from home, so the loop takes the live screen from
 * PasscodeTest.next each time. The helpers must run in the order ask, enter, next.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the passcode's refusals, the lock after the backend's last attempt and the phone number's mismatch. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    @Test
    public void theLastWrongAttemptLocksTheInputAndAPhoneMismatchIsExplainedOnTheHome() {
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=1&inviteToken=INV-ACTIVE-1&siteId=site-1001")).get();
        Passcode passcode = PasscodeTest.ask(home);
        // PasscodeTest shows that one wrong try leaves 4 attempts, so the fifth wrong try is the
        // last one allowed.
        for (int i = 0; i < 5; i++) {
            PasscodeTest.enter(passcode, "111111");
            passcode = PasscodeTest.next(home);
        }
        assertEquals(home.getString(R.string.otp_exceed_count), ((TextView) passcode.findViewById(R.id.sign_pin_middle_error)).getText().toString());
        assertEquals(home.getString(R.string.otp_exceed_button_text), ((TextView) passcode.findViewById(R.id.sign_pin_bottom_button)).getText().toString());
        // An input type of 0 is InputType.TYPE_NULL, so the first box no longer takes typing.
        assertEquals(0, ((EditText) passcode.findViewById(R.id.sign_pin_middle_input_first)).getInputType());
        // Broadcasts are counted before the click. An equal count after it shows that the locked
        // button sends none.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        passcode.findViewById(R.id.sign_pin_bottom_button).performClick();
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        // the backend's answer when the phone is not the invited one
        home.openPasscode(1002, "u1002", "CardHolder phone number not matched.");
        // The Passcode screen started after the mismatch is already finishing. Instead of the
        // screen, the home shows the phone-number failure dialog.
        assertTrue(PasscodeTest.next(home).isFinishing());
        assertNotNull(Wallet.dialog(home.getString(R.string.auth_phone_number_fail)));
    }
}
