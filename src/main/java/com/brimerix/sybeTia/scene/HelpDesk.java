/*
 * Shows a help desk web page in a WebView with JavaScript and DOM storage enabled. The page
 * language is Korean when the device language is Korean and English otherwise, and the activity
 * forwards its pause and resume calls to the WebView.
 */
package com.brimerix.sybeTia.scene;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimerix.sybeTia.R;

import java.util.Locale;

public class HelpDesk extends AcScene {
	public WebView webView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_helpdesk);

		webView = (WebView) findViewById(R.id.help_desk);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		String langCode = Locale.getDefault().getLanguage();
		// Example: "ko" is kept, while "fr" or "de" becomes "en".
		langCode = langCode.equals("ko") ? langCode : "en";

		String helpDeskURL = "https://helpdesk.example/portal/%s/home";
		// The language code fills the %s path segment.
		helpDeskURL = String.format( helpDeskURL, langCode );

		webView.loadUrl(helpDeskURL);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming and pausing the WebView with the activity keeps its page work in step with
		// visibility.
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

}
