/*
 * Shows the guide catalogue in a WebView, either from a downloaded copy in internal storage or
 * from the bundled asset page. It opens GuideContentViewActivity when a finished URL carries a
 * section fragment. A typed query is passed to the page's showTheSearchResult script. A query that
 * GuideHomeViewActivity passes in as "search_key" instead highlights matches with WebView's find,
 * and the menu's first item then steps through them. onCreate installs a client that only
 * navigates; filterWebView then replaces it with one that also runs the find, so filterWebView
 * must run after that first setWebViewClient.
 */
package com.landarel.dan_tax.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SearchView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.cache.InternalStorageHelper;
import com.landarel.dan_tax.net.ServerAPI;

import java.lang.reflect.Method;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class GuideCatalogueViewActivity  extends Activity implements SearchView.OnQueryTextListener{

	private WebView mWebView = null;
	private Button mNextButton = null;
	private ProgressDialog mProgressDialog = null;
	private String searchKey = null;
	private SearchView mSearchView = null;
	// Holds the asset URL set in onCreate; navigate2Content ignores finished loads of exactly this
	// URL.
	private String catalogue_str = "";
	private MenuItem nextButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("办税指南");
		setContentView(R.layout.guide_category_activity);
				
		mWebView = (WebView)findViewById(R.id.guide_category_webview);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();

		// The copy downloaded by GuideHomeViewActivity takes precedence; a null or empty file
		// falls back to the asset page.
		String content = InternalStorageHelper.readCacheFile(this, ServerAPI.guide_category_filename);
		catalogue_str = "file:///android_asset/guide_catalogue.htm";
		if(content != null && content.length()>0){
			mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
		else{			
			mWebView.loadUrl(catalogue_str);
		}
		
		mSearchView = (SearchView) findViewById(R.id.guide_category_searchview);
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint("查找");
		
		// Every finished page's URL is handed to navigate2Content.
		mWebView.setWebViewClient(new WebViewClient(){
	      	   @Override
	           public void onPageFinished(WebView view, final String url) {
	      		   navigate2Content(url);
	           }
	         });

		// A search from the guide home: the matches are found once the page has loaded.
		searchKey = getIntent().getStringExtra("search_key");
		if (searchKey != null) {
			// The find listener dismisses this dialog once match counting is done.
			mProgressDialog = ProgressDialog.show(this, null, "查找中...");
			// Loading is asynchronous, so this client swap happens before the first page finishes
			// and the find runs on that first load.
			filterWebView(searchKey);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guide_catalogue_menu, menu);
		// Shown by filterWebView's find listener once there is a match.
		nextButton = menu.getItem(0);
		nextButton.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Order 100 identifies the next-match item from the menu resource. The method returns true
		// for every item, consuming all selections.
		if (item.getOrder() == 100) {
			mWebView.findNext(true);
		}
		return true;
	}
	
	@Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // An empty query is ignored, and the page is left unchanged.
        if(!text.equals("")){
        	// escape the query so it stays a single JavaScript string literal
        	String escaped = text.replace("\\", "\\\\").replace("'", "\\'");
        	mWebView.loadUrl("javascript:showTheSearchResult('" + escaped + "')");
        }
        return false;
    }
	
	private void navigate2Content(String url){
		if(!url.equals(catalogue_str)){
			String[] temp = url.split("#");
			if(temp.length == 2 && !temp[1].equals("this")){
				Intent intent = new Intent(GuideCatalogueViewActivity.this, GuideContentViewActivity.class);
				String content_url = "file:///android_asset/guide_content.htm#"+temp[1];
				intent.putExtra("content_url", content_url);
				startActivity(intent);
			}
		}
	}		
   
	public void filterWebView(final String query) {
		if(query != null){
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, final String url) {
					// findAll is used before API 16 and findAllAsync from API 16 on. The
					// setFindIsUp call is made by reflection, and any failure is swallowed so the
					// find still runs.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.findNext(true);
						view.findAll(query); // API 15 or less
						try {
							Method m = WebView.class.getMethod("setFindIsUp", boolean.class);
							m.invoke(view, true);
						} catch (Throwable ignored) {}
					} else {
						view.findNext(true);
						view.findAllAsync(query); // API 16+
						try {
							Method m = WebView.class.getMethod("setFindIsUp", boolean.class);
							m.invoke(view, true);
						} catch (Throwable ignored) {}
					}
					
					// Set again on every finished page, replacing the previous listener.
					view.setFindListener(new WebView.FindListener(){
					      @Override
					      public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, 
					                                       boolean isDoneCounting) {
					         if(numberOfMatches > 0){
					        	 nextButton.setVisible(true);
					         }
					         
					         if(isDoneCounting){
					        	 // The dialog exists only when onCreate received a search key, the
					        	 // only path that calls filterWebView.
					        	 mProgressDialog.dismiss();
					         }
					      }});
					
					// This keeps the navigation behaviour of the client that this one replaced.
					navigate2Content(url);
				}
			});
		}
	}
}
