/*
 * Checks the A-level taxpayer search. With both inputs empty it shows an alert titled with the
 * error. Part of a name lists the matches on the result screen. A name with no match gives a
 * dialog saying it is not an A-level taxpayer.
 */
package com.landarel.dan_tax.seachReceipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TaxRankSearchTest extends TaxTestBase {
	@Test
	public void rankSearchListsMatchesOrSaysNotALevel() {
		TaxRankSearchActivity search = start(TaxRankSearchActivity.class);
		EditText name = search.findViewById(R.id.search_taxrank_name_input);
		search.findViewById(R.id.search_taxrank_submit_btn).performClick();
		assertEquals("输入不可同时为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		name.setText("东港");
		search.findViewById(R.id.search_taxrank_submit_btn).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent result = nextStarted(search);
		ListView list = start(TaxRankSearchResultActivity.class, result).findViewById(R.id.listView);
		// 东港 matches exactly one taxpayer, shown with the 名称： prefix.
		assertEquals(1, list.getAdapter().getCount());
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.taxpayer_result_item_name);
		assertEquals("名称：东港市海洋食品有限公司", row.getText().toString());

		name.setText("鞍山");
		search.findViewById(R.id.search_taxrank_submit_btn).performClick();
		// The same search screen is reused; the dialog names the input it did not find.
		waitForDialog("纳税人鞍山不是辽宁省2012年度－2013年度纳税信用等级A级纳税人");
	}
}
