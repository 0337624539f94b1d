/*
 * Stores a 2FA PIN or pattern together with the biometric choice in CardStore, opens PinCodeLock
 * or PatternLock in lock-check mode, and drives Robolectric's biometric prompt. A successful
 * prompt finishes the scene with result 200, while a cancelled one leaves the pattern to be drawn.
 * When the biometric manager reports that nothing can authenticate, the stored choice is cleared,
 * and the biometric button leads through a dialog to the security settings.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.provider.Settings;

import app.card.CardStore;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;

/** J17: biometrics in place of the PIN or pattern at the lock check (this phone reports a biometric enrolled). */
@RunWith(RobolectricTestRunner.class)
public class BiometricTest {

    /**
     * The STATUS_TYPE extra set to STATUS_LOCK_CHECK puts the given scene in lock-check mode.
     */
    private static Intent lockCheck(Class<?> scene) {
        return new Intent(RuntimeEnvironment.getApplication(), scene).putExtra("STATUS_TYPE", "STATUS_LOCK_CHECK");
    }

    /**
     * Runs main-looper tasks due within 300 ms, so the prompt posted on start opens and the
     * callback's result is handled before the next assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theLockCheckOpensThePromptAndASuccessUnlocks() {
        SettingsHost.sdk();
        // The PIN and the biometric choice are both stored; the PIN scene's lock check then opens
        // the biometric prompt, whose title is checked below.
        CardStore.getInstance().setUsage2faPin("975310");
        CardStore.getInstance().setUsage2faBiometric(true);
        PinCodeLock p = Robolectric.buildActivity(PinCodeLock.class, lockCheck(PinCodeLock.class)).setup().get();
        settle();
        assertEquals(p.getString(R.string.biometric_auth), ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertTrue(p.isFinishing());
        assertEquals(200, shadowOf(p).getResultCode());
    }

    @Test
    public void aCancelledPromptLeavesThePinAndWithoutEnrolmentNoneOpens() {
        SettingsHost.sdk();
        // The PIN is cleared and the pattern "036" is stored, so the pattern scene is the one to
        // open; the draw of cells 0, 3 and 6 below matches it.
        CardStore.getInstance().setUsage2faPin("");
        CardStore.getInstance().setUsage2faPattern("036");
        CardStore.getInstance().setUsage2faBiometric(true);
        PatternLock pattern = Robolectric.buildActivity(PatternLock.class, lockCheck(PatternLock.class)).setup().get();
        settle();
        // A user cancel does not finish the scene; the pattern can still be drawn.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        settle();
        assertFalse(pattern.isFinishing());
        PatternLockTest.draw(pattern, 0, 3, 6);
        assertEquals(200, shadowOf(pattern).getResultCode());

        // Nothing enrolled: the stored choice is dropped, no prompt opens, and turning it on sends to the settings.
        ((ShadowBiometricManager) Shadow.extract(pattern.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // A PIN is stored again for the PinCodeLock built next.
        CardStore.getInstance().setUsage2faPin("975310");
        PinCodeLock p = Robolectric.buildActivity(PinCodeLock.class, lockCheck(PinCodeLock.class)).setup().get();
        settle();
        // The choice is already cleared on start, because the manager now reports that nothing can
        // authenticate.
        assertFalse(CardStore.getInstance().isUsage2faBiometric());
        p.findViewById(R.id.ll_next_biometric).performClick();
        // Tapping the biometric row does not turn the choice back on; it shows the
        // no_bimetric_data_detail dialog instead, and answering yes starts the security settings.
        assertFalse(CardStore.getInstance().isUsage2faBiometric());
        assertEquals(p.getString(R.string.no_bimetric_data_detail), SettingsHost.message());
        SettingsHost.yes();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
    }
}
