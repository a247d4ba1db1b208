/*
 * Lists the available surveys by name in a pull-to-refresh list and opens SurveyDetailActivity for
 * a tapped row. It passes that survey's id and question count. A background GET fills mListData,
 * which CommentListAdapter renders. A footer "more" button is shown only while mOffset plus one
 * page is below mCount. Pull and add-more gestures only end the refresh indicator; they load
 * nothing.
 */
package com.landarel.dan_tax.survey;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListActivity extends Activity{
	
	private PullRefreshListView listView;
	private View footerView;
	private ProgressDialog mProgressDialog; 
	private Handler mHandler = new Handler(); 
    /**
     * mOffset advances in steps of pageSize when more is requested and starts at 0 in onCreate.
     */
    private static final int pageSize = 10;
    private int mOffset;
	private List<CommentItem> mListData = new ArrayList<CommentItem>();
	/**
	 * Number of surveys in the latest response, compared against mOffset to decide paging.
	 */
	private int mCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("问卷调查");
        setContentView(R.layout.pull_refresh_listview);
        
        listView = (PullRefreshListView) findViewById(R.id.pull_refresh_listView);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer_more_button, null);
		TextView btnLoadMore = (TextView)footerView.findViewById(R.id.listview_footer_more_btn);
		btnLoadMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Example with mCount 25: mOffset goes 0, 10, 20. At 20, 20 + 10 is not below 25,
				// so further taps do nothing.
				if(mOffset + pageSize < mCount){
					mOffset = mOffset + pageSize;
					requestAsyc();
				}
			}
        });
		
        listView.addFooterView(footerView);        
        listView.setAdapter(new CommentListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				Log.d("XXXXXX", "click on index: "+position);
				// Assumes one row ahead of the data rows, so position 1 maps to mListData index 0.
				int index = position-1;
				Intent detai_intent = new Intent(SurveyListActivity.this, SurveyDetailActivity.class);
				detai_intent.putExtra("surveyId", mListData.get(index).id);
				// This count becomes SurveyDetailActivity's mTotalCount, which bounds its question
				// index.
				detai_intent.putExtra("count", mListData.get(index).count);
				SurveyListActivity.this.startActivity(detai_intent);
			}
        });
        
        listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Both callbacks only end the refresh state; neither starts a request.
            	listView.onRefreshComplete();
            }
            
            @Override
            public void onAddMore() {
            	listView.onRefreshComplete();
            }
        });
        
        mOffset = 0;
        
        requestAsyc();
        // The footer stays hidden until handleResponse decides, from mCount, whether more rows
        // exist.
        footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows a progress dialog and runs the GET on a new thread. The result is posted through
	 * mHandler, so handleResponse runs on the main thread.
	 */
	private void requestAsyc() {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");

		new Thread() {
			@Override
			public void run() {
				HttpHelper.getRequest( ServerAPI.geSurveyListURL(), 
						new HttpHelper.ResponseListener() {
							@Override
							public void onResponse(final boolean result, final String response) {
								mProgressDialog.dismiss();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											handleResponse( response);
										} else {
											Util.showNetworkErrorDialog(SurveyListActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}
	
	private void handleResponse(String response) {
		if (response != null) {
			try {
				JSONObject jsonResp = new JSONObject(response);
				// Each response holds every survey, so it replaces the rows shown. mCount is the
				// size of the latest response.
				JSONArray coments_array = jsonResp.getJSONArray("objs");
				mListData.clear();
				for (int i = 0; i < coments_array.length(); i++) {
					JSONObject jsonObj = coments_array.getJSONObject(i);
					String survey = jsonObj.getString("name");
					int count = jsonObj.getInt("count");
					CommentItem item = new CommentItem(jsonObj.getString("id"), survey, null, count);
					mListData.add(item);
				}
				mCount = coments_array.length();
				// The list hands back a HeaderViewListAdapter wrapper, so the inner
				// CommentListAdapter is unwrapped to notify it of the new rows.
				HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter)listView.getAdapter();
				BaseAdapter mAdapter = (BaseAdapter)wrapperAdapter.getWrappedAdapter();
				mAdapter.notifyDataSetChanged();

				// Example: 8 surveys with mOffset 0 gives 10 >= 8, so the footer hides. 25 surveys
				// keeps it visible.
				if (mOffset + pageSize >= mCount) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One survey row, holding the id and question count that are passed on a tap and the name that
	 * is displayed.
	 */
	public static class CommentItem{
		private final String id;
		private final String name;
		private final String value; 
		private final int count;
		private Date date;
		
		public CommentItem(String id, String name, String value, int count){
			this.id = id;
			this.name = name;
			this.value = value;
			this.count = count;
		}
	}
	
	class Holder {
		private TextView name;
	}
	
	private class CommentListAdapter extends BaseAdapter{
	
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
	
			Holder holder = null;
			// A recycled row carries its Holder in the tag, so only new rows are inflated and
			// searched for text1.
			if (convertView == null) {
				convertView = View.inflate(SurveyListActivity.this, android.R.layout.simple_list_item_1, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(android.R.id.text1);
	
				convertView.setTag(holder);
			} else{
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mListData.get(position).name);
			return convertView;
		}	
	}	
}
