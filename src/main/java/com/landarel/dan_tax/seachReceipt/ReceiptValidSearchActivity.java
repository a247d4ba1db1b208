/*
 * Looks up whether a receipt is genuine. Three identifying values are read from the screen, each
 * must be non-empty, and they are then posted as form fields from a worker thread while a progress
 * dialog is shown. The listener's result goes back to the main thread through mHandler. There,
 * handleResponse either shows an error text that Util pulls out of the returned HTML, or opens
 * WebViewActivity with the success fragment. onResume clears the inputs, so each return to this
 * screen starts blank.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.WebViewActivity;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.util.Util;

import java.util.Hashtable;

public class ReceiptValidSearchActivity extends Activity {
	private EditText mReceiptValidId = null;
	private EditText mReceiptValidNumber = null;
	private EditText mReceiptValidPin = null;
	private Button mSubmitBtn = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Built when the activity is constructed, so runnables posted from the network callback run on
	 * the UI thread, where the dialogs and startActivity are called.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涉税查询");
		setContentView(R.layout.search_receipt_valid_activity);
		mReceiptValidId = (EditText) findViewById(R.id.search_receipt_valid_id_input);
		mReceiptValidNumber = (EditText) findViewById(R.id.search_receipt_valid_number_input);
		mReceiptValidPin = (EditText) findViewById(R.id.search_receipt_valid_pin_input);
		mSubmitBtn = (Button) findViewById(R.id.search_receipt_valid_submit_btn);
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
		// onResume runs after onCreate and on every return to this screen, so the fields are empty
		// both on first show and after coming back from the result page.
		mReceiptValidId.setText("");
		mReceiptValidNumber.setText("");
		mReceiptValidPin.setText("");
	}

	private void requestAsyc() {
		final String id = mReceiptValidId.getText().toString();
		// Checks run in field order and stop at the first empty value, so one tap raises at most
		// one alert; nothing trims the input, so a value of only spaces passes.
		if (TextUtils.isEmpty(id)) {
			Util.showAlertDialog(this, "发票代码为空！");
			return;
		}
		final String number = mReceiptValidNumber.getText().toString();
		if (TextUtils.isEmpty(number)) {
			Util.showAlertDialog(this, "发票号码为空！");
			return;
		}
		final String pin = mReceiptValidPin.getText().toString();
		if (TextUtils.isEmpty(pin)) {
			Util.showAlertDialog(this, "发票真伪查询码为空！");
			return;
		}

		// Kept in a field so the listener, which runs later and elsewhere, can dismiss it.
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		new Thread() {
			@Override
			public void run() {
				// id, number and pin were captured as final locals before the thread started, so
				// edits made while the request runs do not change what is sent.
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("fpdm", id);
				map.put("fphm", number);
				map.put("fpzwcxm", pin);
				HttpHelper.postRequest(
						"http://wsbst.tax.ln.cn/zwcx.do?method=search", map,
						new HttpHelper.ResponseListener() {

							@Override
							public void onResponse(final boolean result,
									final String response) {
								mProgressDialog.dismiss();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// A false result skips the response entirely and shows the
										// generic network error.
										if (result) {
											handleResponse(response);
										} else {
											Util.showNetworkErrorDialog(ReceiptValidSearchActivity.this);
										}
									}
								});
							}
						});
			}
		}.start();
	}

	private void handleResponse(final String html) {
		// A non-empty string from this call is taken as the server reporting a failure, and it is
		// narrowed again to the message shown; an empty one selects the success path.
		String res = Util.parseReceiptValidResultErr(html);
		if (!TextUtils.isEmpty(res)) {
			String err_str = Util.parseReceiptValidResultErrStr(res);
			Util.showAlertDialog(this, err_str);
		} else {
			String suc_str = Util.parseReceiptValidResultOKHtml(html);
			Intent intent = new Intent(this, WebViewActivity.class);
			// The extracted HTML is passed under the key "html" for the web view screen.
			intent.putExtra("html", suc_str);
			startActivity(intent);
		}
	}

}
