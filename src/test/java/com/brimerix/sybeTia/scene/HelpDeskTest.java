/*
 * Checks that Setting's help desk row starts HelpDesk, and that HelpDesk loads a Korean page for
 * the Korean locale and an English one for any other locale. The page is read as the URL its
 * WebView last loaded.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** J12: the help desk that Setting opens, in Korean or else in English. */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    private static String opened(Intent intent, Locale locale) {
        // The default locale is set before the activity is built, since the page is picked during
        // setup; it stays changed for the rest of the run.
        Locale.setDefault(locale);
        HelpDesk h = Robolectric.buildActivity(HelpDesk.class, intent).setup().get();
        return shadowOf((WebView) h.findViewById(R.id.help_desk)).getLastLoadedUrl();
    }

    @Test
    public void settingOpensTheHelpDeskInTheDeviceLanguage() {
        SettingsHost.sdk();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.fl_help_desk).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(HelpDesk.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://helpdesk.example/portal/ko/home", opened(intent, Locale.KOREA));
        // Japanese has no page of its own, so it falls back to the English page.
        assertEquals("https://helpdesk.example/portal/en/home", opened(intent, Locale.JAPAN));
    }
}
