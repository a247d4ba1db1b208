/*
 * Tests for the tax guide screens: the instruction page, the home search, the catalogue and the
 * content view, all built on WebViews loading guide pages. Page loads are finished by calling the
 * WebView client's onPageFinished directly, and overlays are counted from the window manager's
 * views. Further tests cover the content view's progress dialog and overlay, which close only on
 * the second finished load. They also check pages read from a downloaded copy, which is fetched on
 * the way into the home screen when the update flag is set.
 */
package com.landarel.dan_tax.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SearchView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.cache.InternalStorageHelper;
import com.landarel.dan_tax.data.DataHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class GuideTest extends TaxTestBase {
	private static void pageFinished(WebView view, String url) {
		// Calls the activity's own WebViewClient, so the code under test behaves as though the
		// WebView had finished loading this URL.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	/** The popup windows that the activity shows over its content. */
	private static long popups(Activity activity) {
		// Counts the window manager's views whose class is named PopupDecorView, which is how
		// popup windows appear there.
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
				.filter(view -> view.getClass().getSimpleName().equals("PopupDecorView")).count();
	}

	@Test
	public void instructionPageEntersTheGuideHome() {
		GuideInstructionActivity guide = start(GuideInstructionActivity.class);
		WebView page = guide.findViewById(R.id.guide_instru_webview);
		assertEquals("file:///android_asset/guide_instruction.htm", shadowOf(page).getLastLoadedUrl());
		guide.findViewById(R.id.guide_instru_enter_btn).performClick();
		assertEquals(GuideHomeViewActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void catalogueSearchesInPageAndOpensTheTappedEntry() {
		GuideCatalogueViewActivity catalogue = start(GuideCatalogueViewActivity.class);
		WebView page = catalogue.findViewById(R.id.guide_category_webview);
		assertEquals("file:///android_asset/guide_catalogue.htm", shadowOf(page).getLastLoadedUrl());

		SearchView search = catalogue.findViewById(R.id.guide_category_searchview);
		// The single quote in the key is escaped with a backslash in the javascript: URL, so it
		// cannot end the string argument early.
		search.setQuery("纳税'申报", true);
		assertEquals("javascript:showTheSearchResult('纳税\\'申报')", shadowOf(page).getLastLoadedUrl());

		// A finish on the bare catalogue URL starts nothing; only a URL with a fragment opens the
		// content page at that same fragment.
		pageFinished(page, "file:///android_asset/guide_catalogue.htm");
		assertNull(nextStarted(catalogue));
		pageFinished(page, "file:///android_asset/guide_catalogue.htm#nssb");
		Intent content = nextStarted(catalogue);
		assertEquals(GuideContentViewActivity.class.getName(), content.getComponent().getClassName());
		assertEquals("file:///android_asset/guide_content.htm#nssb", content.getStringExtra("content_url"));
	}

	@Test
	public void contentViewShowsTheEntryUnderAnOverlayUntilTheSecondLoad() throws Exception {
		String url = "file:///android_asset/guide_content.htm#swdj";
		ActivityController<GuideContentViewActivity> controller = Robolectric
				.buildActivity(GuideContentViewActivity.class, new Intent().putExtra("content_url", url)).setup();
		GuideContentViewActivity content = controller.get();
		WebView page = content.findViewById(R.id.webview);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The overlay is shown after a short delay, so the main looper is advanced 100 ms before
		// counting popups.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, popups(content));

		// The first finished load leaves the dialog up; only the second closes it and removes the
		// overlay.
		pageFinished(page, url);
		assertTrue(dialog.isShowing());
		pageFinished(page, url);
		assertFalse(dialog.isShowing());
		assertEquals(0, popups(content));
		// coming back to the loaded page covers it no more
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, popups(content));

		GuideContentViewActivity empty = start(GuideContentViewActivity.class, new Intent().putExtra("content_url", ""));
		// An empty content_url leaves nothing to show, and the activity finishes at once.
		assertTrue(empty.isFinishing());

		// a downloaded copy, with a '#' and a '%' in its text, is shown at the chosen entry
		String copy = "<p style=\"color:#c00\">100%</p><h3 id=\"fply\">发票领购</h3>";
		try (OutputStream out = content.openFileOutput("Tax_guide_content.htm", 0)) {
			out.write(copy.getBytes(StandardCharsets.UTF_8));
		}
		page = start(GuideContentViewActivity.class, new Intent().putExtra("content_url",
				"file:///android_asset/guide_content.htm#fply")).findViewById(R.id.webview);
		// Standard Base64 contains no ',' or '#', so splitting on them yields exactly the data-URL
		// prefix, the encoded page and the entry's fragment.
		String[] shown = shadowOf(page).getLastLoadedUrl().split("[,#]");
		assertEquals("data:text/html;charset=UTF-8;base64", shown[0]);
		assertEquals(copy, new String(Base64.getDecoder().decode(shown[1]), StandardCharsets.UTF_8));
		assertEquals("fply", shown[2]);
	}

	@Test
	public void guideHomeSearchOpensTheCatalogueWithItsMatches() {
		GuideHomeViewActivity home = start(GuideHomeViewActivity.class);
		SearchView search = home.findViewById(R.id.guide_search_searchview);
		// An empty query starts nothing; a non-empty one is passed on as the search_key extra.
		search.setQuery("", true);
		assertNull(nextStarted(home));
		search.setQuery("发票", true);
		Intent intent = nextStarted(home);
		assertEquals("发票", intent.getStringExtra("search_key"));

		GuideCatalogueViewActivity catalogue = start(GuideCatalogueViewActivity.class, intent);
		// With a search_key present, the catalogue shows a progress dialog and hides its first
		// menu item until the page has loaded.
		ProgressDialog counting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(counting.isShowing());
		assertFalse(menu(catalogue).getItem(0).isVisible());
		WebView page = catalogue.findViewById(R.id.guide_category_webview);
		pageFinished(page, "file:///android_asset/guide_catalogue.htm");
	}

	@Test
	public void flaggedGuideIsDownloadedOnTheWayInAndThenSearched() {
		// The update flag makes the way into the guide home download both guide files into
		// internal storage.
		DataHelper.getInstance().setGuideUpdate(RuntimeEnvironment.getApplication(), true);
		GuideInstructionActivity guide = start(GuideInstructionActivity.class);
		guide.findViewById(R.id.guide_instru_enter_btn).performClick();
		GuideHomeViewActivity home = start(GuideHomeViewActivity.class, nextStarted(guide));
		// Both downloads run asynchronously, so each cached file is polled until it exists.
		waitFor(() -> InternalStorageHelper.readCacheFile(home, "Tax_guide_content.htm") != null);
		waitFor(() -> InternalStorageHelper.readCacheFile(home, "Tax_guide_category.htm") != null);
		assertTrue(InternalStorageHelper.readCacheFile(home, "Tax_guide_category.htm").contains("电子发票"));

		home.findViewById(R.id.guide_catalogue_btn).performClick();
		GuideCatalogueViewActivity catalogue = start(GuideCatalogueViewActivity.class, nextStarted(home));
		WebView page = catalogue.findViewById(R.id.guide_category_webview);
		// The catalogue now loads the downloaded copy as data, and that copy must still define
		// showTheSearchResult for the search to work.
		String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("办税指南目录（2026版）"));
		assertTrue(shown.contains("function showTheSearchResult(key)"));
		((SearchView) catalogue.findViewById(R.id.guide_category_searchview)).setQuery("发票", true);
		assertEquals("javascript:showTheSearchResult('发票')", shadowOf(page).getLastLoadedUrl());
	}
}
