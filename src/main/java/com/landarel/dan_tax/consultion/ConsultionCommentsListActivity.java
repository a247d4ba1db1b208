/*
 * Shows the comments of one consultation, chosen by the "consultionId" intent extra, in a ListView
 * with a load-more footer. onCreate builds the list and calls requestAsyc. That method fetches on
 * a background thread and posts the reply to the main thread through mHandler. handleResponse then
 * refills mListData, which CommentListAdapter reads, and decides whether the footer shows. The
 * options menu opens the new-comment screen for the same id.
 */
package com.landarel.dan_tax.consultion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultionCommentsListActivity extends Activity {

	/**
	 * One parsed comment. getView shows only content; id is filled from the response, and count is
	 * never set here.
	 */
	public static class CommentItem {
		private String id;
		private String content;
		private int count;
	}

	/**
	 * The amount mOffset grows by on each load-more click; with mCount it decides whether the
	 * footer shows.
	 */
	private static final int pageSize = 10;
	private ProgressDialog mProgressDialog;
	private View footerView;
	private ListView listView;
	private List<CommentItem> mListData = new ArrayList<CommentItem>();
	private Handler mHandler = new Handler();
	/**
	 * Number of items in the last response. The starting 100 applies only until the first response
	 * replaces it.
	 */
	private int mCount = 100;
	/**
	 * Rows already paged past; starts at 0 and grows by pageSize per click.
	 */
	private int mOffset = 0;
	private String mConsultionId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("在线咨询");

		listView = new ListView(this);

		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer_more_button, null);

		TextView btnLoadMore = (TextView) footerView
				.findViewById(R.id.listview_footer_more_btn);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Example: with mCount 25, offsets 0 and 10 let a click through (10 < 25, 20 <
				// 25), but at offset 20 the sum 30 is not below 25, so the click does nothing.
				if (mOffset + pageSize < mCount) {

					mOffset += pageSize;
					requestAsyc();
				}
			}
		});

		// The footer is added before setAdapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter, which handleResponse unwraps to notify it.
		listView.addFooterView(footerView);
		listView.setAdapter(new CommentListAdapter());
		setContentView(listView);

		mOffset = 0;
		mConsultionId = getIntent().getStringExtra("consultionId");

		requestAsyc();

		// Kept hidden until handleResponse knows whether more pages exist.
		footerView.setVisibility(View.GONE);

	}

	private void requestAsyc() {

		mProgressDialog = ProgressDialog.show(ConsultionCommentsListActivity.this, null,
				"加载中...");

		if (mConsultionId != null) {
			new Thread() {

				@Override
				public void run() {

					String listURL = ServerAPI
							.getConsultionCommentsListURL(mConsultionId);

					HttpHelper.getRequest(listURL,
							new HttpHelper.ResponseListener() {

								@Override
								public void onResponse(final boolean result,
										final String response) {

									// The dialog is dismissed on the callback's thread, while the
									// UI work below goes through mHandler, which was created with
									// the activity on its main thread.
									mProgressDialog.dismiss();

									mHandler.post(new Runnable() {

										@Override
										public void run() {

											if (result) {

												handleResponse(response);

											} else {

												Util.showNetworkErrorDialog(ConsultionCommentsListActivity.this);
											}
										}
									});
								}
							});
				}

			}.start();
		}
	}

	/**
	 * Expects {"objs":[{"items":[...]}]} with string id, content and type in each item. A missing
	 * key or an empty objs array throws JSONException, which is only printed, and the adapter is
	 * then not notified.
	 */
	private void handleResponse(String html) {

		if (html != null) {

			try {

				JSONObject json = new JSONObject(html);
				JSONArray array = json.getJSONArray("objs");
				JSONObject obj0 = array.getJSONObject(0);
				JSONArray array_comments = obj0.getJSONArray("items");

				// Counts every item, including the first REPLY and all after it. Example: items of
				// type Q, Q, REPLY, Q give mCount 4 but only 2 listed rows.
				mCount = array_comments.length();
				// Each response holds the whole list, so it replaces the rows shown.
				mListData.clear();

				for (int i = 0; i < mCount; i++) {
					JSONObject tmp = array_comments.getJSONObject(i);

					CommentItem item = new CommentItem();
					item.id = tmp.getString("id");
					item.content = tmp.getString("content");
					String type = tmp.getString("type");

					// Only the entries before the first reply are listed
					if (TextUtils.equals(type, "REPLY")) {

						break;
					} else {

						mListData.add(item);
					}
				}

				HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) listView
						.getAdapter();

				BaseAdapter adapter = (BaseAdapter) headerViewAdapter
						.getWrappedAdapter();

				adapter.notifyDataSetChanged();

				// Uses the same test as the click handler, so the footer shows exactly when a
				// click would advance mOffset.
				if (mOffset + pageSize < mCount) {

					footerView.setVisibility(View.VISIBLE);

				} else {

					footerView.setVisibility(View.GONE);
				}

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
		public Object getItem(int index) {

			return mListData.get(index);
		}

		@Override
		public long getItemId(int index) {

			// The position doubles as the id, since CommentItem ids are strings.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			Holder holder = null;

			// Recycled rows reuse the Holder kept in their tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = View.inflate(ConsultionCommentsListActivity.this,
						android.R.layout.simple_list_item_1, null);

				holder = new Holder();
				holder.content = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(holder);

			} else {

				holder = (Holder) convertView.getTag();
			}

			holder.content.setText(mListData.get(index).content);

			return convertView;
		}

	}

	class Holder {
		private TextView content;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuinflater = getMenuInflater();

		menuinflater.inflate(R.menu.consultion_list_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The item with order 100 opens ConsultionNewCommentActivity with this consultionId. Every
		// item, matched or not, is reported as handled.
		if (item.getOrder() == 100) {

			Intent intent = new Intent(this,
					ConsultionNewCommentActivity.class);
			intent.putExtra("consultionId", mConsultionId);
			startActivity(intent);
		}

		return true;
	}
}
