/*
 * Drives the machine-invoice search end to end. It loads a captcha image and asks for a new one,
 * and fills the date through the picker. It submits with each field empty in turn to see the
 * matching message, and checks that a wrong captcha is refused. It then submits the current code
 * and checks the result screen started from the search's intent. The server's lastCaptcha stands
 * for what a person would read off the image, so the test can type the right code.
 */
package com.landarel.dan_tax.seachReceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MachineReceiptSearchTest extends TaxTestBase {
	/**
	 * Presses submit as a user would; the test calls it after every change to the form.
	 */
	private static void submit(MachineReceiptSearchActivity search) {
		search.findViewById(R.id.machine_search_receipt_valid_submit_btn).performClick();
	}

	@Test
	public void machineInvoiceChecksItsFieldsAndTheCaptchaThenShowsTheInvoice() {
		MachineReceiptSearchActivity search = start(MachineReceiptSearchActivity.class);
		ImageView image = search.findViewById(R.id.machine_search_receipt_rand_image);
		waitFor(() -> image.getDrawable() != null);
		String first = server.lastCaptcha;
		search.findViewById(R.id.machine_search_receipt_rerand_button).performClick();
		// Comparing with first makes the wait end only once a different code has been drawn and
		// the image is back.
		waitFor(() -> !first.equals(server.lastCaptcha) && image.getDrawable() != null);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		search.findViewById(R.id.machine_search_receipt_date_input).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 10 is November and the field reads 2026-11-18.
		picker.updateDate(2026, 10, 18);
		clickButton(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-11-18", ((TextView) search.findViewById(R.id.machine_search_receipt_date_input)).getText().toString());

		String[] messages = { "发票代码为空！", "发票号码为空！", "日期为空！", "钱数为空！", "附码为空！", "验证码为空！" };
		int[] fields = { R.id.machine_search_receipt_valid_id_input, R.id.machine_search_receipt_valid_number_input,
				R.id.machine_search_receipt_date_input, R.id.machine_search_receipt_money_input,
				R.id.machine_search_receipt_other_code_input, R.id.machine_search_receipt_rand_input };
		String[] values = { "221060070011", "00456789", "2026-11-18", "350", "3579", "wrong" };
		// Clears the date picked above so the third submit in the loop meets an empty date.
		PortalSearchTest.type(search, R.id.machine_search_receipt_date_input, "");
		// The form is checked in field order: submit i finds fields 0 to i-1 filled and reports
		// field i empty, then field i is filled; the last value, wrong, is a bad captcha.
		for (int i = 0; i < fields.length; i++) {
			submit(search);
			assertEquals(messages[i], dialogMessage());
			PortalSearchTest.type(search, fields[i], values[i]);
		}
		submit(search);
		waitForDialog("验证码错误");

		// a code is good for one try: a new image, then its code
		String used = server.lastCaptcha;
		search.findViewById(R.id.machine_search_receipt_rerand_button).performClick();
		waitFor(() -> server.lastCaptcha != used);
		PortalSearchTest.type(search, R.id.machine_search_receipt_rand_input, server.lastCaptcha);
		submit(search);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent result = nextStarted(search);
		assertEquals(MachineReceiptSearchResult.class.getName(), result.getComponent().getClassName());

		MachineReceiptSearchResult shown = start(MachineReceiptSearchResult.class, result);
		assertEquals("丹东市锦江山商店", ((TextView) shown.findViewById(R.id.machine_result_pay_name)).getText().toString());
		// The 350 typed above, written in capital Chinese numerals.
		assertEquals("叁佰伍拾元整", ((TextView) shown.findViewById(R.id.machine_result_total_rmb)).getText().toString());
		assertEquals("2026-09-01", ((TextView) shown.findViewById(R.id.machine_result_tax_handle_date)).getText().toString());
		TableLayout items = shown.findViewById(R.id.table_layout);
		// Two rows, the second holding seven cells, with the item name at index 0 and 50.00 at
		// index 5.
		assertEquals(2, items.getChildCount());
		TableRow second = (TableRow) items.getChildAt(1);
		assertEquals(7, second.getChildCount());
		assertEquals("签字笔", ((TextView) second.getChildAt(0)).getText().toString());
		assertEquals("50.00", ((TextView) second.getChildAt(5)).getText().toString());
		// Confirms that the first refresh really changed the code.
		assertNotEquals(first, used);
	}
}
