/*
 * Shows content in a WebView with JavaScript and zoom controls enabled. A non-empty "webUrl" extra
 * is loaded as a page; otherwise the "html" extra is rendered as markup. The client claims every
 * link navigation, so tapping links inside the page leads nowhere.
 */
package com.landarel.dan_tax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landarel.dan_tax.util.Util;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity{
private WebView mWebView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("详细内容");
		setContentView(R.layout.webview_layout);
		mWebView =(WebView)findViewById(R.id.webview);
		WebSettings webSettings=mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
        mWebView.setWebViewClient(new MyWebViewClient());  
        mWebView.getSettings().setBuiltInZoomControls(true);//可显示放大缩小按钮
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单一栏。自适应内容尺寸
        // Runs after the settings above, so any of them it sets again takes its value instead.
        Util.setWebViewConfig(this, mWebView);
        
        getIntentData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		String webUrl = intent.getStringExtra("webUrl");
		if(webUrl!=null && webUrl.length()>0){
			mWebView.loadUrl(webUrl);
		}else{
			String html_str = intent.getStringExtra("html");
			// Loaded as text, not as a data URL, so a '#' or '%' in the page is kept.
			mWebView.loadDataWithBaseURL(null, html_str, "text/html", "UTF-8", null);
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		// Returning true keeps the WebView from following clicked links
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        return true;  
	    } 
	}
}
