/*
 * Runs a one-question-at-a-time survey. onCreate reads the survey id and question count from the
 * intent, and a background thread fetches the questions. Each one is parsed into a Question
 * holding its CheckItems and rendered as a column of check boxes. The single options-menu item is
 * enabled only while some box is checked. Selecting it records the checked item ids as an Answer
 * and moves on. After the last index it PUTs all answers as a JSON array to a URL built from the
 * device IMEI.
 */
package com.landarel.dan_tax.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailActivity extends Activity{
	
	/**
	 * mCurIndex selects the shown entry of mQuestionList and is bounded by mTotalCount from the
	 * intent, not by the parsed list size. offset stays 0 and goes with mTotalCount into the
	 * detail request.
	 */
	private int mCurIndex = 0;
	private int offset = 0;
	private int mTotalCount = 0; 
	private Menu menuInstance;
	private List<Question> mQuestionList = null;
	/**
	 * mAnswerList grows by one Answer per question, in answer order. checkBoxs holds only the
	 * boxes of the question on screen.
	 */
	private List<Answer> mAnswerList = new ArrayList<Answer>();
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	
	private ProgressDialog mProgressDialog; 
	
	/**
	 * Built during construction on the main thread, so runnables posted to it run where views may
	 * be touched.
	 */
	private Handler mHandler = new Handler(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("问卷调查");
        setContentView(R.layout.survey_detail_activity);
        
        String surveyID = getIntent().getStringExtra("surveyId");
        // Defaults to 0 when no count extra is given. With 0, onCreateOptionsMenu inflates no
        // menu.
        mTotalCount = getIntent().getIntExtra("count", 0);
        requestAsyc(surveyID);
	}
	
	/**
	 * Shows a progress dialog, then issues the GET off the main thread. The response is handed
	 * back to the UI through mHandler.
	 */
	private void requestAsyc(final String id) {
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");

		new Thread() {
			@Override
			public void run() {
				HttpHelper.getRequest( ServerAPI.getSurveyDetailURL(offset, mTotalCount, id), 
						new HttpHelper.ResponseListener() {
							@Override
							public void onResponse(final boolean result, final String response) {
								mProgressDialog.dismiss();
								// Parsing and error dialogs must run on the main thread, so the
								// result and body are captured as finals and posted.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											handleResponse( response);
										} else {
											Util.showNetworkErrorDialog(SurveyDetailActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}
	
	/**
	 * Rebuilds mQuestionList from the "objs" array. Each object needs every listed key, otherwise
	 * getString or getInt throws JSONException, which is printed and ends parsing.
	 */
	private void handleResponse(String response){
		if(response != null){
			try {
				JSONObject jsonResp = new JSONObject(response);
				JSONArray quest_array = jsonResp.getJSONArray("objs");
				mQuestionList = new ArrayList<Question>();
				
				for (int i = 0; i < quest_array.length(); i++) {
					JSONObject jsonObj = quest_array.getJSONObject(i);
					Question question = new Question();
					question.id = jsonObj.getString("id");
					question.title = jsonObj.getString("title");
					question.type = jsonObj.getString("type");
					question.available = jsonObj.getBoolean("available");
					question.catagoryId = jsonObj.getString("catagoryId");
					question.subCount = jsonObj.getInt("subCount");
					question.items = new ArrayList<CheckItem>();
					
					JSONArray item_array = jsonObj.getJSONArray("items");
					for (int j = 0; j < item_array.length(); j++) {
						JSONObject item_obj = item_array.getJSONObject(j);
						CheckItem item = new CheckItem();
						item.id = item_obj.getString("id");
						item.questionId = item_obj.getString("questionnaireId");
						item.content = item_obj.getString("content");
						question.items.add(item);
					}
					mQuestionList.add(question);
				}
				
				// With no questions nothing is drawn and the menu item is left as it is.
				if (mQuestionList.size() > 0) {
					updateQuestrion();
					updateMenuItemEnable();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class CheckItem{
		public String id;
		public String questionId;
		public String content;
	}
	
	public class Question{
		public String id;
		public String title;
		public String type;
		public boolean available;
		public String catagoryId;
		public int subCount;
		public List<CheckItem> items;
	}
	
	/**
	 * Sets the title and appends one inflated CheckBox per item at position i. Its tag holds the
	 * CheckItem id that collectAnswer later reads back.
	 */
	private void updateQuestrion(){
		TextView title = (TextView)findViewById(R.id.survey_detail_question_textview);
		Question question = mQuestionList.get(mCurIndex);
		title.setText(question.title);
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.survey_detail_selction);
		
		for (int i = 0; i < question.items.size(); i++) {
			CheckBox checkBox = (CheckBox)getLayoutInflater().inflate(R.layout.checkbox_layout, null);
			checkBox.setText(question.items.get(i).content);
			checkBox.setTag(question.items.get(i).id);
			final String checkType = question.type;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// For "SINGLE" questions, checking a box clears every box, this one included,
					// then checks it again, so only the latest choice stays checked. Any other
					// type allows several boxes.
					if(TextUtils.equals(checkType, "SINGLE") && isChecked){
						for (CheckBox check : checkBoxs) {
							check.setChecked(false);
						}
						buttonView.setChecked(true);
					}
					
					updateMenuItemEnable();
				}
			});
			checkBoxs.add(checkBox);
			linearLayout.addView(checkBox, i);
		}
	}
	
	private void updateOptionItemText(){
		// Example with mTotalCount 3: indexes 0 and 1 title item 0 as the next-question label, and
		// index 2 gets the finish label.
		if(mCurIndex < (mTotalCount - 1) ){
			menuInstance.getItem(0).setTitle("下一个");
		}else if(menuInstance.size() > 0){
			menuInstance.getItem(0).setTitle("完成");
		}
	}
	
	private void updateMenuItemEnable(){
		boolean bEnable = false;
		// The item is enabled as soon as any box on the current question is checked.
		for (CheckBox check : checkBoxs) {
			if(check.isChecked()){
				bEnable = true;
				break;
			}
		}
		
		if(!bEnable){
			menuInstance.getItem(0).setEnabled(false);
		}else{
			menuInstance.getItem(0).setEnabled(true);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back is consumed by returning true, so the activity closes only when the confirm button
		// calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SurveyDetailActivity.this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SurveyDetailActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	private void nextQuestrion(){
		// The answer must be collected before mCurIndex changes, because collectAnswer reads the
		// current question and clears its boxes.
		collectAnswer();
		if(mCurIndex < (mTotalCount - 1) ){
			mCurIndex++;
		}else{
			submitAnswers();
		}
		updateQuestrion();
		updateMenuItemEnable();
		updateOptionItemText();
	}
	
	private void submitAnswers(){
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");

		new Thread() {
			@Override
			public void run() {
				Gson gson  = new GsonBuilder().create();
		        // Gson serializes each Answer's public fields, id and items, into one JSON array,
		        // which is sent as the PUT body.
		        JsonArray myCustomArray =  gson.toJsonTree(mAnswerList).getAsJsonArray();
				String imei = Util.getImei(SurveyDetailActivity.this);
				HttpHelper.putRequest( ServerAPI.updateSurveyAnswerURL(imei), myCustomArray.toString(), 
						new HttpHelper.ResponseListener() {
							@Override
							public void onResponse(final boolean result, final String response) {
								mProgressDialog.dismiss();
								mHandler.post(new Runnable(){
									@Override
									public void run() {
										if(result){						
											Util.showAlertDialogAndFinish(SurveyDetailActivity.this, "提交成功！");
										}else{
											Util.showNetworkErrorDialog(SurveyDetailActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}
	
	public class Answer{
		public String id;
		public List<AnswerItem> items;
	}
	
	public class AnswerItem{
		public String id;
	}
	
	/**
	 * Turns each checked box's tag into an AnswerItem. An answer with no checked boxes still gets
	 * an empty items list.
	 */
	private void collectAnswer(){
		Question question = mQuestionList.get(mCurIndex);
		Answer answer = new Answer();
		answer.id = question.id;
		answer.items = new ArrayList<AnswerItem>();
		
		for (CheckBox checkBox : checkBoxs) {
			if(checkBox.isChecked()){
				AnswerItem item = new AnswerItem();
				item.id = (String)checkBox.getTag();
				answer.items.add(item);
			}
		}
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.survey_detail_selction);
		// Removing the views and clearing checkBoxs leaves an empty column for updateQuestrion to
		// fill.
		linearLayout.removeAllViews();
		checkBoxs.clear();
		mAnswerList.add(answer);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    if (mTotalCount >= 1) {
	    	inflater.inflate(R.menu.survey_detail_menu, menu);
		}
	    // Kept so later calls can retitle and enable item 0 after the menu has been created.
	    menuInstance = menu;
	    updateOptionItemText();
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int orderId = item.getOrder();
		// Only an item with order 100 advances the survey. Every selection is reported as handled.
		if(orderId == 100){
			nextQuestrion();
		}
		
		return true;
	}
}
