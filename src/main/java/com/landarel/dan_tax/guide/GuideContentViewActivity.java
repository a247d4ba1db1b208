/*
 * Shows one guide section: the downloaded content page, or without one the URL passed as
 * "content_url", positioned at that URL's fragment. Each page loads twice. On the first
 * onPageFinished, MyWebViewClient reloads the URL, and only on the second does it dismiss the
 * progress dialog and the white popup covering the WebView meanwhile. isSecondLoad toggles between
 * the two. The second finish expects both popupWindow and mProgressDialog to already exist.
 */
package com.landarel.dan_tax.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.cache.InternalStorageHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class GuideContentViewActivity extends Activity {

	private WebView mWebView = null;
	private ProgressDialog mProgressDialog = null;
	private String url;
	// False means the next onPageFinished is the first of a pair.
	private boolean isSecondLoad = false;
	private Handler mHandler = new Handler();
	
	// PopupWindow对象
	private PopupWindow popupWindow;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("办税指南");
		setContentView(R.layout.webview_layout);
				
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.requestFocus();
		url = getIntent().getStringExtra("content_url");
		String content = InternalStorageHelper.readCacheFile(this, ServerAPI.guide_content_filename);
		// When a downloaded copy exists it is shown instead, at url's fragment, and url is not
		// loaded here. Base64 keeps a '#' or '%' in the copy from being read as part of the URL.
		if(content != null && content.length() > 0){
			// replaceFirst strips everything before the first '#', so "...guide_content.htm#s12"
			// appends "#s12". A URL without '#' appends nothing.
			mWebView.loadUrl("data:text/html;charset=UTF-8;base64,"
					+ Base64.encodeToString(content.getBytes(), Base64.NO_WRAP) + url.replaceFirst("^[^#]*", ""));
		}
		else{
			// With no downloaded copy and no URL, the activity finishes before the dialog is
			// shown.
			if(url.equals("")){
				finish();
				return;
			}
			else{
				mWebView.loadUrl(url);
			}
		}	
		
		// Shown after the load has started; only the second onPageFinished dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		Util.setWebViewConfig(this, mWebView);
	                  
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();
        // Delayed 100 ms so the activity window is attached before showAtLocation runs. Only the
        // first resume covers the page: a later one may come after the loads that dismiss it.
        mHandler.postDelayed(new Runnable() { 
            @Override
            public void run() {
              if (popupWindow == null)
                initPopWindow();
            }
       }, 100L);
    }  
	
	private void initPopWindow() {  

		  // 利用layoutInflater获得View  
		  LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());  
		  View view = layoutInflater.inflate(R.layout.popupwindow, null);  
		 
		  view.setBackgroundColor(Color.WHITE);
		  // The WebView passed here is replaced by setContentView below. The popup fills the
		  // window, so its white view hides the WebView during the double load.
		  popupWindow = new PopupWindow(findViewById(R.id.webview),
		    LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		  
		 // 设置popupWindow的内容view  
		 popupWindow.setContentView(view);  
		 popupWindow.setFocusable(true); 
		 popupWindow.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
	}
	
    private class MyWebViewClient extends WebViewClient{
    	
        @Override
        public void onPageFinished(WebView view, final String url) {
        	// The flag is reset, so any later navigation again loads twice.
        	if(isSecondLoad){
        		isSecondLoad = false;
        		mProgressDialog.dismiss();
        		popupWindow.dismiss();
        	}
        	else{
        		isSecondLoad = true;
        		// The url parameter shadows the field, so this reloads the page that just
        		// finished.
        		mWebView.loadUrl(url);
        	}
        }   
    }  
}
