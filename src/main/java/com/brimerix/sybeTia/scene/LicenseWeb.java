/*
 * Shows a license page in a full-screen WebView with a back button and a loading indicator.
 * onCreate wires the views, enables DOM storage, JavaScript and zoom, loads a fixed page and
 * attaches a client that writes the device language into the page's localStorage as each page
 * starts and adds a body margin once it finishes. finish plays a slide-out animation as the scene
 * closes.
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

public class LicenseWeb extends AcScene {

    public String logTag = LicenseWeb.class.getSimpleName();

    public WebView webView;
    public ImageButton backBtn;
    public ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Main);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_web);

        webView = findViewById(R.id.wv_license);
        backBtn = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.pb_loading_progress_bar);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The indicator is hidden in onPageStarted, so it stays up only until the first page
        // begins loading, not until it has finished.
        progressBar.setVisibility(View.VISIBLE);

        if(webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);

            // Read once here and captured by the client below, so every page started in this view
            // gets the same code, such as "en".
            final String language = Locale.getDefault().getLanguage();
            webView.loadUrl("https://portal.example/licenses");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The trailing void 0 makes the javascript: URL evaluate to undefined, so the
                    // WebView keeps the loaded page instead of replacing it with the script's
                    // result.
                    webView.loadUrl("javascript:document.body.style.margin=\"1%\"; void 0");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    LogUtil.c("license web URL : ", url);

                    progressBar.setVisibility(View.GONE);

                    // The code is spliced in as a quoted literal; for "ko" the script is
                    // localStorage.setItem('lang','ko');
                    String setLocalLang = "localStorage.setItem('lang','"+language+"');";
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
        // Zero gives the scene underneath no enter animation while this one slides out to the
        // right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
