/*
 * Displays a bundled HTML asset in a WebView: right.html when the "isRight" extra is true,
 * otherwise duty.html, each with a matching title. The back key first walks back through pages
 * opened inside the WebView and leaves the activity only when there is no history left.
 */
package com.landarel.dan_tax.rights;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landarel.dan_tax.R;

public class RightsTextActivity extends Activity{
	private WebView mWebView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("权益保护");
		setContentView(R.layout.webview_layout);
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Defaults to false, so a launch without the extra, as from RightsTabActivity, shows the
		// duties page.
		boolean isRight = getIntent().getBooleanExtra("isRight", false);
		String catalogue_str = "file:///android_asset/right.html";
		if (!isRight) {
			catalogue_str = "file:///android_asset/duty.html";
			setTitle("权益保护-您的义务");
		} else {
			setTitle("权益保护-您的权利");
		}
		mWebView.loadUrl(catalogue_str);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
