/*
 * Exercises the second-factor settings screen in name order. a_ reaches it from Setting through a
 * confirmation dialog, then checks which radio button and menu rows each choice shows and which
 * lock scene, in which STATUS_TYPE, it opens. b_ stores a PIN or pattern in CardStore first and
 * checks the MODIFY and DELETE routes, the dialogs of "no usage" and the biometric switch on a
 * phone with nothing enrolled. next pops the next started intent from Robolectric's shadow, and
 * open builds the screen from an intent.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.card.CardStore;

import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

/** J14: choosing no second factor, a PIN or a pattern, and the biometric switch beside them (in name order). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwoFactorAuthenticationsTest {

    /**
     * Each call takes one intent off the started-activity queue, so the assertions read them in
     * the order the clicks started them.
     */
    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static TwoFactorAuthentications open(Intent intent) {
        return Robolectric.buildActivity(TwoFactorAuthentications.class, intent).setup().get();
    }

    @Test
    public void a_fromSettingChoosingPinOrPatternOpensItsRegistration() {
        CardHolder.issue("INV-NOPASS-1");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.fl_two_factor_auth).performClick();
        // The two-factor row first shows a dialog; only its yes button starts the intent to
        // TwoFactorAuthentications.
        assertEquals(setting.getString(R.string.popup_two_factor_auth_ble_txt), SettingsHost.message());
        SettingsHost.yes();
        Intent intent = next(setting);
        assertEquals(TwoFactorAuthentications.class.getName(), intent.getComponent().getClassName());

        TwoFactorAuthentications t = open(intent);
        // With no secret stored, the screen opens on rb_no_usage and keeps the PIN register row
        // hidden.
        assertTrue(((RadioButton) t.findViewById(R.id.rb_no_usage)).isChecked());
        assertEquals(View.GONE, t.findViewById(R.id.menu_pin_register_chagne).getVisibility());

        t.findViewById(R.id.menu_pin).performClick();
        assertTrue(((RadioButton) t.findViewById(R.id.rb_pin)).isChecked());
        // Choosing PIN with none stored labels the row pin_registration and opens PinCodeLock in
        // REGISTER mode.
        assertEquals(t.getString(R.string.pin_registration), ((TextView) t.findViewById(R.id.txt_pin_reg)).getText().toString());
        t.findViewById(R.id.menu_pin_register_chagne).performClick();
        Intent pin = next(t);
        assertEquals(PinCodeLock.class.getName(), pin.getComponent().getClassName());
        assertEquals("REGISTER", pin.getStringExtra("STATUS_TYPE"));

        t.findViewById(R.id.rb_pattern).performClick();
        // Switching to pattern hides the PIN row again; the pattern row then opens PatternLock,
        // also in REGISTER mode.
        assertEquals(View.GONE, t.findViewById(R.id.menu_pin_register_chagne).getVisibility());
        t.findViewById(R.id.menu_pattern_register_change).performClick();
        Intent pattern = next(t);
        assertEquals(PatternLock.class.getName(), pattern.getComponent().getClassName());
        assertEquals("REGISTER", pattern.getStringExtra("STATUS_TYPE"));
    }

    @Test
    public void b_aStoredSecretIsModifiedOrDeletedAndBiometricsNeedEnrolment() {
        // sdk initialises the SDK for this test's application before CardStore is used, so b_ does
        // not rely on any setup from a_.
        SettingsHost.sdk();
        CardStore.getInstance().setUsage2faPin("246802");
        TwoFactorAuthentications t = open(new Intent());
        // A stored PIN selects rb_pin on open, shows the biometric row, and makes the PIN row open
        // its screen in MODIFY mode.
        assertTrue(((RadioButton) t.findViewById(R.id.rb_pin)).isChecked());
        assertEquals(View.VISIBLE, t.findViewById(R.id.menu_biometric_auth).getVisibility());
        t.findViewById(R.id.menu_pin_register_chagne).performClick();
        assertEquals("MODIFY", next(t).getStringExtra("STATUS_TYPE"));

        // "No usage" with a PIN stored asks first; OK opens the PIN screen to delete it.
        t.findViewById(R.id.menu_no_usage).performClick();
        assertEquals(t.getString(R.string.ask_to_delete_pin_detail), SettingsHost.message());
        SettingsHost.yes();
        assertEquals("DELETE", next(t).getStringExtra("STATUS_TYPE"));

        // No biometric enrolled on this phone: switching it on is undone and the security settings are offered.
        ((ShadowBiometricManager) Shadow.extract(t.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Switch biometric = t.findViewById(R.id.sw_biometric);
        biometric.setChecked(true);
        // The switch must be turned back off at once and the stored biometric flag stay false; the
        // yes button of the dialog then shown opens the system security settings.
        assertFalse(biometric.isChecked());
        assertFalse(CardStore.getInstance().isUsage2faBiometric());
        SettingsHost.yes();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, next(t).getAction());

        // With a pattern stored instead, cancelling "no usage" keeps the pattern chosen.
        CardStore.getInstance().clearUsage2faPin();
        // The PIN is cleared before the pattern is stored and the screen reopened, so the pattern
        // is the only secret left to select.
        CardStore.getInstance().setUsage2faPattern("0124");
        t = open(new Intent());
        assertTrue(((RadioButton) t.findViewById(R.id.rb_pattern)).isChecked());
        t.findViewById(R.id.rb_no_usage).performClick();
        assertEquals(t.getString(R.string.ask_to_delete_pattern_detail), SettingsHost.message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_no).performClick();
        // Pressing no must leave rb_pattern checked and its change row visible, so the pattern was
        // neither deleted nor deselected.
        assertTrue(((RadioButton) t.findViewById(R.id.rb_pattern)).isChecked());
        assertEquals(View.VISIBLE, t.findViewById(R.id.menu_pattern_register_change).getVisibility());
    }
}
