/*
 * Shows the details of one queried receipt on its own screen. onCreate binds the text views, then
 * HandleData parses the JSON reply that MachineReceiptSearchActivity passes in the content extra,
 * fills the fields, and hands the item list to addTableRow, which appends one table row per item.
 * Parsing stops at the first missing key or bad JSON. Whatever was filled before that stays on
 * screen, and the remaining views keep what the layout gave them.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.landarel.dan_tax.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MachineReceiptSearchResult extends Activity {

	private TextView mReceiptId;
	private TextView mReceiptNumber;
	private TextView mReceiptAddition;
	private TextView mReceiptCreateDate;
	private TextView mReceiptFenLei;
	private TextView mReceiptPayName;
	private TextView mReceiptPayNumber;
	private TextView mReceiptTotalRMB;
	private TextView mReceiptTotal;
	private TextView mReceiptReceiveName;
	private TextView mReceiptReceiveNumber;
	private TextView mReceiptReceiceBankName;
	private TextView mReceiptFreeFlag;
	private TextView mReceiptFreeReason;
	private TextView mReceiptHandlePerson;
	private TextView mReceiptTaxOld;
	private TextView mReceiptHandleDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("涉税查询");
		
		setContentView(R.layout.machine_receipt_search_result);
		
		mReceiptId = (TextView) findViewById(R.id.machine_result_receipt_id);
		
		mReceiptNumber = (TextView) findViewById(R.id.machine_result_receipt_number);
		
		mReceiptAddition = (TextView) findViewById(R.id.machine_result_receipt_addition);
		
		mReceiptCreateDate = (TextView) findViewById(R.id.machine_result_receipt_create_date);
		
		mReceiptFenLei = (TextView) findViewById(R.id.machine_result_receipt_hangye);
		
		mReceiptPayName = (TextView) findViewById(R.id.machine_result_pay_name);
		
		mReceiptPayNumber = (TextView) findViewById(R.id.machine_result_pay_number);
		
		mReceiptTotalRMB = (TextView) findViewById(R.id.machine_result_total_rmb);
		
		mReceiptTotal = (TextView) findViewById(R.id.machine_result_total);
		
		mReceiptReceiveName = (TextView) findViewById(R.id.machine_result_receive_name);
		
		mReceiptReceiveNumber = (TextView) findViewById(R.id.machine_result_receive_number);
		
		mReceiptReceiceBankName = (TextView) findViewById(R.id.machine_result_receive_bank_name);
		
		mReceiptFreeFlag = (TextView) findViewById(R.id.machine_result_duty_free);
		
		mReceiptFreeReason = (TextView) findViewById(R.id.machine_result_free_reason);
		
		mReceiptHandlePerson = (TextView) findViewById(R.id.machine_result_tax_handle_person);
		
		mReceiptTaxOld = (TextView) findViewById(R.id.machine_result_tax_old);
		
		mReceiptHandleDate = (TextView) findViewById(R.id.machine_result_tax_handle_date);
		
		// Runs after every view is bound, since it writes into all of them.
		HandleData();
	}

	/**
	 * The reply is nested: the top level holds sfjs, lgrq and mbvo. mbvo is parsed again to reach
	 * data, and data is parsed again to reach the receipt fields and XMXX. Any JSONException is
	 * printed and ends the method early.
	 */
	private void HandleData() {
		final String content = getIntent().getStringExtra("content");
		
		try {
			
			JSONObject json = new JSONObject(content);
			
			// These two come from the top level, so they are shown even if the nested data fails
			// to parse.
			String old = json.getString("sfjs");
			mReceiptTaxOld.setText(old);
			
			String linggoudate = json.getString("lgrq");
			mReceiptHandleDate.setText(linggoudate);
			
			String data = json.getString("mbvo");
			
			JSONObject dataObject = new JSONObject(data);
			String data_detail = dataObject.getString("data");
			
			JSONObject json_data = new JSONObject(data_detail);
			mReceiptHandlePerson.setText(json_data.getString("KPR"));
			
			mReceiptTotal.setText(json_data.getString("HJJE_XX"));
			
			mReceiptNumber.setText(json_data.getString("FPHM"));
			mReceiptId.setText(json_data.getString("FP_DM"));
			mReceiptAddition.setText(json_data.getString("CXH"));
			mReceiptCreateDate.setText(json_data.getString("KPRQ"));
			mReceiptFenLei.setText(json_data.getString("HYFL_DM"));
			mReceiptPayName.setText(json_data.getString("FKF_MC"));
			mReceiptPayNumber.setText(json_data.getString("FKF_SFSB"));
			mReceiptTotalRMB.setText(json_data.getString("HJJE_DX"));
			mReceiptTotal.setText(json_data.getString("HJJE_XX"));
			mReceiptReceiveName.setText(json_data.getString("SKF_MC"));
			mReceiptReceiveNumber.setText(json_data.getString("SKF_SFSB"));
			mReceiptReceiceBankName.setText(json_data.getString("KPF_YHZH"));
			mReceiptFreeFlag.setText(json_data.getString("SFMS"));
			mReceiptFreeReason.setText(json_data.getString("MSYY"));
			
			// XMXX holds the item list as JSON array text, which is turned into rows separately.
			String tableContent = json_data.getString("XMXX");
			
			addTableRow(tableContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends one TableRow per array element to table_layout, after any rows the layout already
	 * has. Each row gets seven centered cells in the order XM, GG, JLDW, DJ, SL, JE, BZ; the first
	 * cell uses text size 12 and the rest 10. With three elements, three rows are added, and an
	 * empty array adds none. A JSONException mid-loop keeps the rows already added.
	 */
	private void addTableRow(String tableContent) {
		TableLayout table = (TableLayout)this.findViewById(R.id.table_layout);
		
		// The same params object is reused for every row.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
		
		try {
			JSONArray array = new JSONArray(tableContent);
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject)array.get(i);
				TableRow row = new TableRow(this);
				
				TextView name = new TextView(this);
				name.setGravity(Gravity.CENTER);
				name.setText(obj.getString("XM"));
				name.setTextSize(12);
				
				TextView guige = new TextView(this);
				guige.setGravity(Gravity.CENTER);
				guige.setText(obj.getString("GG"));
				guige.setTextSize(10);
				
				TextView unit = new TextView(this);
				unit.setGravity(Gravity.CENTER);
				unit.setText(obj.getString("JLDW"));
				unit.setTextSize(10);
				
				TextView price = new TextView(this);
				price.setGravity(Gravity.CENTER);
				price.setText(obj.getString("DJ"));
				price.setTextSize(10);
				
				TextView count = new TextView(this);
				count.setGravity(Gravity.CENTER);
				count.setText(obj.getString("SL"));
				count.setTextSize(10);
				
				TextView total = new TextView(this);
				total.setGravity(Gravity.CENTER);
				total.setText(obj.getString("JE"));
				total.setTextSize(10);
				
				TextView comment = new TextView(this);
				comment.setGravity(Gravity.CENTER);
				comment.setText(obj.getString("BZ"));
				comment.setTextSize(10);
				
				row.addView(name);
				row.addView(guige);
				row.addView(unit);
				row.addView(price);
				row.addView(count);
				row.addView(total);
				row.addView(comment);
				table.addView(row, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
