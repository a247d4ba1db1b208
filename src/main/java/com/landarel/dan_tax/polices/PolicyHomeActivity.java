/*
 * Shows the policy section's three category buttons and, on creation, fetches the category list in
 * the background. The response's "objs" array is parsed in order into dataArray. Each button reads
 * its entry by position 0, 1 or 2 and passes a fixed category id string, together with that
 * entry's count, to PolicyCategoryOneListActivity. A button pressed before the list arrives, or
 * after a failed or partial parse, finds no entry and shows the network error dialog instead.
 */
package com.landarel.dan_tax.polices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 政策法规-二级标题
public class PolicyHomeActivity extends Activity {
	private ImageView mGalleryBtn = null;
	private ImageView mDecodeBtn = null;
	private ImageView mHotBtn = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Made on the main thread with the activity, so parsing posted through it runs on the UI
	 * thread, the same thread that handles button clicks reading dataArray.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Filled only by handleResponse; positions match button indexes, so the server's array order
	 * decides which count each button gets.
	 */
	private ArrayList<PolicyCategoryItem> dataArray = new ArrayList<PolicyCategoryItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("政策法规");
		setContentView(R.layout.policy_home_activity);
		
		mGalleryBtn = (ImageView) findViewById(R.id.policy_imageView_gallery);
		mGalleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startOneCategoryActivity(0);
			}
		});
		
		mDecodeBtn = (ImageView) findViewById(R.id.policy_imageView_decode);
		mDecodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startOneCategoryActivity(1);
			}
		});
		
		mHotBtn = (ImageView) findViewById(R.id.policy_imageView_hot);
		mHotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				startOneCategoryActivity(2);
			}
		});
		
		requestAsyc();
	}

	/**
	 * The request runs on a worker thread; the listener dismisses the dialog and posts the result
	 * to mHandler for the main thread.
	 */
	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		Thread thread = new Thread() {
			public void run() {
				HttpHelper.getRequest(ServerAPI.getPolicyCategoryListURL(), new HttpHelper.ResponseListener() {
					@Override
					public void onResponse(final boolean result,final String response) {
						mProgressDialog.dismiss();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result) {
									handleResponse(response);
								} else {
									Util.showNetworkErrorDialog(PolicyHomeActivity.this);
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
	 * Parsing stops at the first JSON error and keeps the entries already added; if entry 2 lacks
	 * "count", entries 0 and 1 remain and only the third button reports an error.
	 */
	private void handleResponse(String content) {
		if (content != null) {
            try {
				JSONObject obj = new JSONObject(content);
				JSONArray array = obj.getJSONArray("objs");
				for(int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					PolicyCategoryItem item = new PolicyCategoryItem();
					item.name = jsonObj.getString("name");
					item.count = jsonObj.getString("count");
					item.categoryId = jsonObj.getString("id");
					dataArray.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * categoryId is a button index, not the id sent on; an index outside 0 to 2 leaves the
	 * "policyCategoryId" extra unset.
	 */
	private void startOneCategoryActivity(int categoryId) {
		Intent intent = new Intent(this,PolicyCategoryOneListActivity.class);
		switch(categoryId) {
		case 0:
			intent.putExtra("policyCategoryId", "1395cf41-db76-62e0-d410-2d02d6e26d8f");
			break;
		case 1:
			intent.putExtra("policyCategoryId", "68187f05-a0eb-4974-7533-a1cd91bb41f7");
			break;
		case 2:
			intent.putExtra("policyCategoryId", "ef9991bd-2dcc-16ef-0654-b8389e5bb838");
			break;
		}
		// without the category list (its request failed) the button tells so and opens nothing
		if (categoryId >= dataArray.size()) {
			Util.showNetworkErrorDialog(this);
			return;
		}
		PolicyCategoryItem item = dataArray.get(categoryId);
		// count arrives as a string, e.g. "12" gives 12; Integer.parseInt throws
		// NumberFormatException when it is not a decimal integer.
		int count = Integer.parseInt(item.count);
		intent.putExtra("count", count);
		startActivity(intent);
	}

	// 第一级目录item
	static class PolicyCategoryItem {
		String name;
		String count;
		String categoryId;
	} 
}
