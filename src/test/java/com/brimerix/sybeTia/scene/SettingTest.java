/*
 * Exercises Setting's communication panel. JUnit runs the methods in name order, so a_ checks the
 * disabled panel before b_ and c_ issue a card with INV-NOPASS-1. The asserts read the CardStore
 * and SupremaAc singletons after clicking the rows. The app's battery-optimisation exemption is
 * switched through the PowerManager shadow.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import app.card.CardStore;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: BLE / NFC communication settings; the tests run in name order, the first before a card is issued. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingTest {

    private static Setting open() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    @Test
    public void a_withoutACardThePanelAndTheCardRowsAreDisabled() {
        SettingsHost.sdk();
        Setting s = open();
        // Without a card the panel is dimmed to exactly 0.3; the delta of 0 allows no difference.
        assertEquals(0.3f, s.findViewById(R.id.ll_setting).getAlpha(), 0f);
        assertFalse(s.findViewById(R.id.ckb_ble).isEnabled());
        assertFalse(s.findViewById(R.id.ckb_nfc).isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.ll_ble_radio_group).getVisibility());
        // The second-factor, entrance-log and notice rows are disabled without a card, while the
        // help-desk row stays enabled.
        for (int id : new int[]{R.id.fl_two_factor_auth, R.id.fl_two_factor_auth_txt, R.id.fl_enter_log, R.id.fl_notice}) {
            assertFalse(s.findViewById(id).isEnabled());
        }
        assertTrue(s.findViewById(R.id.fl_help_desk).isEnabled());
    }

    @Test
    public void b_alwaysBleHoldsOnlyWhileTheAppIsExemptFromBatteryOptimisation() {
        CardHolder.issue("INV-NOPASS-1");
        Setting s = open();
        assertEquals(1f, s.findViewById(R.id.ll_setting).getAlpha(), 0f);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_ble_radio_group).getVisibility());

        // Without the exemption, "always" sends the system request to ignore battery optimisation
        // for this package, and BLE stays not ready.
        s.findViewById(R.id.cl_ble_always).performClick();
        Intent asked = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + s.getPackageName(), asked.getDataString());
        assertFalse(SupremaAc.getInstance().isBleReady());

        // Once the package is exempt, the same click starts nothing and stores
        // SUPREMA_BACKGROUND_FLAG as true.
        shadowOf(s.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(s.getPackageName(), true);
        s.findViewById(R.id.cl_ble_always).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(CardStore.getInstance().prefs.getBoolean("SUPREMA_BACKGROUND_FLAG", false));

        // Switching to app-only leaves BLE not ready.
        s.findViewById(R.id.cl_ble_only_app).performClick();
        assertFalse(SupremaAc.getInstance().isBleReady());
    }

    @Test
    public void c_refusals() {
        CardHolder.issue("INV-NOPASS-1");
        Setting s = open();
        // No NFC on this phone: BLE is the one way left, so it can't be turned off.
        CheckBox ble = s.findViewById(R.id.ckb_ble);
        // Unchecking is undone at once. The box stays checked, the BLE flag stays set, and a popup
        // explains that one method must stay on.
        ble.setChecked(false);
        assertTrue(ble.isChecked());
        assertTrue(SupremaAc.getInstance().isBleFlagSet());
        assertEquals(s.getString(R.string.setting_need_enable_one_flag), SettingsHost.message());
        SettingsHost.yes();

        // "Always" is refused while a second factor is set.
        shadowOf(s.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(s.getPackageName(), true);
        CardStore.getInstance().setUsage2faPin("135790");
        s.findViewById(R.id.cl_ble_always).performClick();
        assertEquals(s.getString(R.string.popup_message_ble_with_two_auth), SettingsHost.message());
        assertFalse(SupremaAc.getInstance().isBleReady());
    }
}
