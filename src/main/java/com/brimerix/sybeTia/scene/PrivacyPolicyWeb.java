/*
 * Shows the privacy policy in a WebView and picks a Korean, Japanese or English page from the
 * device locale. DOM storage and JavaScript are enabled. The progress bar is hidden when a page
 * starts loading. At each page start the language code is stored in the page's localStorage, and
 * each finished page has its body margin set by script.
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

import java.util.Locale;

public class PrivacyPolicyWeb extends AcScene {

    public WebView webView;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public String logTag = PrivacyPolicyWeb.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Main);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_policy_web);

        this.webView = (WebView) findViewById(R.id.wv_privacy_policy);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress_bar);

        this.backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Stays visible until onPageStarted hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        if(this.webView != null)
        {
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);

            String defaultUrl;
            // This is the default locale's language code. Any code other than ko or ja gets the
            // English page.
            String language = Locale.getDefault().getLanguage();

            if(language.equals("ko"))
                defaultUrl = "https://www.policy-host.example/legal-documents/privacy-policy-ko";
            else if(language.equals("ja"))
                defaultUrl = "https://www.policy-host.example/ja/legal-documents/privacy-policy";
            else
                defaultUrl = "https://www.policy-host.example/legal-documents/privacy-policy-en";

            this.webView.loadUrl(defaultUrl);
            this.webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A javascript: URL runs the script in the current page. void 0 stops its
                    // result from replacing the page content.
                    PrivacyPolicyWeb.this.webView.loadUrl("javascript:document.body.style.margin=\"1%\"; void 0");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    String logMessage = "PrivacyPolicyWeb URL : " + url;
                    PrivacyPolicyWeb.this.progressBar.setVisibility(View.GONE);

                    // Writes the locale's language code into the page's localStorage under the key
                    // lang. The empty callback discards the result.
                    String command = "localStorage.setItem('lang','" + language + "');";
                    PrivacyPolicyWeb.this.webView.evaluateJavascript(command, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same slide-right exit transition as the PIN screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
