/*
 * Shows a paged list of consultations fetched from the server, ten rows per request, with
 * pull-to-refresh and a load-more footer button. requestAsyc shows a progress dialog and runs an
 * HTTP GET on a new thread with the current mOffset. It then posts the result through mHandler to
 * the UI thread, where handleResponse appends parsed rows to mListData and shows or hides the
 * footer by comparing against totalCount. mOffset, mCount and mListData are shared by the footer
 * button, the refresh listener, the request callback and the adapter. Each row's buttons share the
 * item, open its comments, or add a like through a PUT request.
 */
package com.landarel.dan_tax.consultion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;
import com.landarel.dan_tax.view.PullRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultionListActivity extends Activity{
    private PullRefreshListView listView = null;
    private CommentListAdapter mAdapter = null;
    private List<ListItem> mListData = new ArrayList<ListItem>();
    private Handler mHandler = new Handler();    
    /**
     * Rows requested per call, and also the step by which mOffset moves.
     */
    private static final int pageSize = 10;
    /**
     * Total row count on the server, replaced by totalCount on each parsed response; until then it
     * lets the load-more check pass.
     */
    private int mCount = 100;
    /**
     * Start index of the most recently requested page; the footer advances it, a refresh resets
     * it, and a failed request steps it back.
     */
    private int mOffset = 0;
    private ProgressDialog mProgressDialog;
    private View footerView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线咨询");
        setContentView(R.layout.pull_refresh_listview);
        
        //UI部分
        listView = (PullRefreshListView) findViewById(R.id.pull_refresh_listView);

        footerView = this.getLayoutInflater().inflate(R.layout.listview_footer_more_button, null);
        TextView btnLoadMore = (TextView) footerView.findViewById(R.id.listview_footer_more_btn);
        btnLoadMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
              // Example with mCount 25: offset 0 becomes 10 (0+10<25), then 20 (10+10<25), then
              // 20+10=30 is not below 25, so no request goes past the end.
              if((mOffset + pageSize) < mCount){
                mOffset = mOffset + pageSize;
                requestAsyc();
              }
            }
        });  
        // Adding a footer makes ListView wrap mAdapter in a HeaderViewListAdapter, which
        // handleResponse unwraps; older platform versions also require the footer to be added
        // before setAdapter.
        listView.addFooterView(footerView);

        mAdapter = new CommentListAdapter();        
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {          
            @Override  
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the pull-to-refresh header takes the first position
                onCommentPressed(i - 1);
            } 
          });
       
        listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset and list are reset before the request because handleResponse only
                // appends. Without the clear, a refresh would duplicate rows. The adapter is told
                // at once, so the list holds no rows that are gone, even if the request fails.
                mOffset = 0;
                mListData.clear();
                mAdapter.notifyDataSetChanged();
                requestAsyc();
                // The refresh indicator ends as soon as the request thread starts, not when the
                // response arrives.
                listView.onRefreshComplete();
            }
            @Override
            public void onAddMore() {
                // Loading more is done only by the footer button, so this callback just ends the
                // refresh state.
                listView.onRefreshComplete();
            }
        });   

        // Initial load of the first page; the footer is hidden now, and handleResponse later
        // decides whether to show it.
        mOffset = 0;
        requestAsyc();
        footerView.setVisibility(View.GONE);
    }
    
    private void requestAsyc(){
        // The dialog is kept in a field so the response callback can dismiss it; a second request
        // started before the first returns replaces the reference.
        mProgressDialog = ProgressDialog.show(this, null, "加载中...");
        new Thread(){
            @Override
            public void run(){
                // mOffset is read on the background thread when the URL is built, so it uses
                // whatever value the UI thread last set.
                HttpHelper.getRequest(ServerAPI.getConsultionListURL(mOffset, pageSize), 
                        new HttpHelper.ResponseListener(){
                    public void onResponse(final boolean result, final String response){
                        mProgressDialog.dismiss();
                        // mHandler was created with the activity on the main thread, so
                        // handleResponse and the error dialog run there.
                        mHandler.post(new Runnable(){
                            public void run(){
                                if(result){
                                    handleResponse(response);
                                } else {
                                    // the failed page is asked for again by the next tap
                                    if (mOffset >= pageSize)
                                        mOffset -= pageSize;
                                    Util.showNetworkErrorDialog(ConsultionListActivity.this);
                                }
                            }
                        });
                    }
                });
            }
        }.start();        
    }

    private void onSharePressed(int index){
        String id = mListData.get(index).id;
        String url = ServerAPI.getConsultionViewURL(id);
        String title = mListData.get(index).title;
        Util.shareContent(this, title, url);
    }

    /**
     * index is a position in mListData; list item clicks pass position minus one to skip the
     * header. comment_count excludes REPLY items, so a consultation with only a reply still opens
     * the new comment screen.
     */
    private void onCommentPressed(int index){
    	
        /*如果有评论则显示评论列表，否则直接进入添加评论页面*/
    	if(mListData.get(index).comment_count<1){
    		   Intent intent = new Intent(this,ConsultionNewCommentActivity.class);
    		   intent.putExtra("consultionId", mListData.get(index).id);  
    		   startActivity(intent);
    	}else{
    		 Intent intent = new Intent(this,ConsultionCommentsListActivity.class);
    		 intent.putExtra("consultionId", mListData.get(index).id);  
    		 startActivity(intent);
    	}
    }

    /**
     * The adapter increments like_count before calling this, so on success a redraw shows the new
     * count. The body is {"id": id}, sent as a PUT to a URL built from the device IMEI.
     */
    private void onLikePressed(int index){
        final String id = mListData.get(index).id;
        mProgressDialog = ProgressDialog.show(this, null, "加载中...");
        new Thread(){
            @Override
            public void run(){
                Hashtable<String, String> map = new Hashtable<String, String>();
                map.put("id", id);
                Gson gson = new GsonBuilder().create();
                final String post_json = gson.toJson(map);
               HttpHelper.putRequest(
                        ServerAPI.getConsultionLikeURL(Util.getImei(ConsultionListActivity.this)), 
                        post_json, 
                        new HttpHelper.ResponseListener(){
                    public void onResponse(final boolean result, String response){
                        mProgressDialog.dismiss();
                        mHandler.post(new Runnable(){
                            public void run(){
                                if(result){
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Util.showNetworkErrorDialog(ConsultionListActivity.this);
                                }
                            }
                        });
                    }
                });
            }
        }.start();     
    }
 
    /**
     * Any missing required key throws JSONException, which stops the loop; rows parsed before that
     * stay in mListData, but the adapter is not notified and the footer is not updated.
     */
    private void handleResponse(String response){
        // A null response changes nothing, including mCount and the footer.
        if(response != null){
            try {            
                JSONObject mJsonResponse = new JSONObject(response);
                JSONArray jsonArray = mJsonResponse.getJSONArray("objs");
                mCount = mJsonResponse.getInt("totalCount");
                for (int i = 0; i < jsonArray.length(); i++) {                    
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ListItem item = new ListItem();
                    String id = jsonObj.getString("id");
                    String title = jsonObj.getString("title");
                    String content = jsonObj.getString("content");
                    int like_count = jsonObj.getInt("likeCount");
                    boolean replied = jsonObj.getBoolean("replied");
                    String time_server = jsonObj.getString("createTime");
                    // optInt yields 0 when subCount is absent, where getInt would throw.
                    int comment_count_server = jsonObj.optInt("subCount");
                    JSONArray item_array = jsonObj.getJSONArray("items");
                    // Each REPLY item overwrites item.reply, so the last one wins, and removes one
                    // from the count. Example: subCount 3 with one REPLY gives comment_count 2; a
                    // missing subCount with one REPLY gives -1.
                    for(int j =0; j< item_array.length(); j++){
                        JSONObject comment_item = item_array.getJSONObject(j);
                        String comment_type = comment_item.getString("type");
                        if(TextUtils.equals(comment_type, "REPLY")){
                            item.reply = comment_item.getString("content");
                            comment_count_server --;
                        }
                    }
                    item.id = id;
                    item.isReplied = replied;
                    item.title = title;
                    item.content = content;
                    item.time = time_server;
                    item.like_count = like_count;
                    item.comment_count = comment_count_server;
                    
                    mListData.add(item);
                }
                ((BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                // Example: mOffset 10 with mCount 20 gives 20 >= 20, so the footer hides; with
                // mCount 25 it stays visible.
                if((mOffset + pageSize) >= mCount){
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
     * Reads mListData directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private class CommentListAdapter extends BaseAdapter{

        @Override
        public View getView(final int index, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                // A new row is inflated only when there is no recycled view; its child views are
                // cached in a Holder stored as the tag.
                view = View.inflate(ConsultionListActivity.this, R.layout.consultion_list_item, null);
                holder = new Holder();                
                holder.title = (TextView) view.findViewById(R.id.consultion_list_item_title);
                holder.content = (TextView) view.findViewById(R.id.consultion_list_item_content);
                holder.time = (TextView) view.findViewById(R.id.consultion_list_item_time);
                holder.reply = (TextView) view.findViewById(R.id.consultion_list_item_reply);
                holder.comment_count = (TextView) view.findViewById(R.id.consultion_list_item_comment_number);
                holder.like_count = (TextView) view.findViewById(R.id.consultion_list_item_like_number);
                holder.share_btn = (ImageView)view.findViewById(R.id.consultion_list_item_share);
                holder.comments_btn = (ImageView)view.findViewById(R.id.consultion_list_item_comment);
                holder.like_btn = (ImageView)view.findViewById(R.id.consultion_list_item_like);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // bound on every call so recycled rows act on their current position
            holder.share_btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    onSharePressed(index);
                }
            });
            holder.comments_btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    onCommentPressed(index);
                }
            });                
            holder.like_btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // The count is raised before the request so that the redraw after a successful
                    // PUT shows it.
                    int count = mListData.get(index).like_count;
                    mListData.get(index).like_count = count + 1;
                    onLikePressed(index);
                }
            });

            holder.title.setText(mListData.get(index).title);
            holder.content.setText(mListData.get(index).content);      
            String time_server = mListData.get(index).time;
            // Parses the server's createTime, which carries a numeric zone offset, and prints it
            // as "yy-MM-dd HH:mm" in the device's default time zone. If parsing fails, the time
            // view is left unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
              Date date = formatter.parse(time_server);
              SimpleDateFormat formatter1 = new SimpleDateFormat("yy-MM-dd HH:mm");
              String time = formatter1.format(date);
              holder.time.setText(time);
            } catch (ParseException e1) {
              e1.printStackTrace();
            }         
            holder.reply.setText(mListData.get(index).reply);
            // Appending "" turns the int into text; setText(int) would treat the number as a
            // string resource id.
            holder.comment_count.setText(mListData.get(index).comment_count+"");
            holder.like_count.setText(mListData.get(index).like_count+"");
            return view;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    class Holder {
        private TextView title;
        private TextView content;    
        private TextView time;  
        private TextView reply;
        private TextView comment_count;
        private TextView like_count;
        private ImageView share_btn;       
        private ImageView comments_btn;
        private ImageView like_btn;
    }

    /**
     * One parsed consultation; reply stays null when the server sent no REPLY item for it.
     */
    public static class ListItem {
        public String id;
        public boolean isReplied;
        public String title;
        public String content;
        public String time;
        public String reply;
        public int comment_count;
        public int like_count;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.consultion_list_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
      // The compose action is matched by its order value in the menu resource, not by id; every
      // selection returns true.
      if (100 == item.getOrder()){
        Intent intent = new Intent(this, ConsultionComposerActivity.class);
        this.startActivity(intent);
      }
      return true;
    }  
}
