/*
 * Lets the user write a comment on one consultation, whose id arrives in the "consultionId" intent
 * extra. The menu item with order 100 runs publishConsultion, which checks the input before
 * submitAnswers starts a background thread. That thread PUTs a JSON body with content,
 * consultionId and type "COMMENT" to a URL built from the device IMEI. The outcome is posted
 * through mHandler to the UI thread, where success calls Util.showAlertDialogAndFinish and failure
 * shows the network error dialog.
 */
package com.landarel.dan_tax.consultion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.Hashtable;

public class ConsultionNewCommentActivity extends Activity{

    private ProgressDialog mProgressDialog;
    private EditText mContentText = null;
    private Handler mHandler = new Handler();
    private String mConsultionId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线咨询");
        this.setContentView(R.layout.consultion_new_comment_activity);
        
        mContentText = (EditText)this.findViewById(R.id.consultion_composer_content);
        // Null when the activity is started without the extra; publishConsultion refuses to submit
        // in that case.
        mConsultionId = this.getIntent().getStringExtra("consultionId");
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
      getMenuInflater().inflate(R.menu.consultion_composer_menu, menu);
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
      if (100 == item.getOrder()){
        publishConsultion();
      }
      return true;
    }  
    
    private void publishConsultion(){
        String content = mContentText.getText().toString();
        // Empty text is checked before the id; text made only of spaces is not empty and passes.
        if(TextUtils.isEmpty(content)){
          Util.showAlertDialog(this, "内容不可空");
        } else if(mConsultionId == null){
          Util.showAlertDialog(this, "数据错误");
        } else {
          submitAnswers(content);
        }  
    }
   
    private void submitAnswers(final String content) {
        mProgressDialog = ProgressDialog.show(this, null, "加载中...");
        new Thread() {
            @Override
            public void run() {
                // Hashtable rejects null values, so the null-id check in publishConsultion must
                // run before this; Gson writes the three entries as one JSON object.
                Hashtable<String,String> map = new Hashtable<String,String>();
                map.put("content", content);
                map.put("consultionId", mConsultionId);
                map.put("type", "COMMENT");
                Gson gson = new GsonBuilder().create();
               final String post_json = gson.toJson(map);
                HttpHelper.putRequest(ServerAPI.getConsultionNewCommentURL(Util.getImei(ConsultionNewCommentActivity.this)), 
                        post_json, new HttpHelper.ResponseListener() {
                    public void onResponse(final boolean result, String response) {
                        mProgressDialog.dismiss();
                        
                        mHandler.post(new Runnable() {
                            public void run() {
                                if(result){
                                    Util.showAlertDialogAndFinish(ConsultionNewCommentActivity.this,"提交成功！");
                                } else {
                                    Util.showNetworkErrorDialog(ConsultionNewCommentActivity.this);
                                }    
                            }
                        });
                    }
                });
            }
        }.start();
    }    
}
