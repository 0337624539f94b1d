/*
 * Tests the invitation passcode and holds helpers that PasscodeLockTest reuses. ask accepts the
 * phone-permission explanation and grants READ_PHONE_NUMBERS, after which home starts a Passcode
 * screen. enter fills the six boxes and submits. next waits for the activity that a given screen
 * starts, then builds it. Every entry is answered by a new Passcode screen, so each enter is
 * followed by next.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the passcode that an invitation link with at=1 asks for. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /** The next passcode screen that from starts, opened as the system opens it (its permission screens passed). */
    static Passcode next(android.app.Activity from) {
        // A one-element array lets the lambda hand back the Intent it polled, since captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns. An Intent without a component (an
        // implicit one) fails the check, and the loop goes on to the next one.
        assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null, 30000));
        assertEquals(Passcode.class.getName(), next[0].getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is ready for input when returned.
        return Robolectric.buildActivity(Passcode.class, next[0]).setup().get();
    }

    /** The passcode screen, once the app has explained why it asks for the phone number and the user has allowed it. */
    static Passcode ask(MainActivity home) {
        // The yes button of the explanation dialog is what makes home request the permission
        // asserted next.
        Wallet.dialog(home.getString(R.string.setting_permission_phone_detail)).findViewById(R.id.btn_popup_yes).performClick();
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request but never answers it. The test grants the
        // permission on the shadow and then delivers the result itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        home.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        return next(home);
    }

    static void enter(Passcode passcode, String code) {
        // The box ids run left to right, one digit each. For example, "246810" puts 2 in the first
        // box and 0 in the sixth. A code shorter than six characters makes substring throw.
        int[] boxes = {R.id.sign_pin_middle_input_first, R.id.sign_pin_middle_input_second, R.id.sign_pin_middle_input_third,
                R.id.sign_pin_middle_input_forth, R.id.sign_pin_middle_input_fifth, R.id.sign_pin_middle_input_sixth};
        for (int i = 0; i < 6; i++) {
            ((EditText) passcode.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        passcode.findViewById(R.id.sign_pin_bottom_button).performClick();
    }

    @Test
    public void aWrongPasscodeShowsTheAttemptsLeftAndTheRightOneIssuesTheCard() {
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=1&inviteToken=INV-ACTIVE-1&siteId=site-1001")).get();
        Passcode passcode = ask(home);
        enter(passcode, "111111");
        Passcode again = next(home);
        assertEquals(home.getString(R.string.otp_explain_fail), ((TextView) again.findViewById(R.id.sign_pin_middle_error)).getText().toString());
        // One wrong try leaves 4 attempts, so five tries are allowed in all.
        assertEquals("You have 4 attempts left.", ((TextView) again.findViewById(R.id.sign_pin_middle_note)).getText().toString());

        enter(again, "246810");
        Passcode closing = next(home);
        // With the right code, the screen that home starts next is already finishing. Wallet.card
        // then checks that the card was issued.
        assertTrue(closing.isFinishing());
        Wallet.card(home, 2);
    }
}
