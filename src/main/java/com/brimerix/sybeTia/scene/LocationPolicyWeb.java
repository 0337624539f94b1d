/*
 * Shows the location-based service policy in a full-screen WebView, choosing the page by the
 * device language. onCreate wires the back button and loading indicator, enables DOM storage,
 * JavaScript and zoom, loads the chosen page and attaches a client that stores the language in
 * localStorage as each page starts and sets a 1% body margin when it finishes. finish slides the
 * scene out to the right.
 */
package com.brimerix.sybeTia.scene;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;

import app.util.LogUtil;

import java.util.Locale;

public class LocationPolicyWeb extends AcScene {

    public String logTag = LocationPolicyWeb.class.getSimpleName();

    public WebView webView;
    public ImageButton backBtn;
    public ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Main);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_policy_web);

        webView = findViewById(R.id.wv_location_policy);
        backBtn = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.pb_loading_progress_bar);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Shown before the load begins; onPageStarted hides it as soon as a page starts, not when
        // it completes.
        progressBar.setVisibility(View.VISIBLE);

        if(webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            // Needed for both scripts the client runs: the margin change and the localStorage
            // write.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);

            // Must be final because the anonymous WebViewClient below captures it; it is read
            // once, so a language change while the scene is open is not picked up.
            final String language = Locale.getDefault().getLanguage();
            // Only "ko" and "ja" have their own pages; any other code, such as "fr" or "de", falls
            // through to the English page.
            if (language.equals("ko")) {
                webView.loadUrl("https://www.airfob.com/legal-documents/lb-service-policy-ko");
            } else if (language.equals("ja")) {
                webView.loadUrl("https://www.airfob.com/ja/legal-documents/location-based-services");
            } else {
                webView.loadUrl("https://www.airfob.com/legal-documents/lb-service-policy-en");
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Ending in void 0 keeps the javascript: URL from producing a value that would
                    // replace the displayed page.
                    webView.loadUrl("javascript:document.body.style.margin=\"1%\"; void 0");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    LogUtil.c("LocationServicesWeb URL : ", url);

                    progressBar.setVisibility(View.GONE);

                    // For "ja" this builds localStorage.setItem('lang','ja'); and runs it on every
                    // page start, including redirects.
                    String setLocalLang = "localStorage.setItem('lang','"+language+"');";
                    // The returned value is not needed, so the callback does nothing.
                    webView.evaluateJavascript(setLocalLang, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
