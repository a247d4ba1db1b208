/*
 * Shows the list of policy categories fetched from the server and opens the chosen category's item
 * list. requestAsyc runs the HTTP request on a new thread, and the listener posts the result
 * through mHandler, so handleResponse and the error dialog run on the thread that created the
 * activity. handleResponse fills mListData with category names, which back the ArrayAdapter. It
 * also fills mHashData, which maps each name to its raw JSON; the click handler reads that JSON to
 * pass the id and item count onward.
 */
package com.landarel.dan_tax.polices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyCategoryListActivity extends Activity {
	private ListView listView;
	/**
	 * Backs the adapter directly, so adding names here and then calling notifyDataSetChanged is
	 * enough to refresh the rows.
	 */
	private List<String> mListData = new ArrayList<String>();
	/**
	 * Keyed by category name. If two categories share a name, both rows appear but the later JSON
	 * replaces the earlier one, so both rows open the same category.
	 */
	private Hashtable<String, String> mHashData = new Hashtable<String, String>();
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("政策法规");
		listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, mListData));
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				Log.d("XXXXXX", "click on index: " + index);
				Intent intent = new Intent(PolicyCategoryListActivity.this,
						PolicyCategoryOneListActivity.class);
				// index maps straight into mListData here, since this list has no header view.
				String key = mListData.get(index);
				String jsonStr = mHashData.get(key);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
					// The count travels with the id so the next screen knows its total without
					// another request. A missing key throws, and then no screen is opened.
					intent.putExtra("policyCategoryId", obj.getString("id"));
					intent.putExtra("count", obj.getInt("count"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		requestAsyc();
	}
	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		new Thread() {
			public void run() {
				HttpHelper.getRequest(ServerAPI.getPolicyCategoryListURL(),
						new HttpHelper.ResponseListener() {
							@Override
							public void onResponse(final boolean result, final String responseContent) {
								mProgressDialog.dismiss();
			                    mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											handleResponse(responseContent);
										} else {
											Util.showNetworkErrorDialog(PolicyCategoryListActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}
	private void handleResponse(String content) {
		if (content == null) {
			return;
		}
		JSONArray array;
		try {
			// Names are appended, not replaced, so each successful response adds rows after any
			// already shown.
			array = new JSONObject(content).getJSONArray("objs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				String name = jsonObj.getString("name");
				mListData.add(name);
				mHashData.put(name, jsonObj.toString());
			}
			BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}		
}
