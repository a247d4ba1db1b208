/*
 * Shows the saved favourites from the JSON that DataHelper stores. The user can delete an item
 * with the list's delete button, and a tapped item's HTML opens in WebViewActivity. onCreate wires
 * the list, adapter and listeners, then getFavorData replaces mListData with the parsed list; the
 * adapter reads the field on every call, so it sees the new list. A tap first checks
 * HtmlTextSimpleCache by type and id. On a miss, requestAsyc fetches WebUrl on a background
 * thread, and handleResponse, back on the UI thread, caches the page and opens it. handleResponse
 * uses currentItem as it stands when the response arrives.
 */
package com.landarel.dan_tax.favor;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.WebViewActivity;
import com.landarel.dan_tax.cache.HtmlTextSimpleCache;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.util.Util;
import com.landarel.dan_tax.view.DeleteListView;

import java.util.ArrayList;
import java.util.List;

public class FavorListActivity extends Activity {
	private Handler mHandler = null;
	private DeleteListView listView;
	/**
	 * The list is replaced rather than filled by getFavorData, and it is null when nothing is
	 * stored, a case that getCount allows for.
	 */
	private List<FavorItem> mListData = new ArrayList<FavorItem>();
	private View footerView;
	private int mCount;
	private int mOffset;
	private static final int pageSize = 100;
	private ProgressDialog mProgressDialog;
	/**
	 * Set on every tap. It is read later by requestAsyc's thread and by handleResponse.
	 */
	private FavorItem currentItem;
	
	/**
	 * Gson maps each stored JSON object onto these fields by name, so the field names, including
	 * WebUrl's capitals, must match the keys in the saved JSON.
	 */
	public static class FavorItem {
		public String name;
		public String id;
		public String WebUrl;
		public String type;
		
		/**
		 * Two items are equal when their ids match, whatever their names. Any other object falls
		 * back to identity comparison.
		 */
		@Override
		public boolean equals(Object obj) {
		    if (obj instanceof FavorItem) {
		    	FavorItem u = (FavorItem) obj;
		        return this.id.equals(u.id);
		    }
		    return super.equals(obj);
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);	
		setTitle("收藏");
		setContentView(R.layout.favorlist_activity);
		mHandler = new Handler();
		listView = (DeleteListView)findViewById(R.id.delete_listview);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer_more_button, null);
		TextView btnLoadMore = (TextView)footerView.findViewById(R.id.listview_footer_more_btn);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOffset + pageSize < mCount) {
					mOffset += pageSize;
					
				}
			}
		});
		listView.addFooterView(footerView);
		// Declared final so the delete listener below can notify it after a removal.
		final CommentListAdapter adpter = new CommentListAdapter();
		listView.setAdapter(adpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Log.d("XXXXXX", "click on index: " + index);
				// With no header views, the row index equals the item's position in mListData.
				currentItem = mListData.get(index);
				// A null result means the page is not cached, so it is fetched instead.
				String html = HtmlTextSimpleCache.getUrlCache(FavorListActivity.this, currentItem.type, currentItem.id);
				if(html != null){
					Intent intent = new Intent(FavorListActivity.this, WebViewActivity.class);
					intent.putExtra("html", html);
					startActivity(intent);
				}
				else{
					requestAsyc();
				}			
			}
		});
		
		listView.setDelButtonClickListener(new DeleteListView.DelButtonClickListener(){
			public void clickHappend(int position) {
			    // The list is persisted before the adapter is notified, so the redraw and the
			    // stored JSON agree; for example, removing position 1 from [a, b, c] stores [a,
			    // c].
			    removeFavorItem(position);	
			    adpter.notifyDataSetChanged();
			}});
		
		mOffset = 0;
		
		footerView.setVisibility(View.GONE);
		// Runs after setAdapter; the adapter reads mListData lazily, so it shows the list loaded
		// here.
		getFavorData();
	}
	
	private void getFavorData(){
		String favor_str = DataHelper.getInstance().getFavorData(FavorListActivity.this);
		Gson gson = new Gson();
		// Gson returns null for the empty string DataHelper gives when nothing is saved, which
		// leaves mListData null.
		mListData = gson.fromJson(favor_str, new TypeToken<List<FavorItem>>() {}.getType());	
	}
	
	private void removeFavorItem(int position){
		Gson gson = new Gson();
		mListData.remove(position);
		// The whole remaining list is serialized, replacing the previous JSON entirely.
		String gson_str = gson.toJson(mListData);
		DataHelper.getInstance().setFavorData(FavorListActivity.this, gson_str);
		Util.showAlertDialog(this, "删除成功");
	}
	
	private void requestAsyc(){
		// Shown on the UI thread before the worker starts; the response callback dismisses it on
		// both success and failure.
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");		
	    new Thread() {
	        @Override public void run() {
	            // The UI work is posted to mHandler, which was created on the main thread in
	            // onCreate, so handleResponse and the error dialog run there whichever thread
	            // calls onResponse.
	            HttpHelper.getRequest(currentItem.WebUrl, new HttpHelper.ResponseListener(){
	            	@Override
	            	public void onResponse(final boolean result, final String response){
	            		mProgressDialog.dismiss();
	            		mHandler.post(new Runnable() {
		                    @Override public void run() {
		                       if(result){
		                    	   handleResponse(response);
		                       }
		                       else{
		                    	   Util.showNetworkErrorDialog(FavorListActivity.this);
		                       }
		                    }
		                });
	            		
	            	}
	            });
	        }
	    }.start();
	}
	
	private void handleResponse(String content){
		// A successful response with null content only dismisses the dialog and opens nothing.
		if(content != null){
			// Caching before opening means the next tap on the same item skips the network.
			HtmlTextSimpleCache.setUrlCache(this, content, currentItem.type, currentItem.id);
			
			Intent intent = new Intent(FavorListActivity.this, WebViewActivity.class);
			intent.putExtra("html", content);
			startActivity(intent);
		}
	} 
		
	private class CommentListAdapter extends BaseAdapter {

		public CommentListAdapter() {
			super();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
	        
	        if (convertView == null) {
	            /* Inflate the list_item layout if we were handed a null View */
	            convertView = View.inflate(FavorListActivity.this,
	                android.R.layout.simple_list_item_1, null);
	            /* Construct an Holder object for the list item. */
	            holder = new Holder();

	            /* Use the inflated View to extract the widgets. */
	            holder.name = (TextView)convertView.findViewById(android.R.id.text1);
	            /* Store the holder with the view. */
	            convertView.setTag(holder);
	        } else {
	            /* View is recycled, Holder was stored as a tag. Recycle it as well. */
	            holder = (Holder)convertView.getTag();
	        }	        
	        holder.name.setText(mListData.get(position).name);
			return convertView;
		}

		public int getCount() {
			// Guards against the null list left by an empty favourites string.
			return mListData == null ? 0 : mListData.size();
		}

		public Object getItem(int index) {
			return mListData.get(index);
		}

		/**
		 * Uses the row position as the id.
		 */
		public long getItemId(int id) {
			return id;
		}

	}
	
	/**
	 * Caches each recycled row's TextView so getView avoids repeated findViewById calls.
	 */
	class Holder{
		private TextView name;
	}
}
