/*
 * Covers the search home screen and three portal searches: taxpayer status, invoice validity and
 * invoice information. Each form is submitted with fields missing, in order, to check its
 * messages. It is then submitted with a wrong and a right entry to check the error dialog or the
 * screen that shows the answer. The static type helper fills fields for these tests and for the
 * machine-invoice test in the same package.
 */
package com.landarel.dan_tax.seachReceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PortalSearchTest extends TaxTestBase {
	/**
	 * Package-private and static so other tests in the package can fill a field; it sets the text
	 * directly, with no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void searchHomeButtonsOpenTheFiveSearches() {
		SearchHomeActivity home = start(SearchHomeActivity.class);
		int[] buttons = { R.id.receipt_imageView_taxpayer, R.id.receipt_imageView_valid, R.id.receipt_imageView_infor,
				R.id.receipt_imageView_machine, R.id.receipt_imageView_rank };
		Class<?>[] screens = { TaxPayerSearchActivity.class, ReceiptValidSearchActivity.class,
				ReceiptInfoSearchActivity.class, MachineReceiptSearchActivity.class, TaxRankSearchActivity.class };
		// buttons[i] must start screens[i]; each click is checked before the next one.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void taxpayerStatusListsTheTableOrSaysNotFound() {
		TaxPayerSearchActivity search = start(TaxPayerSearchActivity.class);
		search.findViewById(R.id.search_taxpayer_submit_btn).performClick();
		assertEquals("纳税人识别号为空！", dialogMessage());
		type(search, R.id.search_taxpayer_number_input, "210600100000009");
		search.findViewById(R.id.search_taxpayer_submit_btn).performClick();
		// A missing name is reported in the alert's title, not in its message as the missing
		// number was.
		assertEquals("纳税人名称不可为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		type(search, R.id.search_taxpayer_name_input, "丹东市锦江山商店");
		search.findViewById(R.id.search_taxpayer_submit_btn).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		ListView list = start(TaxPayerSearchResultActivity.class, nextStarted(search)).findViewById(R.id.listView);
		// One row per column of the answer; index 3 pairs the qualification label with its value.
		assertEquals(4, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(3, null, list);
		assertEquals("纳税人资格", ((TextView) row.findViewById(R.id.taxpayer_result_item_name)).getText().toString());
		assertEquals("小规模纳税人", ((TextView) row.findViewById(R.id.taxpayer_result_item_value)).getText().toString());

		// The same search screen is reused after its result screen was started; a name that does
		// not match ends in the not-found dialog.
		type(search, R.id.search_taxpayer_name_input, "别的商店");
		search.findViewById(R.id.search_taxpayer_submit_btn).performClick();
		waitForDialog("很抱歉，没有查到该纳税人状态及资格信息，请核对纳税人识别号或纳税人名称填写是否正确.");
	}

	@Test
	public void invoiceValidityShowsTheErrorOrTheResultPage() {
		ReceiptValidSearchActivity search = start(ReceiptValidSearchActivity.class);
		String[] messages = { "发票代码为空！", "发票号码为空！", "发票真伪查询码为空！" };
		int[] fields = { R.id.search_receipt_valid_id_input, R.id.search_receipt_valid_number_input,
				R.id.search_receipt_valid_pin_input };
		String[] values = { "121060010001", "00012345", "1111" };
		// Submit i shows the message for field i, then fills that field, so all three messages are
		// seen in order; pin 1111 is a wrong one.
		for (int i = 0; i < 3; i++) {
			search.findViewById(R.id.search_receipt_valid_submit_btn).performClick();
			assertEquals(messages[i], dialogMessage());
			type(search, fields[i], values[i]);
		}
		search.findViewById(R.id.search_receipt_valid_submit_btn).performClick();
		waitForDialog("查询失败：发票真伪查询码错误");

		// 8866 is the pin that passes, leading to a WebViewActivity that gets the page as its html
		// extra.
		type(search, R.id.search_receipt_valid_pin_input, "8866");
		search.findViewById(R.id.search_receipt_valid_submit_btn).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent page = nextStarted(search);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("html").contains("查询结果：此发票为真"));
	}

	@Test
	public void invoiceInformationShowsTheResultMessage() {
		// Built through a controller rather than start so the test can change the configuration
		// itself.
		ActivityController<ReceiptInfoSearchActivity> controller = Robolectric.buildActivity(ReceiptInfoSearchActivity.class).setup();
		ReceiptInfoSearchActivity search = controller.get();
		String[] messages = { "纳税人识别码为空！", "纳税人名称为空！", "发票代码为空！", "发票号码为空！" };
		int[] fields = { R.id.search_receipt_info_regid_input, R.id.search_receipt_info_name_inputview,
				R.id.search_receipt_info_id_inputview, R.id.search_receipt_info_number_input };
		String[] values = { "210600100000001", "丹东市鸭绿江贸易有限公司", "121060010001", "00012346" };
		for (int i = 0; i < 4; i++) {
			search.findViewById(R.id.search_receipt_info_submit_btn).performClick();
			assertEquals(messages[i], dialogMessage());
			type(search, fields[i], values[i]);
		}
		search.findViewById(R.id.search_receipt_info_submit_btn).performClick();
		// turned while the answer is on its way: the screen stays the one that shows it
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Robolectric hands out a new activity when it recreates one on a configuration change.
		// The same instance therefore means the screen handled the turn itself, and the pending
		// answer still reaches it.
		assertSame(search, controller.get());
		waitForDialog("发票代码121060010001、号码00012346由丹东市鸭绿江贸易有限公司领购，尚未开具");
	}
}
