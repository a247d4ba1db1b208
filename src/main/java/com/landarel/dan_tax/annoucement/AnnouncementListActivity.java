/*
 * Lists announcements ten at a time and opens the detail screen for a tapped row. onCreate calls
 * requestAnnounceCount, whose handler stores the server's total in mCount and then requests the
 * first page. Each page response is appended to mListData and the adapter is notified. The footer
 * button advances mOffset by pageSize and requests the next page while more remain. Each network
 * call runs on its own thread and posts its result to the main thread through mHandler.
 */
package com.landarel.dan_tax.annoucement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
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

public class AnnouncementListActivity extends Activity {
	private PullRefreshListView listView;
	private View footerView;

	/**
	 * One row of the list: the server id and title, with the publish date set after construction
	 * when it parses.
	 */
	public static class CommentItem {
		private final String id;
		private final String name;
		private final String value;
		private Date date;

		public CommentItem(String id, String name, String defaultValue) {
			this.id = id;
			this.name = name;
			this.value = defaultValue;
		}
	}

	/**
	 * View holder kept in each row's tag so that recycled rows skip findViewById.
	 */
	class Holder {
		private TextView name;
		private TextView date;
	}

	private List<CommentItem> mListData = new ArrayList<CommentItem>();
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();
	/**
	 * Start index of the page most recently requested; mCount holds the total the server reported.
	 */
	private int mOffset;
	private int mCount;
	private static final int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("通知公告");
		setContentView(R.layout.pull_refresh_listview);

		initListView();

		mOffset = 0;
		requestAnnounceCount();
	}

	private void initListView() {
		footerView = this.getLayoutInflater().inflate(
				R.layout.listview_footer_more_button, null);
		// Hidden until the first page shows whether more rows remain.
		footerView.setVisibility(View.GONE);
		TextView btnLoadMore = (TextView) footerView
				.findViewById(R.id.listview_footer_more_btn);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With mCount 25, taps at offsets 0 and 10 load offsets 10 and 20. At offset 20
				// the sum 30 is not below 25, so nothing more is requested.
				if (mOffset + pageSize < mCount) {
					mOffset += pageSize;
					requestAsyc();
				}
			}
		});

		listView = (PullRefreshListView) findViewById(R.id.pull_refresh_listView);
		listView.addFooterView(footerView);

		listView.setAdapter(new CommentListAdapter());

		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			// Both pull gestures only end the refresh animation; no data is reloaded.
			public void onRefresh() {
				listView.onRefreshComplete();
			}

			// 加载更多
			public void onAddMore() {
				listView.onRefreshComplete();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Log.d("XXXXXX", "click on index: " + index);
				// The clicked position is one ahead of the index in mListData, so position 1 maps
				// to the first announcement.
				index--;

				Intent intent = new Intent(AnnouncementListActivity.this,
						AnnouncementDetailViewActivity.class);
				intent.putExtra("annouceId", mListData.get(index).id);
				intent.putExtra("name", mListData.get(index).name);
				startActivity(intent);
			}

		});
	}

	private void requestAnnounceCount() {
		mProgressDialog = ProgressDialog.show(AnnouncementListActivity.this,
				null, "加载中...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = ServerAPI.getAnnouncementCountURL();
				HttpHelper.getRequest(url, new HttpHelper.ResponseListener() {
					@Override
					public void onResponse(final boolean result,
							final String response) {
						mProgressDialog.dismiss();

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result) {
									handleCountResponse(response);
								} else {
									Util.showNetworkErrorDialog(AnnouncementListActivity.this);
								}
							}
						});
					}
				});
			}
		};
		thread.start();
	}

	private void handleCountResponse(String content) {
		if (content != null) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(content);
				// The total is read from the count field of the first element of the objs array.
				JSONArray jsonArray = jsonObj.getJSONArray("objs");
				jsonObj = jsonArray.getJSONObject(0);
				mCount = jsonObj.getInt("count");
				// The first page is requested only once the count is known, because footer
				// visibility in handleResponse compares against mCount. A JSON error here leaves
				// the list empty.
				requestAsyc();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(AnnouncementListActivity.this,
				null, "加载中...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = ServerAPI.geAnnouncementListURL(mOffset, pageSize);
				HttpHelper.getRequest(url, new HttpHelper.ResponseListener() {
					@Override
					public void onResponse(final boolean result,
							final String response) {
						mProgressDialog.dismiss();

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// On failure the offset steps back one page, for example from 20
								// to 10, while an offset of 0 stays at 0.
								if (result) {
									handleResponse(response);
								} else {
									// the failed page is asked for again by the next tap
									if (mOffset >= pageSize)
										mOffset -= pageSize;
									Util.showNetworkErrorDialog(AnnouncementListActivity.this);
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
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(content);
				JSONArray jsonArray = jsonObj.getJSONArray("objs");
				// Rows are appended, never replaced, so each page extends the list shown so far.
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					String name = jsonObj.getString("title");
					CommentItem item = new CommentItem(jsonObj.getString("id"),
							name, null);
					mListData.add(item);
					// A missing publishDate gives an empty string, which fails to parse and leaves
					// the date null.
					String dateStr = jsonObj.optString("publishDate");
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ssZ");
					try {
						item.date = formatter.parse(dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// addFooterView makes the list wrap the adapter, so CommentListAdapter is reached
				// through the wrapper to notify it.
				HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) listView
						.getAdapter();
				((BaseAdapter) listAdapter.getWrappedAdapter())
						.notifyDataSetChanged();
				// With mCount 25, offset 20 gives 30 and hides the footer, while offset 10 gives
				// 20 and shows it.
				if (mOffset + pageSize >= mCount)
					footerView.setVisibility(View.GONE);
				else
					footerView.setVisibility(View.VISIBLE);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class CommentListAdapter extends BaseAdapter {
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// A row is inflated and its views looked up only when no recycled view is passed in.
			if (convertView == null) {
				convertView = View.inflate(AnnouncementListActivity.this,
						R.layout.tax_listview_item, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tax_list_item_title);
				holder.name.setTextSize(19.0f);
				holder.date = (TextView) convertView
						.findViewById(R.id.tax_list_item_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mListData.get(position).name);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// the date stays null when publishDate could not be parsed
			Date date = mListData.get(position).date;
			String time = date == null ? "" : formatter.format(date);
			holder.date.setText(time);
			return convertView;
		}
	}

}
