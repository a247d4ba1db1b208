/*
 * Tests for the policy screens: the home buttons and category list that open a category with its
 * count, and a category list paged ten at a time. Further tests cover a search list that restarts
 * for each key and highlights it, and a detail page that is cached, follows links inside the page
 * and is favourited at most once. A last test shares a policy either through the WeChat SDK or
 * through a chooser.
 */
package com.landarel.dan_tax.polices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.cache.HtmlTextSimpleCache;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PolicyTest extends TaxTestBase {
	/**
	 * Category ids used in the tests: LAWS is listed first among the categories, and HOT is opened
	 * by the hot button.
	 */
	static final String LAWS = "1395cf41-db76-62e0-d410-2d02d6e26d8f";
	static final String HOT = "ef9991bd-2dcc-16ef-0654-b8389e5bb838";

	@Test
	public void homeButtonsOpenTheirCategoryWithItsCount() throws Exception {
		PolicyHomeActivity home = start(PolicyHomeActivity.class);
		// The home screen loads the categories first; until then the buttons have no id or count
		// to pass on.
		waitLoaded();
		home.findViewById(R.id.policy_imageView_hot).performClick();
		Intent intent = nextStarted(home);
		assertEquals(HOT, intent.getStringExtra("policyCategoryId"));
		assertEquals(2, intent.getIntExtra("count", -1));

		// with no category list a button says so and opens nothing
		online(false);
		PolicyHomeActivity offline = start(PolicyHomeActivity.class);
		waitForDialog("网络错误，请检查网络连接后重试");
		online(true);
		// The load error dialog is dismissed, so the message read next must come from the button
		// press itself.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		offline.findViewById(R.id.policy_imageView_gallery).performClick();
		assertEquals("网络错误，请检查网络连接后重试", dialogMessage());
		assertNull(nextStarted(offline));
	}

	@Test
	public void categoryListOpensTheTappedCategory() {
		PolicyCategoryListActivity list = start(PolicyCategoryListActivity.class);
		ListView view = content(list);
		waitFor(() -> view.getAdapter().getCount() == 3);
		shadowOf(view).performItemClick(0);
		Intent intent = nextStarted(list);
		assertEquals(LAWS, intent.getStringExtra("policyCategoryId"));
		assertEquals(12, intent.getIntExtra("count", -1));
	}

	@Test
	public void categoryPagesTenAtATimeAndOpensDetailAndSearch() throws Exception {
		PolicyCategoryOneListActivity list = start(PolicyCategoryOneListActivity.class,
				new Intent().putExtra("policyCategoryId", LAWS).putExtra("count", 12));
		// The title joins a fixed prefix and the category name, with a hyphen.
		assertEquals("政策法规-法规库", list.getTitle());
		ListView view = list.findViewById(R.id.pull_refresh_listView);
		assertPagedByMore(list, view, 12);

		// Position 11 opens p11 with its title as the name extra.
		shadowOf(view).performItemClick(11);
		Intent detail = nextStarted(list);
		assertEquals("p11", detail.getStringExtra("policyId"));
		assertEquals("中华人民共和国增值税暂行条例实施细则", detail.getStringExtra("name"));
		// The menu item of order 100 opens the search within the same category.
		selectMenuOrder(list, 100);
		assertEquals(LAWS, nextStarted(list).getStringExtra("policyCategoryId"));
	}

	@Test
	public void eachKeyPagesItsOwnResultsAndMarksTheKeyInRed() throws Exception {
		PolicyCategorySearchListActivity search = start(PolicyCategorySearchListActivity.class,
				new Intent().putExtra("policyCategoryId", LAWS));
		// The search field is the action view of a menu item, so it exists only once the menu has
		// been built.
		SearchView field = (SearchView) menu(search).findItem(R.id.policy_menu_search_real).getActionView();
		field.setQuery("中华人民共和国", true);
		ListView view = search.findViewById(R.id.pull_refresh_listView);
		assertPagedByMore(search, view, 11);
		// a second key starts anew from its first page
		field.setQuery("所得税", true);
		waitLoaded();
		// The second key replaces the 11 earlier rows with its own 3 rather than adding to them.
		assertEquals(3, rows(view));
		TextView title = view.getAdapter().getView(1, null, view).findViewById(R.id.tax_list_item_title);
		assertEquals("中华人民共和国个人所得税法", title.getText().toString());
		ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(Color.RED, spans[0].getForegroundColor());
		// In "中华人民共和国个人所得税法" the key "所得税" begins at character 9, counting from 0, so the red span
		// starts there.
		assertEquals(9, ((Spanned) title.getText()).getSpanStart(spans[0]));
		// All three results fit in one page, so the "more" footer's parent is hidden.
		assertEquals(View.GONE, ((View) search.findViewById(R.id.listview_footer_more_btn).getParent()).getVisibility());
	}

	@Test
	public void detailCachesThePageFollowsLinksAndKeepsOneFavourite() {
		PolicyDetailViewActivity detail = start(PolicyDetailViewActivity.class,
				new Intent().putExtra("policyId", "p01").putExtra("name", "中华人民共和国税收征收管理法"));
		WebView page = detail.findViewById(R.id.webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("href=\"http://203.0.113.4:8080/dandongtax/device/v1/taxcommand/view/p02\""));
		// The stored copy is the exact HTML shown, kept under the type "Policy" and the id.
		assertEquals(shown, HtmlTextSimpleCache.getUrlCache(detail, "Policy", "p01"));

		// Handing a link in the page to the client loads that policy into the same WebView instead
		// of leaving the screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://203.0.113.4:8080/dandongtax/device/v1/taxcommand/view/p02");
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("中华人民共和国个人所得税法"));

		selectMenuOrder(detail, 100);
		assertEquals("添加成功", dialogMessage());
		// A second add of the same policy is refused with "已存在", so each policy is kept at most
		// once.
		selectMenuOrder(detail, 100);
		assertEquals("已存在", dialogMessage());
	}

	@Test
	public void shareGoesToTheWeChatTimelineOrAnotherApp() {
		PolicyDetailViewActivity detail = start(PolicyDetailViewActivity.class,
				new Intent().putExtra("policyId", "p03").putExtra("name", "中华人民共和国企业所得税法"));
		// The menu item of order 90 opens a dialog with two choices: item 0 sends through the SDK,
		// item 1 opens a chooser.
		selectMenuOrder(detail, 90);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// WXAPIFactory.SENT records the requests sent, and the last one is the one just made.
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("中华人民共和国企业所得税法", req.message.title);
		assertEquals("http://203.0.113.10:8080/dandongtax/device/v1/taxcommand/view/p03",
				req.message.mediaObject.webpageUrl);

		selectMenuOrder(detail, 90);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = nextStarted(detail);
		// The chooser wraps the send intent, which carries the title as the subject and the page
		// address as the text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertEquals("中华人民共和国企业所得税法", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://203.0.113.10:8080/dandongtax/device/v1/taxcommand/view/p03",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
