/*
 * Starts the SDK through SettingsHost, opens Setting and taps its additional-menu row.
 * AdditionalMenu is built from the Intent that Setting started. Each row in the table is tapped
 * and the class of the next started activity is checked, and the store row must start an
 * ACTION_VIEW of the app's Play Store page.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the additional menu that Setting opens, and the screen each of its rows opens. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalMenuTest {

    @Test
    public void eachRowOpensItsScreen() {
        SettingsHost.sdk();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.fl_additional_menu_txt).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        // Building the menu from the intent Setting actually started carries over whatever extras
        // Setting put on it.
        AdditionalMenu menu = Robolectric.buildActivity(AdditionalMenu.class, intent).setup().get();

        // Each entry pairs a row's view id with the Activity class its tap must start;
        // getNextStartedActivity consumes one intent per tap, so each assertion sees only its own
        // row's start.
        Object[][] rows = {
                {R.id.fl_admin_login_txt, Signin.class}, {R.id.fl_privacy_policy, PrivacyPolicyWeb.class},
                {R.id.fl_location_policy_img, LocationPolicyWeb.class}, {R.id.fl_terms_of_use, TermsOfUseWeb.class},
                {R.id.fl_setting_info, SettingInfo.class}, {R.id.fl_setting_license, LicenseWeb.class},
                {R.id.fl_device_analyze_text, DeviceAnalyze.class}};
        for (Object[] row : rows) {
            menu.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Unlike the rows above, the store row opens a web address instead of a scene of the app.
        menu.findViewById(R.id.fl_playstore_link).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brimerix.sybeTia", store.getDataString());
    }
}
