/*
 * Robolectric tests for the announcement screens, driven through helpers inherited from
 * TaxTestBase. The list test pages through the "more" footer and checks that tapping an entry
 * hands its id and title to the detail screen. The detail test waits for the fetched HTML to reach
 * the WebView and adds it as a favourite through the menu item of order 100. It then deletes the
 * locally stored copy, so opening the favourite from the favourites list must fetch the page
 * again.
 */
package com.landarel.dan_tax.annoucement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.WebViewActivity;
import com.landarel.dan_tax.favor.FavorListActivity;

import org.junit.Test;

public class AnnouncementTest extends TaxTestBase {
	@Test
	public void listCountsThenPagesWithTheMoreFooter() throws Exception {
		AnnouncementListActivity list = start(AnnouncementListActivity.class);
		ListView view = list.findViewById(R.id.pull_refresh_listView);
		// Position 12 is read straight after paging, so the entries from the second page must
		// already have been appended.
		assertPagedByMore(list, view, 12);
		TextView date = view.getAdapter().getView(12, null, view).findViewById(R.id.tax_list_item_time);
		assertEquals("2026-09-04", date.getText().toString());

		// The same position drives the click, so the id "a12" and the title must belong to the row
		// whose date was just checked.
		shadowOf(view).performItemClick(12);
		Intent detail = nextStarted(list);
		assertEquals("a12", detail.getStringExtra("annouceId"));
		assertEquals("关于网上办税系统停机维护的公告", detail.getStringExtra("name"));
	}

	@Test
	public void detailIsFetchedAndAFavouriteOpensThatAnnouncement() {
		AnnouncementDetailViewActivity detail = start(AnnouncementDetailViewActivity.class,
				new Intent().putExtra("annouceId", "a02").putExtra("name", "办税服务厅元旦假期安排公告"));
		WebView page = detail.findViewById(R.id.webview);
		// The detail page arrives asynchronously, so the test polls until the WebView has received
		// data before it inspects it.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>办税服务厅元旦假期安排公告</h3>"));
		selectMenuOrder(detail, 100);
		assertEquals("添加成功", dialogMessage());

		// not cached under the favourite's type, so the favourite fetches its own URL
		detail.deleteFile("Announcement_a02");
		FavorListActivity favor = start(FavorListActivity.class);
		ListView favorites = favor.findViewById(R.id.delete_listview);
		shadowOf(favorites).performItemClick(0);
		// The favourite's page is fetched before the WebView screen starts, so the started intent
		// only exists once that request has finished.
		waitFor(() -> shadowOf(favor).peekNextStartedActivity() != null);
		Intent shown = nextStarted(favor);
		assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getStringExtra("html").contains("<h3>办税服务厅元旦假期安排公告</h3>"));
	}
}
