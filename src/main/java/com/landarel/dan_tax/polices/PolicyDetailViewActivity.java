/*
 * Shows one policy document as HTML in a WebView, taking the policy id and title from the
 * launching intent. The page comes from a per-id cache when present; otherwise it comes from a
 * background HTTP request whose result is posted back to the main thread, then rewritten so its
 * href values carry a fixed server prefix, cached and displayed. Clicking such a link replaces
 * mPolicyId and fetches the new page, so later sharing and favouriting act on the page shown last,
 * while mName keeps the intent's title. The options menu shares to the WeChat timeline or a system
 * chooser, or saves the page to a JSON favourites list.
 */
package com.landarel.dan_tax.polices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.cache.HtmlTextSimpleCache;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.favor.FavorListActivity;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class PolicyDetailViewActivity extends Activity{
	private WebView mWebView = null;
	/**
	 * Set from the "policyId" extra, then replaced each time a followed link is fetched; the cache
	 * key, request URL, share link and favourite all read it.
	 */
	private String mPolicyId = null;
	private String mName = null;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private ProgressDialog mProgressDialog;
	/**
	 * Created during activity construction on the main thread, so runnables posted from the
	 * request listener run where the WebView and dialogs can be touched.
	 */
	private Handler mHandler = new Handler();
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("政策法规");
		setContentView(R.layout.webview_layout);
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		getIntentData();
		// Needs mPolicyId from getIntentData just above; a hit for this id under the "Policy" key
		// skips the network, and a miss starts the request and its progress dialog.
		String html = HtmlTextSimpleCache.getUrlCache(this,"Policy",mPolicyId);
		if (html != null) {
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} else {
			requestAsyc();
		}
		
		Util.setWebViewConfig(this,mWebView);
		regToWx();// 注册到微信
		// 接受链接
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res = true;
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					String[] temp = url.split("/");
					if (temp.length > 1) {
						mPolicyId = temp[temp.length-1];
						requestAsyc();// 请求新网页
					}else{
						res = false;
					}
				}
				return res;
			}
		});
	}

	/**
	 * Must run before any share, since shareWXTimeLine sends through api; onCreate calls it once.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mPolicyId = intent.getStringExtra("policyId");
		mName = intent.getStringExtra("name");
	}
	
	/**
	 * Runs the HTTP call on a new thread; the listener dismisses the progress dialog and posts the
	 * outcome to mHandler, where success goes to handleResponse and failure shows the network
	 * error dialog.
	 */
	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		Thread thread = new Thread() {
			public void run() {
				HttpHelper.getRequest(ServerAPI.getPolicyDetailViewURL(mPolicyId), new HttpHelper.ResponseListener() {
					@Override
					public void onResponse(final boolean result,final String response) {
						mProgressDialog.dismiss();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result) {
									handleResponse(response);
								} else {
									Util.showNetworkErrorDialog(PolicyDetailViewActivity.this);
								}
							}
						});
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Null content is ignored. Links are rewritten before caching, so a later cache hit in
	 * onCreate shows the same clickable links; e.g. href='12' gains the prefix after its quote,
	 * and a click on it then yields id 12 as the last path segment.
	 */
	private void handleResponse(String content) {
		if (content != null) {
			// 替换链接
			String url = "http://203.0.113.4:8080/dandongtax/device/v1/taxcommand/view/";
			// the prefix goes inside the link's quote, when it has one
			String new_content = content.replaceAll("href=([\"']?)", "href=$1"+url);
			HtmlTextSimpleCache.setUrlCache(this,new_content,"Policy",mPolicyId);
			mWebView.loadDataWithBaseURL(null, new_content, "text/html", "UTF-8", null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_favor_option_menu, menu);
		return true;
	}

	/**
	 * Items are told apart by their order value from the menu resource: 100 saves a favourite and
	 * 90 opens the share list; every item, matched or not, is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int order = item.getOrder();
		if (order == 100) {
			addFavor();
		} 
		if(order == 90) {
			showShareList();
		}
		return true;
	}
	
	/**
	 * Index 0 of the two-item list shares to the WeChat timeline and any other index uses the
	 * system chooser; the negative button only closes the dialog.
	 */
	private void showShareList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享").setNegativeButton("确定", null);
		String[] items = {"朋友圈", "其它"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index) {
				if (index == 0) {
					shareWXTimeLine(); // 分享到微信朋友圈
				} else {
					shareOther();// 分享到其它途径
				}
			}
		});
		builder.show();
	}

	// 发送到微信朋友圈
	private void shareWXTimeLine() {
		// The link sent is the server view URL for the current id, not the rewritten HTML; the
		// transaction string is the current time in milliseconds and tags this request.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ServerAPI.getPolicyDetailViewURL(mPolicyId); // 这个连接将会被点开
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mName;
		msg.description = "WebPage Description WebPage";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	// 发送到其它
	private void shareOther() {
		// Shares the same view URL as plain text, with the title as subject, through a chooser so
		// the user picks the target app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mName);
		intent.putExtra(Intent.EXTRA_TEXT, ServerAPI.getPolicyDetailViewURL(mPolicyId));
		startActivity(Intent.createChooser(intent, "选择分享"));
	}

	/**
	 * Reads and parses the stored favourites JSON, and starts an empty list when parsing yields
	 * null. Duplicates are judged by List.contains, that is by FavorItem.equals, and the list is
	 * written back only when the item is new.
	 */
	private void addFavor() {
		String favor_str = DataHelper.getInstance().getFavorData(this);
		Gson gson = new Gson();
		List<FavorListActivity.FavorItem> favorList = gson.fromJson(favor_str, new TypeToken<List<FavorListActivity.FavorItem>>(){}.getType());
		if (favorList == null) {
			favorList = new ArrayList<FavorListActivity.FavorItem>();
		}
		FavorListActivity.FavorItem item = new FavorListActivity.FavorItem();
		item.id = mPolicyId;
		item.name = mName;
		item.type = "Policy";
		item.WebUrl = ServerAPI.getPolicyDetailViewURL(mPolicyId);
		if (!favorList.contains(item)) {
			favorList.add(item);
			String gson_str = gson.toJson(favorList);
			DataHelper.getInstance().setFavorData(this, gson_str);
			Util.showAlertDialog(this, "添加成功");
		} else {
			Util.showAlertDialog(this, "已存在");
		}
	}
}
