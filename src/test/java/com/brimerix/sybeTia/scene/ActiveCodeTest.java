/*
 * Drives the ActiveCode scene: submit types an account and an activation code, presses the button,
 * and takes the button's text as the result once it leaves the waiting text. Tests run in name
 * order. The first redeems an invitation and follows it to the home's passcode prompt. The second
 * checks local input validation, how many wrong codes lead to the exceeded text, and the expired
 * answer once the invitation has been redeemed elsewhere.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J6: a card downloaded with the account and the activation code of its invitation. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActiveCodeTest {
    /**
     * Shared with submit; each test assigns it before its first submit call.
     */
    ActiveCode scene;

    /** Types account and code, presses the button and returns its text once the backend answered. */
    String submit(String account, String code) {
        ((EditText) scene.findViewById(R.id.active_code_account)).setText(account);
        ((EditText) scene.findViewById(R.id.active_code_active_code)).setText(code);
        // If the input is rejected locally, the text never leaves the waiting text; idleUntil then
        // gives up after 30 seconds and submit returns that same text.
        Button button = scene.findViewById(R.id.active_code_bottom_button);
        button.performClick();
        String waiting = scene.getString(R.string.active_code_button_text);
        AppHost.idleUntil(() -> !waiting.equals(button.getText().toString()), 30000);
        return button.getText().toString();
    }

    @Test
    public void accountAndCodeBringTheInvitationToTheHomeWhichAsksForItsPasscode() {
        MainActivity home = Wallet.firstRun(Wallet.launcher()).get();
        scene = Robolectric.buildActivity(ActiveCode.class).setup().get();
        assertEquals(scene.getString(R.string.active_code_button_success_text), submit("jiwoo.han@sybetia.example", "135790"));
        Intent[] next = new Intent[1];
        // Waits up to 30 seconds for the scene to start its next activity, which must be the home.
        AppHost.idleUntil(() -> (next[0] = shadowOf(scene).getNextStartedActivity()) != null, 30000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // the invitation's link as the home builds it from the broadcast: at=1, so the passcode comes next
        assertTrue(MainActivity.deepLinkUri.toString().endsWith("/link/card/auth?inviteToken=INV-ACTIVE-1&at=1"));
        PasscodeTest.ask(home);
    }

    @Test
    public void malformedInputIsNotSentAndTheBackendsRefusalsAreShown() throws Exception {
        // Only the backend is set up here, with no first-run flow, since this test uses just the
        // scene and the backend's answers.
        AppHost.backend();
        scene = Robolectric.buildActivity(ActiveCode.class).setup().get();
        // six digits are no phone number, five no activation code: the button stays idle
        assertEquals(scene.getString(R.string.active_code_button_text), submit("010123", "135790"));
        assertEquals(scene.getString(R.string.active_code_button_text), submit("01012345678", "13579"));
        // Neither malformed pair was sent, so the scene's status is still 0.
        assertEquals(0, scene.status);

        // The loop runs for i = 1 to 4, giving four wrong codes, each answered with the incorrect
        // text; the fifth, on the next line, gives the exceeded text.
        for (int i = 1; i < 5; i++) {
            assertEquals(scene.getString(R.string.active_code_button_incorrect_text), submit("01012345678", "000000"));
        }
        assertEquals(scene.getString(R.string.active_code_button_exceed_text), submit("01012345678", "000000"));

        // the invitation redeemed on another phone: only the expired one is left for this account
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybetia.server") + "/holder/card/auth").openConnection();
        // A JSON POST to /holder/card/auth with the invitation's token and a passcode redeems it
        // directly on the backend, as another phone would.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"inviteToken\":\"INV-ACTIVE-1\",\"passCode\":\"246810\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        // The same account and code that succeed in the first test now get the expired text, and
        // no activity is started.
        assertEquals(scene.getString(R.string.active_code_button_expire_text), submit("jiwoo.han@sybetia.example", "135790"));
        assertNull(shadowOf(scene).getNextStartedActivity());
    }
}
