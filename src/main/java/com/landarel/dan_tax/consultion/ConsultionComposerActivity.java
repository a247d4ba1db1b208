/*
 * Lets the user write a new consultation with a title and content and submit it to the server. The
 * options item with order 100 runs publishConsultion, which checks both fields and then calls
 * submitAnswers. That method sends them as JSON on a background thread and reports the outcome on
 * the main thread through mHandler.
 */
package com.landarel.dan_tax.consultion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

import java.util.Hashtable;

public class ConsultionComposerActivity extends Activity {

	private EditText mTitleText = null;
	private EditText mContentText = null;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("在线咨询");

		setContentView(R.layout.consultion_composer_activity);

		mTitleText = (EditText) findViewById(R.id.consultion_composer_title);
		mContentText = (EditText) findViewById(R.id.consultion_composer_content);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.consultion_composer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getOrder() == 100) {

			publishConsultion();
		}

		return true;
	}

	/**
	 * The title is checked first, so with both fields empty only the title alert appears.
	 * Whitespace-only text passes, because isEmpty checks only length.
	 */
	private void publishConsultion() {

		String title = mTitleText.getText().toString();

		if (TextUtils.isEmpty(title)) {

			Util.showAlertDialog(this, "标题不可空");

		} else {

			String content = mContentText.getText().toString();

			if (TextUtils.isEmpty(content)) {

				Util.showAlertDialog(this, "内容不可空");
			} else {

				submitAnswers(title, content);
			}
		}
	}

	private void submitAnswers(final String title, final String content) {

		mProgressDialog = ProgressDialog.show(ConsultionComposerActivity.this, null,
				"加载中...");

		new Thread() {

			@Override
			public void run() {

				// Hashtable refuses null values; both strings here come from toString in
				// publishConsultion.
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("title", title);
				map.put("content", content);

				Gson gson = new GsonBuilder().create();
				// Gson turns the map into a flat JSON object such as
				// {"title":"...","content":"..."}, with keys in the Hashtable's iteration order.
				String post_json = gson.toJson(map);

				// The device IMEI from Util.getImei is built into the request URL.
				String URL = ServerAPI
						.createConsultionURL(Util.getImei(ConsultionComposerActivity.this));

				HttpHelper.putRequest(URL, post_json,
						new HttpHelper.ResponseListener() {

							@Override
							public void onResponse(final boolean result, final String response) {

								// Dismissed on the callback's thread; the result dialogs are
								// posted to mHandler so they open on the main thread.
								mProgressDialog.dismiss();

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										if (result) {

											Util.showAlertDialogAndFinish(ConsultionComposerActivity.this, "提交成功！");
										} else {

											Util.showNetworkErrorDialog(ConsultionComposerActivity.this);
										}
									}
								});
							}
						});
			}

		}.start();

	}
}
