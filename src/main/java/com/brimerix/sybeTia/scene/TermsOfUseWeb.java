/*
 * Shows the terms page in a WebView with DOM storage, JavaScript and built-in zoom enabled. When a
 * page starts loading, the progress bar is hidden and the device language code is written into the
 * page's localStorage under the key lang. When the page finishes, a script sets the body margin to
 * 1%. The back button goes through onBackPressed, and finish slides the screen out to the right.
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

public class TermsOfUseWeb extends AcScene {

    /*
    UI Elements
     */
    public ImageButton backButton;
    public WebView webView;

    public ProgressBar loadingProgressBar;

    public String tag = TermsOfUseWeb.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Main);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use_web);

        webView = findViewById(R.id.wv_terms_of_use);
        backButton = findViewById(R.id.btn_back);
        loadingProgressBar = findViewById(R.id.pb_loading_progress_bar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The bar is hidden in onPageStarted, not onPageFinished, so it disappears as soon as the
        // first page begins loading.
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            Locale l = Locale.getDefault();
            // Read once and held as final so the client callbacks can use it; a device set to
            // English gives "en", so the script becomes localStorage.setItem('lang','en');.
            final String language = l.getLanguage();
            webView.loadUrl("https://portal.example/terms-and-conditions");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url );
                    // The trailing void 0 makes the javascript: URL yield undefined, so the
                    // WebView keeps the current page instead of replacing it with the script's
                    // result.
                    webView.loadUrl("javascript:document.body.style.margin=\"1%\"; void 0");
                }
                @Override
                public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon );
                    String urlMessage = "TermsOfUseWeb URL : " + url;
                    loadingProgressBar.setVisibility(View.GONE);
                    // pass the device language to the page
                    String langVal = "localStorage.setItem('lang','"+language+"');";
                    // The result of setItem is not needed, so the callback is left empty.
                    webView.evaluateJavascript(langVal, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });

                }
            });

        }
    }

    /**
     * On leaving, the incoming screen gets no animation and this one slides out to the right.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


}
