/*
 * Shows the policies of one category page by page, ten at a time, and opens a policy's detail
 * screen on tap. onCreate reads the category id and total count from the intent and asks for the
 * first page. The footer button then moves mOffset forward by pageSize and asks again. Each
 * request runs on a new thread, and its listener posts the outcome through mHandler;
 * handleResponse then appends the parsed items to mListData and sets the footer's visibility on
 * the thread that created the activity. PolicyListAdapter, wrapped together with the header and
 * footer, draws each PolicyItem using a Holder cached on the row view.
 */
package com.landarel.dan_tax.polices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;
import com.landarel.dan_tax.view.PullRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyCategoryOneListActivity extends Activity 
	implements SearchView.OnQueryTextListener {
	/**
	 * Serves both as the page length sent with each request and as the step mOffset moves per tap.
	 */
	private static final int pageSize = 10;	/* size of page */
	private PullRefreshListView listView;
	private String mPolicyId;	/* provided by PolicyCategoryListActivity	*/
	private List<PolicyItem> mListData = new ArrayList<PolicyItem>();
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private SearchView searchView;
	private View footerView;
	/**
	 * Start of the page last asked for. After onCreate it only moves forward a page per tap, or
	 * back one after a failed request.
	 */
	private int mOffset;
	/**
	 * Total item count for the category, taken from the intent and 0 when the extra is absent.
	 */
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("政策法规");

		setContentView(R.layout.pull_refresh_listview);
		listView = (PullRefreshListView) findViewById(R.id.pull_refresh_listView);
		footerView = this.getLayoutInflater().inflate(R.layout.listview_footer_more_button, null);
		TextView btnLoadMore = (TextView)footerView.findViewById(R.id.listview_footer_more_btn);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A page is asked for only while one remains. With mCount 25, taps move mOffset
				// from 0 to 10 to 20; then 20 + 10 is not below 25, so nothing more is requested.
				if (mOffset + pageSize < mCount) {
					mOffset += pageSize;
					requestAsyc();
				}
			}
		});
		listView.addFooterView(footerView);
		listView.setAdapter(new PolicyListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Log.d("XXXXXX", "click on index: " + index);
				/*
				 * Fix the index, since the listview has a header view.
				 */
				index = index - 1;
				Intent intent = new Intent(PolicyCategoryOneListActivity.this,
						PolicyDetailViewActivity.class);
				intent.putExtra("policyId", mListData.get(index).id);
				intent.putExtra("name", mListData.get(index).name);
				startActivity(intent);
			}
		});
		// Both callbacks only end the pull indicator. Pulling neither reloads nor pages; paging is
		// left to the footer button.
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}

			@Override
			public void onAddMore() {
				listView.onRefreshComplete();
			}
		});

		mPolicyId = getIntent().getStringExtra("policyCategoryId");
		mCount = getIntent().getIntExtra("count", 0);
		mOffset = 0;
		requestAsyc();
		// Hidden until handleResponse decides from mOffset and mCount whether another page exists.
		// The posted result runs only after onCreate returns, so this line cannot hide a footer
		// that was already shown.
		footerView.setVisibility(View.GONE);
		// The title gets a longer form only for three fixed category ids; any other id keeps the
		// title set above.
		if (mPolicyId.equals("1395cf41-db76-62e0-d410-2d02d6e26d8f"))
			setTitle("政策法规-法规库");
		else if (mPolicyId.equals("68187f05-a0eb-4974-7533-a1cd91bb41f7"))
			setTitle("政策法规-政策解读");
		else if (mPolicyId.equals("ef9991bd-2dcc-16ef-0654-b8389e5bb838"))
			setTitle("政策法规-关注热点");
	}
	
	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		new Thread() {
			public void run() {
				HttpHelper.getRequest(
						ServerAPI.getPolicyCategoryOneListURL(mPolicyId, mOffset, pageSize),
						new HttpHelper.ResponseListener() {
							public void onResponse(final boolean result, final String responseContent) {
								mProgressDialog.dismiss();
							    mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											handleResponse(responseContent);
										} else {
											// the failed page is asked for again by the next tap
											if (mOffset >= pageSize)
												mOffset -= pageSize;
											Util.showNetworkErrorDialog(PolicyCategoryOneListActivity.this);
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
			array = new JSONObject(content).getJSONArray("objs");
			// Items are appended, so each page lands after those already loaded; nothing on this
			// screen clears the list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				PolicyItem item = new PolicyItem();
				item.name = jsonObj.getString("filename");
				item.id = jsonObj.getString("id");
				item.originater = jsonObj.getString("originater");
				// optString avoids a JSONException when the time is missing. A value that fails to
				// parse leaves date null, which getView shows as blank.
				String dateStr = jsonObj.optString("publishTime");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				try {
					item.date = formatter.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mListData.add(item);
			}
			/*
			 * The adapter is wrapped in a HeaderViewListAdapter.
			 */
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)listView.getAdapter();
			BaseAdapter adapter = (BaseAdapter) listAdapter.getWrappedAdapter();
			adapter.notifyDataSetChanged();
			// With mCount 25, mOffset 10 gives 20 < 25, so the footer shows; mOffset 20 gives 30 ≥
			// 25, so it hides.
			if (mOffset + pageSize >= mCount)
				footerView.setVisibility(View.GONE);
			else
				footerView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* 
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        getMenuInflater().inflate(R.menu.policy_action_bar, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch is on the item's order value from the menu resource, not its id. Order 100
		// opens the search screen for this category.
		switch (item.getOrder()) {
			case 100: {
				Intent intent = new Intent(this, PolicyCategorySearchListActivity.class);
				intent.putExtra("policyCategoryId", mPolicyId);
				startActivity(intent);
			}
			break;
		}
		// true is returned for every item, whether it matched a case or not.
		return true;
	}
	
	/**
	 * Both query callbacks only log the text and return false; neither starts a request.
	 */
	@Override
	public boolean onQueryTextChange(String text) {
		Log.d("XXXXXX", "Search string is: " + text);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		Log.d("XXXXXX", "Search Submit string is: " + text);
		return false;
	}

    /**
     * Plain holder for one parsed policy. Its private fields are read directly by the enclosing
     * activity and adapter, which Java allows for nested classes.
     */
    public static class PolicyItem {
    	private String name;
    	private String originater;
    	private Date date;
    	private String id;
    }

    private class PolicyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view;
			// Rows are inflated once and then recycled. The Holder kept as the tag spares repeated
			// findViewById calls on reuse.
			if (convertView == null) {
				view = View.inflate(PolicyCategoryOneListActivity.this, R.layout.tax_policy_listview_item, null);
				holder = new Holder();
				holder.name = (TextView) view.findViewById(R.id.tax_list_item_title);
				holder.originater = (TextView) view.findViewById(R.id.tax_list_item_originater);
				holder.date = (TextView) view.findViewById(R.id.tax_list_item_time);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mListData.get(position).name);
			holder.originater.setText(mListData.get(position).originater);
			// Shows only the calendar day, formatted in the device's default time zone.
			SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = mListData.get(position).date;
			String time = date == null ? "" : formatter.format(date);
			holder.date.setText(time);
			return view;
		}
    }
	
	/**
	 * Caches a row's three TextViews; stored as the row view's tag.
	 */
	class Holder {
		private TextView name;
		private TextView originater;
		private TextView date;
	}
}
