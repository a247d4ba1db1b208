/*
 * Stores two favourites and a cached page for one of them, then opens the favourite without a
 * fetch and deletes it with its row button. It finally checks that a freshly started list shows
 * only the other favourite.
 */
package com.landarel.dan_tax.favor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.cache.HtmlTextSimpleCache;
import com.landarel.dan_tax.data.DataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavorListActivityTest extends TaxTestBase {
	@Test
	public void favouriteOpensItsCachedPageAndTheDeleteButtonRemovesItForGood() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Each favourite carries a name, id, type and WebUrl; the type and id together select the
		// cached page.
		DataHelper.getInstance().setFavorData(app, "[{\"name\":\"纳税信用管理办法\",\"id\":\"p12\",\"type\":\"Policy\","
				+ "\"WebUrl\":\"http://203.0.113.10:8080/dandongtax/device/v1/taxcommand/view/p12\"},"
				+ "{\"name\":\"关于清理非正常户的公告\",\"id\":\"a11\",\"type\":\"Announcement\","
				+ "\"WebUrl\":\"http://203.0.113.10:8080/dandongtax/device/v1/announcement/view/a11\"}]");
		// The cached HTML for p12 is stored under the same type and id as the favourite.
		HtmlTextSimpleCache.setUrlCache(app, "<p>缓存的办法</p>", "Policy", "p12");

		FavorListActivity favor = start(FavorListActivity.class);
		ListView list = favor.findViewById(R.id.delete_listview);
		shadowOf(list).populateItems();
		// The adapter count is one more than the number of favourites, so one is subtracted.
		assertEquals(2, list.getAdapter().getCount() - 1);
		shadowOf(list).performItemClick(0);
		// The cached HTML is handed over at once with no wait, so no request was needed.
		assertEquals("<p>缓存的办法</p>", nextStarted(favor).getStringExtra("html"));

		// Within a row, child 0 is the title TextView and child 1 is the delete button.
		ViewGroup first = (ViewGroup) list.getChildAt(0);
		first.getChildAt(1).performClick();
		assertEquals("删除成功", dialogMessage());
		shadowOf(list).populateItems();
		assertEquals("关于清理非正常户的公告",
				((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());

		ListView reopened = start(FavorListActivity.class).findViewById(R.id.delete_listview);
		// A newly started list still shows one favourite, so the deletion was written to storage
		// and not only removed from the view.
		assertEquals(1, reopened.getAdapter().getCount() - 1);
		assertEquals("a11", ((FavorListActivity.FavorItem) reopened.getAdapter().getItem(0)).id);
	}
}
