/*
 * Searches the policies of one category by keyword, shows the matches ten at a time and opens a
 * policy's detail screen on tap. Nothing is requested until the SearchView is submitted.
 * onQueryTextSubmit stores the key, resets mOffset to 0 and calls requestAsyc, and the footer
 * button asks for the next page of the same key. The request runs on a new thread and its listener
 * posts the outcome through mHandler. handleResponse then takes the total from the response,
 * clears the list for a first page and appends the items. PolicyListAdapter draws each row and
 * colors the first match of the key in the title.
 */
package com.landarel.dan_tax.polices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class PolicyCategorySearchListActivity extends Activity 
	implements SearchView.OnQueryTextListener {
	private static final int pageSize = 10;	/* size of page */
	private PullRefreshListView listView;
	private String mPolicyId;	/* provided by PolicyCategoryOneListActivity */
	private List<PolicyItem> mListData = new ArrayList<PolicyItem>();
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private View footerView;
	private SearchView searchView;
	/**
	 * Null until the first submit. Every later page request reuses it, so paging always follows
	 * the last submitted key.
	 */
	private String searchKey;
	private int mOffset;
	/**
	 * Taken from each response's totalCount, so it stays 0, and the footer stays hidden, until the
	 * first search returns.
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
				// With a totalCount of 12, one tap moves mOffset to 10; then 10 + 10 is not below
				// 12, so no further page is asked for.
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
				Intent intent = new Intent(PolicyCategorySearchListActivity.this,
						PolicyDetailViewActivity.class);
				intent.putExtra("policyId", mListData.get(index).id);
				intent.putExtra("name", mListData.get(index).name);
				startActivity(intent);
			}
		});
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
		mOffset = 0;
		// No request is made here, so the list stays empty until a query is submitted from the
		// action bar.
		footerView.setVisibility(View.GONE);
	}
	
	/*
	 * Search within a certain type of policy.
	 */
	private void requestAsyc() {
		// Each call creates a new dialog and stores it in the shared field, which the listener
		// dismisses when the response arrives.
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		new Thread() {
			public void run() {
				HttpHelper.getRequest(
						ServerAPI.getPolicySearchURL(mPolicyId, searchKey, mOffset, pageSize),
						new HttpHelper.ResponseListener() {
							public void onResponse(final boolean result, final String responseContent) {
								mProgressDialog.dismiss();
							    mHandler.post(new Runnable() {
									@Override
									public void run() {
										// If a new search fails at mOffset 0, the offset stays 0
										// and the previous key's rows remain on screen, since
										// handleResponse is not reached.
										if (result) {
											handleResponse(responseContent);
										} else {
											// the failed page is asked for again by the next tap
											if (mOffset >= pageSize)
												mOffset -= pageSize;
											Util.showNetworkErrorDialog(PolicyCategorySearchListActivity.this);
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
		JSONObject obj;
		try {
			obj = new JSONObject(content);
			array = obj.getJSONArray("objs");
			// The total is read before anything else changes. A missing key throws here, leaving
			// the list and footer as they were.
			mCount = obj.getInt("totalCount");
			// A new key starts its list anew from the first page.
			if (mOffset == 0)
				mListData.clear();
			// Later pages, with mOffset above 0, skip the clear above and append after the rows
			// already shown.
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
			// A totalCount of 25 with mOffset 0 gives 10 < 25, so the footer shows; at mOffset 20,
			// 30 ≥ 25 hides it.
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
        getMenuInflater().inflate(R.menu.policy_search_action_bar, menu);
        // getActionView can return null when the item has no action view, hence the check.
        // Registering this activity as the listener is what routes submits to onQueryTextSubmit.
        MenuItem entry = menu.findItem(R.id.policy_menu_search_real);
        searchView = (SearchView) entry.getActionView();
        if (searchView != null) {
	        searchView.setIconifiedByDefault(false);
	        searchView.setOnQueryTextListener(this);
        }
        return true;
    }

	@Override
	public boolean onQueryTextChange(String text) {
		Log.d("XXXXXX", "Search string is: " + text);
		return false;
	}

	/*
	 * Search real from here...
	 */
	@Override
	public boolean onQueryTextSubmit(String text) {
		Log.d("XXXXXX", "Search Submit string is: " + text);
		searchKey = text;
		// Each submit restarts at the first page, which makes handleResponse clear the old key's
		// rows.
		mOffset = 0;
		requestAsyc();
		// Returning false lets the SearchView run its default submit handling after the request
		// has started.
		return false;
	}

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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view;
			if (convertView == null) {
				view = View.inflate(PolicyCategorySearchListActivity.this, R.layout.tax_policy_listview_item, null);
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
			// Runs after the plain setText. A title without the key keeps that plain text, and a
			// recycled row loses any old highlight because the text is set again first.
			colorKeyText(holder.name, mListData.get(position).name, searchKey);
			holder.originater.setText(mListData.get(position).originater);
			SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = mListData.get(position).date;
			String time = date == null ? "" : formatter.format(date);
			holder.date.setText(time);
			return view;
		}
		
		/*
		 * Color the special string.
		 */
		private void colorKeyText(TextView view, final String str_ori, final String key) {
			SpannableStringBuilder colorSpan = new SpannableStringBuilder(str_ori);
			int start, end;
			
			// indexOf is case-sensitive and finds only the first occurrence. For key "tax" in "tax
			// on tax", only characters 0 to 3 turn red.
			start = str_ori.indexOf(key);
			if (start != -1) {
				end = start + key.length();
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
				// either edge of the match.
				colorSpan.setSpan(new ForegroundColorSpan(Color.RED), 
					              start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				view.setText(colorSpan);
			}
		}
	}

	/*
	 * The single line of Policy item.
	 */	
	class Holder {
		private TextView name;
		private TextView originater;
		private TextView date;
	}
}
