/*
 * Checks that the tax calendar is fetched, shown one row per entry and stored through DataHelper,
 * and that a later start reads the stored copy instead.
 */
package com.landarel.dan_tax.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.data.DataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalendarActivityTest extends TaxTestBase {
	/**
	 * Builds a fresh row view for position i and returns the text of one of its TextViews, without
	 * needing the list to be laid out.
	 */
	private static String row(ListView view, int i, int id) {
		return ((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText().toString();
	}

	@Test
	public void calendarIsFetchedAndCachedThenShownFromTheCache() {
		CalendarActivity calendar = start(CalendarActivity.class);
		ListView view = content(calendar);
		// Twelve rows are expected, one per month, with the third row (index 2) being March.
		waitFor(() -> view.getAdapter().getCount() == 12);
		assertEquals("3月 增值税、消费税及附加税费申报", row(view, 2, R.id.tax_list_item_title));
		assertEquals("截止日期：2026-03-15", row(view, 2, R.id.tax_list_item_time));
		// The whole response is cached, so the last month's deadline is present in the stored
		// string as well.
		assertTrue(DataHelper.getInstance().getCanlendarData(calendar).contains("2026-12-15"));

		// The cache is overwritten with a single entry; the second screen showing exactly that one
		// row proves it read the cache and did not refetch.
		DataHelper.getInstance().setCanlendarData(RuntimeEnvironment.getApplication(),
				"{\"objs\":[{\"title\":\"年度汇算\",\"endDate\":\"2027-06-30\"}]}");
		ListView cached = content(start(CalendarActivity.class));
		assertEquals(1, cached.getAdapter().getCount());
		assertEquals("年度汇算", row(cached, 0, R.id.tax_list_item_title));
	}
}
