/*
 * Lets the user query a machine-printed receipt. On creation it opens a session with the tax
 * service, keeps the session cookie, and loads a verification image using that cookie. Submitting
 * checks six inputs and posts them on a worker thread as one JSON parameter string, sent with the
 * same cookie. The reply either opens the result screen with the raw text or shows the server's
 * message. Network work runs on background threads and UI changes go back through mHandler; both
 * buttons do nothing useful until the cookie is set.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MachineReceiptSearchActivity extends Activity {

	private EditText mReceiptValidId = null;
	
	private EditText mReceiptValidNumber = null;
	
	private EditText mReceiptOtherCode = null;
	
	private Button mSubmitBtn = null;
	
	private TextView mReRandBtn = null;
	
	private ImageView mImageView = null;
	
	private EditText mRandInput = null;
	
	private EditText mDateInput = null;
	
	private EditText mMoneyInput = null;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it from worker threads
	 * touch views on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Session cookie chosen in getCookieFromUrl; it stays null until that request succeeds, and
	 * both buttons refuse to act while it is null. It is written on a worker thread and read on
	 * the UI thread.
	 */
	private Cookie mCookie;
	
	/**
	 * Shared by the session/image load and the submit request; whichever finishes dismisses the
	 * dialog currently held here.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("涉税查询");
		
		setContentView(R.layout.machine_search_receipt_activity);
		
		LinearLayout main = (LinearLayout) (this.findViewById(R.id.machine_search_receipt_valid_activity_main));
		// Touching the empty area of the form hides the soft keyboard from the focused view's
		// window.
		main.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		mReceiptValidId = (EditText) findViewById(R.id.machine_search_receipt_valid_id_input);
		mReceiptValidNumber = (EditText) findViewById(R.id.machine_search_receipt_valid_number_input);
		mReceiptOtherCode = (EditText) findViewById(R.id.machine_search_receipt_other_code_input);
		
		mMoneyInput = (EditText)findViewById(R.id.machine_search_receipt_money_input);
		
		mImageView = (ImageView) findViewById(R.id.machine_search_receipt_rand_image);
		
		mRandInput = (EditText) findViewById(R.id.machine_search_receipt_rand_input);
		
		mDateInput = (EditText) findViewById(R.id.machine_search_receipt_date_input);
		
		mReRandBtn = (TextView) findViewById(R.id.machine_search_receipt_rerand_button);
		
		mSubmitBtn = (Button) findViewById(R.id.machine_search_receipt_valid_submit_btn);
		
		TextView noteText = (TextView)findViewById(R.id.machine_search_receipt_note_txt);
		noteText.setTextColor(Color.rgb(255,0, 0));
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cookie is only set after the session request returns, so a tap before that,
				// or after it failed, shows a retry alert instead of posting.
				if (mCookie == null) {
					Util.showAlertDialog(MachineReceiptSearchActivity.this, "网络错误，请重试");
				} else {
					sendRequestAsyc();
				}
			}
		});
		
		mReRandBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mCookie == null) {
					Util.showAlertDialog(MachineReceiptSearchActivity.this, "网络错误，请重试");
				} else {
					getRandImage();
				}
			}
		});
		
		initDataPicker();
		
		getCookieFromUrl();
	}

	
	private void initDataPicker() {
		final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picker's month is zero-based, hence +1; nothing is zero-padded, so the third
				// month, fifth day gives year-3-5.
				mDateInput.setText(new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1)).append("-").append(dayOfMonth));
			}

		};
		
		// 设置默认显示时间  
        final Calendar calendar = Calendar.getInstance();  
        
        // TYPE_NULL stops the keyboard from editing the field; the date only comes from the picker
        // dialog.
        mDateInput.setInputType(InputType.TYPE_NULL);
        
        mDateInput.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				// The calendar was read once in initDataPicker, so the dialog always opens on that
				// day, not on a date chosen earlier.
				DatePickerDialog dialog = new DatePickerDialog(MachineReceiptSearchActivity.this, dateListener, 
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	            dialog.show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and again when returning from the result screen; only these three
		// fields are cleared, while date, amount and verification code keep their text.
		mReceiptValidId.setText("");
		mReceiptValidNumber.setText("");
		mReceiptOtherCode.setText("");
	}
	
	private void getCookieFromUrl() {
		// This dialog stays up until getRandImage's posted runnable or the failure branch below
		// dismisses it.
		mProgressDialog = ProgressDialog.show(MachineReceiptSearchActivity.this, null, "加载中...");
		new Thread() {
			public void run() {
				
				List<Cookie> cookies = HttpHelper.getRequestCookies("http://203.0.113.10:7006/wlfpcy/wlfp/fpcy_gz/index.jsp");
				
				if (cookies != null) {
					// Picks the cookie named JSESSIONID; if none has that name, the loop ends
					// leaving the last cookie of the list in mCookie.
					for (int i = 0; i < cookies.size(); i++) {
						mCookie = cookies.get(i);
						
						if (TextUtils.equals(mCookie.getName(), "JSESSIONID")) {
							break;
						}
					}
					
					// Called on the same worker thread so the verification image is requested only
					// after the cookie has been chosen.
					getRandImage();
				} else {
					// A null list means the session request failed; the dialog is closed and an
					// alert shown on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							Util.showAlertDialog(MachineReceiptSearchActivity.this, "网络错误");
						}
					});
				}
			}
		}.start();
	}
	
	private void getRandImage() {
		new Thread() {
			public void run() {
				// Blocking download on this worker thread; the result may be null.
				final Bitmap bitmap = getImageFromUrl(
						"http://203.0.113.10:7006/wlfpcy/wlfp/fpcy_gz/image.jsp");
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// On first load this also closes the loading dialog opened by
						// getCookieFromUrl.
						mProgressDialog.dismiss();
						// A null bitmap from a failed download is passed on as is.
						mImageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Fetches and decodes an image over HTTP, sending the session cookie as name=value so the
	 * server ties the image to the same session the later query uses. Returns null when the URL is
	 * malformed or an I/O error occurs; those errors are only printed.
	 */
	private Bitmap getImageFromUrl(String url_str) {
		URL url = null;
		Bitmap myBitmap = null;
		try {
			url = new URL(url_str);
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			
			// 30000 ms limit applies to establishing the connection only; no read timeout is set
			// here.
			connection.setConnectTimeout(30000);
			
			connection.setRequestProperty("Cookie", 
					new StringBuilder().append(mCookie.getName()).append("=")
					.append(mCookie.getValue()).toString());
			
			connection.connect();
			InputStream input = connection.getInputStream();
			
			// decodeStream returns null if the bytes cannot be decoded as an image.
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}
	
	
	/**
	 * Reads the input views, so it runs on the UI thread. Inputs are checked in the order code,
	 * number, date, amount, additional code, verification code; the first empty one shows an alert
	 * and nothing is sent.
	 */
	private void sendRequestAsyc() {
		final String id = mReceiptValidId.getText().toString();
		if (TextUtils.isEmpty(id)) {
			Util.showAlertDialog(this, "发票代码为空！");
			return;
		}
		
		final String number = mReceiptValidNumber.getText().toString();
		if (TextUtils.isEmpty(number)) {
			Util.showAlertDialog(this, "发票号码为空！");
			return;
		}
		
		final String date = mDateInput.getText().toString();
		if (TextUtils.isEmpty(date)) {
			Util.showAlertDialog(this, "日期为空！");
			return;
		}
		
		final String money = mMoneyInput.getText().toString();
		if (TextUtils.isEmpty(money)) {
			Util.showAlertDialog(this, "钱数为空！");
			return;
		}
		
		final String additionCode = mReceiptOtherCode.getText().toString();
		if (TextUtils.isEmpty(additionCode)) {
			Util.showAlertDialog(this, "附码为空！");
			return;
		}
		
		final String randCode = mRandInput.getText().toString();
		if (TextUtils.isEmpty(randCode)) {
			Util.showAlertDialog(this, "验证码为空！");
			return;
		}
		
		
		// The Cookie header text is built here on the UI thread and captured as final for the
		// worker thread.
		final StringBuilder cookie_str = new StringBuilder();
		
		cookie_str.append(mCookie.getName());
		cookie_str.append("=");
		cookie_str.append(mCookie.getValue());
		
		mProgressDialog = ProgressDialog.show(MachineReceiptSearchActivity.this, null, "加载中...");
		
		new Thread() {
			public void run() {
				// Form fields are the service name, the method, and the query itself serialized as
				// one JSON string under parameters.
				Hashtable<String, String> map = new Hashtable<String, String>();
				
				map.put("service", "S_WLFPCY");
				map.put("serviceMethod", "doService");
				
				JSONObject oject = new JSONObject();
				try {
					oject.put("fp_dm", id);
					oject.put("fphm", number);
					oject.put("kprq", date);
					oject.put("je", money);
					oject.put("cxh", additionCode);
					oject.put("ip", "127.0.0.1");
					oject.put("rand", randCode);
					
					// Requests the first page with up to 20 rows.
					oject.put("pageNo", "1");
					oject.put("pageSize", "20");
					oject.put("dealMethod", "doService");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				map.put("parameters", oject.toString());
				
				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Cookie", cookie_str.toString());
				header.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				
				// UI work in the callback is posted through mHandler so it runs on the main thread
				// whatever thread calls onResponse.
				HttpHelper.postRequestWithHeader("http://203.0.113.10:7006/wlfpcy/WebServlet", header, 
						map, new HttpHelper.ResponseListener() {
					
					@Override
					public void onResponse(final boolean result, final String response) {
						mProgressDialog.dismiss();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (result) {
									handleResponse(response);
								} else {
									Util.showNetworkErrorDialog(MachineReceiptSearchActivity.this);
								}
							}
						});
					}
				});
			}
		}.start();
	}
	
	/**
	 * Parses the reply as JSON. rtnCode 2000 opens MachineReceiptSearchResult with the whole reply
	 * text as the content extra, and any other code shows rtnMsg. Unparseable replies or missing
	 * keys are only printed, so the user sees nothing.
	 */
	private void handleResponse(String html) {
		
		try {
			JSONObject obj = new JSONObject(html);
			
			if (TextUtils.equals(obj.getString("rtnCode"), "2000")) {
				Intent intent = new Intent(this, MachineReceiptSearchResult.class);
				intent.putExtra("content", html);
				startActivity(intent);
			} else {
				Util.showAlertDialog(this, obj.getString("rtnMsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
