package com.landarel.dan_tax.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tax calendar: shown from DataHelper's cached copy when there is one, else fetched and then
 * cached. HomeViewActivity clears the cache when the server's calendar version grows.
 */
public class CalendarActivity extends Activity {
	private static final int pageSize = 100;
	private List<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("征期日历");
		ListView listView = new ListView(this);
		mAdapter = new SimpleAdapter(this, mListData, R.layout.tax_listview_item,
				new String[] { "title", "time" },
				new int[] { R.id.tax_list_item_title, R.id.tax_list_item_time });
		listView.setAdapter(mAdapter);
		setContentView(listView);

		String cached = DataHelper.getInstance().getCanlendarData(this);
		if (!TextUtils.isEmpty(cached)) {
			handleResponse(cached);
		} else {
			requestAsyc();
		}
	}

	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		new Thread() {
			public void run() {
				HttpHelper.getRequest(ServerAPI.getCurrentCalendarListURL(0, pageSize),
						new HttpHelper.ResponseListener() {
							public void onResponse(final boolean result, final String response) {
								mProgressDialog.dismiss();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result && handleResponse(response)) {
											DataHelper.getInstance().setCanlendarData(CalendarActivity.this, response);
										} else if (!result) {
											Util.showNetworkErrorDialog(CalendarActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}

	/**
	 * Expects {"objs":[{"title","endDate"}...]}; false when the text is not a calendar.
	 */
	private boolean handleResponse(String content) {
		try {
			JSONArray array = new JSONObject(content).getJSONArray("objs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("title", jsonObj.getString("title"));
				row.put("time", "截止日期：" + jsonObj.getString("endDate"));
				mListData.add(row);
			}
			mAdapter.notifyDataSetChanged();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
