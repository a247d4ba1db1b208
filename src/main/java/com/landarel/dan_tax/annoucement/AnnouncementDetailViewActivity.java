/*
 * Shows one announcement as HTML in a WebView, using the id and name from the launching Intent.
 * onCreate first tries the file cache keyed by "Announcement" and the id. On a miss, requestAsyc
 * fetches the page on a worker thread and posts the result back through mHandler, where
 * handleResponse caches and displays it. The options menu adds the announcement to a favourites
 * list that DataHelper stores as JSON.
 */
package com.landarel.dan_tax.annoucement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.cache.HtmlTextSimpleCache;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.favor.FavorListActivity.FavorItem;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementDetailViewActivity extends Activity {
	private WebView mWebView = null;
	private ProgressDialog mProgressDialog;
	private String mAnnouceId = null;
	private String mName = null;
	/**
	 * Created along with the Activity on the main thread, so runnables posted to it run there and
	 * may touch the WebView.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("通知公告");
		setContentView(R.layout.webview_layout);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		Util.setWebViewConfig(this, mWebView);

		Intent intent = getIntent();
		this.mAnnouceId = intent.getStringExtra("annouceId");
		this.mName = intent.getStringExtra("name");

		// A cached copy is shown without any network request; a null result, from a missing file
		// or a null id, falls through to the fetch.
		String html = HtmlTextSimpleCache.getUrlCache(this, "Announcement",
				mAnnouceId);
		if (html != null) {
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} else
			requestAsyc();
	}

	private void requestAsyc() {
		mProgressDialog = ProgressDialog
				.show(AnnouncementDetailViewActivity.this, null, "加载中...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = ServerAPI
						.getAnnouncementDetailViewURL(mAnnouceId);
				HttpHelper.getRequest(url, new HttpHelper.ResponseListener() {
					@Override
					public void onResponse(final boolean result,
							final String response) {
						// The dialog is dismissed before the result is checked, so it closes on
						// both success and failure.
						mProgressDialog.dismiss();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result) {
									handleResponse(response);
								} else {
									Util.showNetworkErrorDialog(AnnouncementDetailViewActivity.this);
								}
							}
						});
					}
				});
			}
		};
		thread.start();
	}

	private void handleResponse(String content) {
		if (content != null) {
			// Stored before display so that later openings of the same id take the cache branch in
			// onCreate.
			HtmlTextSimpleCache.setUrlCache(AnnouncementDetailViewActivity.this, content,
					"Announcement", mAnnouceId);
			mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favor_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with order 100 adds a favourite; every selection is reported as handled.
		if (item.getOrder() == 100)
			addFavor();
		return true;
	}

	private void addFavor() {
		final String favor_str = DataHelper.getInstance().getFavorData(this);
		Gson gson = new Gson();
		Type myType = new TypeToken<List<FavorItem>>() {
		}.getType();
		// Gson returns null for a null or empty stored string, which the next check turns into an
		// empty list.
		List<FavorItem> favorList = gson.fromJson(favor_str, myType);

		if (favorList == null)
			favorList = new ArrayList<FavorItem>();

		FavorItem item = new FavorItem();
		item.id = mAnnouceId;
		item.name = mName;
		item.type = "Announcement";
		item.WebUrl = ServerAPI.getAnnouncementDetailViewURL(mAnnouceId);

		// Duplicates are found through FavorItem equality; when an equal item exists nothing is
		// written and the "already exists" message is shown.
		if (!favorList.contains(item)) {
			favorList.add(item);
			String gson_str = gson.toJson(favorList);
			DataHelper.getInstance().setFavorData(this, gson_str);
			
			Util.showAlertDialog(this, "添加成功");
		}
		else
			Util.showAlertDialog(this, "已存在");

	}

}
