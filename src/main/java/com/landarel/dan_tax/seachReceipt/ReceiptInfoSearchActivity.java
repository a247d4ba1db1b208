/*
 * Looks up taxpayer receipt information. The user enters four values, which are checked for
 * emptiness and posted as form fields on a worker thread. The reply is turned into display text by
 * Util.parseReceiptInfoResult and shown in a dialog, while a failed request shows the shared
 * network-error dialog. The form is cleared whenever the screen resumes.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.util.Util;

import java.util.Hashtable;

public class ReceiptInfoSearchActivity extends Activity {

	private EditText mReceiptInfoRegId = null;
	
	private EditText mReceiptInfoNumber = null;
	
	private EditText mReceiptInfoId = null;
	
	private EditText mReceiptInfoName = null;
	
	private Button mSubmitBtn = null;
	
	private Handler mHandler = new Handler();
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("涉税查询");
		
		setContentView(R.layout.search_receipt_info_activity);
		
		mReceiptInfoRegId = (EditText)findViewById(R.id.search_receipt_info_regid_input);
		
		mReceiptInfoNumber = (EditText)findViewById(R.id.search_receipt_info_number_input);
		
		mReceiptInfoId = (EditText)findViewById(R.id.search_receipt_info_id_inputview);
		
		mReceiptInfoName = (EditText)findViewById(R.id.search_receipt_info_name_inputview);
		
		mSubmitBtn = (Button) findViewById(R.id.search_receipt_info_submit_btn);
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAsyc();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mReceiptInfoRegId.setText("");
		mReceiptInfoNumber.setText("");
		mReceiptInfoId.setText("");
		mReceiptInfoName.setText("");
	}
	
	/**
	 * Reads and checks the fields in the order registration id, name, receipt id, receipt number,
	 * which differs from the order in which their views are bound. The first empty one shows an
	 * alert and stops before any request.
	 */
	private void requestAsyc() {
		final String id = mReceiptInfoRegId.getText().toString();
		
		if (TextUtils.isEmpty(id)) {
			Util.showAlertDialog(this, "纳税人识别码为空！");
			return;
		}
		
		final String name = mReceiptInfoName.getText().toString();
		
		if (TextUtils.isEmpty(name)) {
			Util.showAlertDialog(this, "纳税人名称为空！");
			return;
		}
		
		final String pin = mReceiptInfoId.getText().toString();
		
		if (TextUtils.isEmpty(pin)) {
			Util.showAlertDialog(this, "发票代码为空！");
			return;
		}
		
		final String number = mReceiptInfoNumber.getText().toString();
		
		if (TextUtils.isEmpty(number)) {
			Util.showAlertDialog(this, "发票号码为空！");
			return;
		}
		
		// Dismissed in the response callback for both success and failure.
		mProgressDialog = ProgressDialog.show(ReceiptInfoSearchActivity.this, null, "加载中...");
		
		new Thread() {
			public void run() {
				
				Hashtable<String, String> map = new Hashtable<String, String>();
				
				map.put("nsrsbh", id);
				map.put("nsrmc", name);
				map.put("fpdm", pin);
				map.put("fphm", number);
				
				HttpHelper.postRequest("http://tax-service.example/fpxgxx.do?service=fpxgxxService&method=getResult", 
						map, new HttpHelper.ResponseListener() {
					
					@Override
					public void onResponse(final boolean result, final String response) {
						mProgressDialog.dismiss();
						// View and dialog work is posted to mHandler so it runs on the main
						// thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								
								if (result) {
									handleResponse(response);
								} else {
									Util.showNetworkErrorDialog(ReceiptInfoSearchActivity.this);
								}
							}
						});
					}
				});
			}
		}.start();
	}
	
	/**
	 * Shows the parsed text in a dialog titled 查询结果; no buttons are set on it here.
	 */
	private void handleResponse(String html) {
		final String res = Util.parseReceiptInfoResult(html);
		
		Dialog alertDialog = new AlertDialog.Builder(this). 
                setTitle("查询结果"). 
                setMessage(res).create(); 
        alertDialog.show(); 
	}
}
