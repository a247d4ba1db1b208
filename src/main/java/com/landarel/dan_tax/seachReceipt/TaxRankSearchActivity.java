/*
 * Credit-rating lookup that needs only one of name or number and refuses the request only when
 * both are empty. ServerAPI.getTaxRankURL builds a GET URL on a worker thread, and the reply
 * returns to the main thread through mHandler. A non-empty body is forwarded unchanged as JSON to
 * TaxRankSearchResultActivity. An empty body shows an alert naming the taxpayer as not found among
 * the rated taxpayers.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.util.Util;

public class TaxRankSearchActivity extends Activity {
	private EditText mTaxpayerNubmer = null;
	private EditText mTaxpayerName = null;
	private Button mSubmitBtn = null;
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("信用查询");
		setContentView(R.layout.search_taxrank_activity);
		mTaxpayerNubmer = (EditText) findViewById(R.id.search_taxrank_number_input);
		mTaxpayerName = (EditText) findViewById(R.id.search_taxrank_name_input);
		mSubmitBtn = (Button) findViewById(R.id.search_taxrank_submit_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestAsyc();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTaxpayerNubmer.setText("");
		mTaxpayerName.setText("");
	}

	private void requestAsyc() {
		final String number = mTaxpayerNubmer.getText().toString();
		final String name = mTaxpayerName.getText().toString();
		// For example, a filled number with an empty name passes this check, and the empty name
		// goes into the URL as is.
		if (TextUtils.isEmpty(number) && TextUtils.isEmpty(name)) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(
					"输入不可同时为空！").create();
			alertDialog.show();
			return;
		} else {
			mProgressDialog = ProgressDialog.show(this, null, "加载中...");
			new Thread() {
				@Override
				public void run() {
					// Building the URL inside the thread uses the final name and number captured
					// when the button was tapped.
					final String url = ServerAPI.getTaxRankURL(name, number);
					HttpHelper.getRequest(url, new HttpHelper.ResponseListener() {

						@Override
						public void onResponse(final boolean result,
								final String response) {
							mProgressDialog.dismiss();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (result) {
										// The name is passed along only for the not-found message;
										// if only the number was entered, that message has an
										// empty name in it.
										handleResponse(response, name);
									} else {
										Util.showNetworkErrorDialog(TaxRankSearchActivity.this);
									}
								}
							});
						}
					});
				}
			}.start();
		}
	}

	private void handleResponse(final String response, final String taxPayer) {
		// Only emptiness is checked here; any non-empty body opens the result screen, which does
		// the JSON parsing.
		if (response != null && response.length() > 0) {
			Intent intent = new Intent(this, TaxRankSearchResultActivity.class);
			intent.putExtra("ret_json", response);
			startActivity(intent);
		} else {
			Util.showAlertDialog(this, "纳税人" + taxPayer
					+ "不是辽宁省2012年度－2013年度纳税信用等级A级纳税人");
		}

	}
}
