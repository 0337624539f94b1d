/*
 * Checks the legal-document scenes, each of which shows one web page. A test sets the default
 * locale, builds the scene and reads the URL its WebView last loaded. The privacy and location
 * pages pick a URL for each language, while the terms and licence pages use one URL each and pass
 * the language in afterwards. loaded drives the WebView client by hand through page start and
 * finish, which is the point at which a scene runs its script and hides its progress bar.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** J8: the legal documents, each loading the page for the device's language. */
@RunWith(RobolectricTestRunner.class)
public class LegalDocumentsTest {

    private static WebView page(Class<? extends Activity> scene, int webView, Locale locale) {
        Locale.setDefault(locale);
        // The Intent names the scene with the application context, and the locale is set
        // beforehand because the URL is chosen during setup.
        Activity a = Robolectric.buildActivity(scene, new Intent(RuntimeEnvironment.getApplication(), scene)).setup().get();
        return a.findViewById(webView);
    }

    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The page starts and finishes loading, as the WebView tells its client. */
    private static String loaded(WebView w) {
        // The shadow WebView does not fetch pages, so onPageStarted and then onPageFinished are
        // called here with the last loaded URL, and the last script evaluated is returned.
        WebViewClient client = shadowOf(w).getWebViewClient();
        client.onPageStarted(w, url(w), null);
        client.onPageFinished(w, url(w));
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    @Test
    public void thePrivacyPolicyOpensInTheDeviceLanguage() {
        SettingsHost.sdk();
        AdditionalMenu menu = Robolectric.buildActivity(AdditionalMenu.class).setup().get();
        menu.findViewById(R.id.fl_privacy_policy_txt).performClick();
        // The locale is set after the click but before the privacy scene is built, which is when
        // the language is read.
        Locale.setDefault(Locale.KOREA);
        PrivacyPolicyWeb p = Robolectric.buildActivity(PrivacyPolicyWeb.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        WebView web = p.findViewById(R.id.wv_privacy_policy);
        assertEquals("https://www.policy-host.example/legal-documents/privacy-policy-ko", url(web));
        // The progress bar stays visible until the page reports it has finished.
        assertEquals(View.VISIBLE, p.findViewById(R.id.pb_loading_progress_bar).getVisibility());

        assertEquals("localStorage.setItem('lang','ko');", loaded(web));
        assertEquals(View.GONE, p.findViewById(R.id.pb_loading_progress_bar).getVisibility());
        // After finishing, the last loaded URL is the script that adjusts the body margin, so
        // url(web) no longer returns the page address.
        assertTrue(url(web).startsWith("javascript:document.body.style.margin"));
    }

    @Test
    public void eachDocumentPicksItsPageByLanguage() {
        SettingsHost.sdk();
        // Japanese puts the language in a path prefix, while other locales use a suffix, with
        // France falling back to the English page.
        assertEquals("https://www.policy-host.example/ja/legal-documents/privacy-policy",
                url(page(PrivacyPolicyWeb.class, R.id.wv_privacy_policy, Locale.JAPAN)));
        assertEquals("https://www.policy-host.example/legal-documents/privacy-policy-en",
                url(page(PrivacyPolicyWeb.class, R.id.wv_privacy_policy, Locale.FRANCE)));
        assertTrue(url(page(LocationPolicyWeb.class, R.id.wv_location_policy, Locale.KOREA)).endsWith("/legal-documents/lb-service-policy-ko"));
        assertTrue(url(page(LocationPolicyWeb.class, R.id.wv_location_policy, Locale.JAPAN)).endsWith("/ja/legal-documents/location-based-services"));
        assertTrue(url(page(LocationPolicyWeb.class, R.id.wv_location_policy, Locale.US)).endsWith("/legal-documents/lb-service-policy-en"));
        // The terms and the licences have one page each; the language reaches it only through localStorage.
        assertEquals("https://portal.example/terms-and-conditions", url(page(TermsOfUseWeb.class, R.id.wv_terms_of_use, Locale.KOREA)));
        WebView license = page(LicenseWeb.class, R.id.wv_license, Locale.JAPAN);
        assertEquals("https://portal.example/licenses", url(license));
        // The licence page receives the language only through this localStorage script, in this
        // case ja.
        assertEquals("localStorage.setItem('lang','ja');", loaded(license));
    }
}
