/*
 * Looks up a taxpayer's status by identification number and name. Both values are required and are
 * posted as form fields from a worker thread. On the main thread, Util.parseTaxPayerResult narrows
 * the HTML reply, and handleResponse parses that fragment with Jsoup. Exactly one header row and
 * one data row are expected, and their cell texts become parallel keys and values lists sent to
 * TaxPayerSearchResultActivity. Any other row count shows a not-found alert, and a cell-count
 * mismatch shows the network error dialog.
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
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TaxPayerSearchActivity extends Activity {

	private EditText mTaxpayerNubmer = null;
	private EditText mTaxpayerName = null;
	private Button mSubmitBtn = null;
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涉税查询");
		setContentView(R.layout.search_taxpayer_activity);
		mTaxpayerNubmer = (EditText) findViewById(R.id.search_taxpayer_number_input);
		mTaxpayerName = (EditText) findViewById(R.id.search_taxpayer_name_input);
		mSubmitBtn = (Button) findViewById(R.id.search_taxpayer_submit_btn);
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
		// Runs on first show and on each return from the result screen, so earlier input never
		// stays in the fields.
		mTaxpayerNubmer.setText("");
		mTaxpayerName.setText("");
	}

	private void requestAsyc() {
		final String nubmer = mTaxpayerNubmer.getText().toString();
		// An empty number uses the shared Util alert, while an empty name builds a titled
		// AlertDialog inline; both return before the progress dialog or thread start.
		if (TextUtils.isEmpty(nubmer)) {
			Util.showAlertDialog(this, "纳税人识别号为空！");
			return;
		}
		final String name = mTaxpayerName.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(
					"纳税人名称不可为空！").create();
			alertDialog.show();
			return;
		}

		mProgressDialog = ProgressDialog.show(this, null, "加载中...");

		new Thread() {
			@Override
			public void run() {
				// The keys are the form parameter names the server reads.
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("nsrsbh", nubmer);
				map.put("nsrmc", name);
				HttpHelper
						.postRequest(
								"http://wsbst.tax.ln.cn/nsrztzg.do?service=nsrztzgServiceImpl&method=getList",
								map, new HttpHelper.ResponseListener() {

									@Override
									public void onResponse(final boolean result,
											final String response) {
										mProgressDialog.dismiss();
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (result) {
													// Narrowing the HTML inside the posted runnable
													// keeps both the parsing and the dialogs on the UI
													// thread.
													String content = Util
															.parseTaxPayerResult(response);
													handleResponse(content);
												} else {
													Util.showNetworkErrorDialog(TaxPayerSearchActivity.this);
												}
											}
										});
									}
								});
			}
		}.start();
	}

	private void handleResponse(final String response) {
		Document doc = Jsoup.parse(response);
		// All tr elements in the fragment are collected, nested ones included. A header plus one
		// data row gives 2 and proceeds; no rows, or a header plus two matches (3), gives the
		// not-found alert.
		Elements tr_element = doc.getElementsByTag("tr");
		if (tr_element.size() == 2) {// 1.表头 2.数据

			ArrayList<String> keys = new ArrayList<String>();
			// Only td cells are matched, so a header made of th cells would give zero keys and
			// fail the size check below.
			Elements tdes = tr_element.get(0).select("td");
			for (int i = 0; i < tdes.size(); ++i) {
				Element ele = tdes.get(i);
				keys.add(ele.text());
			}

			ArrayList<String> values = new ArrayList<String>();
			tdes = tr_element.get(1).select("td");
			for (int i = 0; i < tdes.size(); ++i) {
				Element ele = tdes.get(i);
				values.add(ele.text());
			}

			// Equal counts keep the result screen's index pairing valid, with key i labelling
			// value i; for example, 5 header cells and 5 data cells make 5 list rows.
			if (keys.size() == values.size()) {
				Intent intent = new Intent(this,
						TaxPayerSearchResultActivity.class);
				intent.putStringArrayListExtra("keys", keys);
				intent.putStringArrayListExtra("values", values);
				startActivity(intent);
			} else {
				Util.showNetworkErrorDialog(this);
			}
		} else {
			Util.showAlertDialog(this, "很抱歉，没有查到该纳税人状态及资格信息，请核对纳税人识别号或纳税人名称填写是否正确.");
		}
	}
}
