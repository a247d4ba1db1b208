/*
 * Checks the settings screen. Each item starts its screen, and the text size and background chosen
 * there apply to web views opened later. The about, contact, web page and scan screens also come
 * up.
 */
package com.landarel.dan_tax.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;
import com.landarel.dan_tax.WebViewActivity;
import com.landarel.dan_tax.favor.FavorListActivity;
import com.landarel.dan_tax.polices.PolicyDetailViewActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;

/**
 * The settings screen is built on the deprecated android.preference API, which this test calls
 * directly.
 */
@SuppressWarnings("deprecation")
public class SettingTest extends TaxTestBase {
	/**
	 * Calls the tree-click handler directly, as a tap on the item would, and returns the intent it
	 * started.
	 */
	private static Intent click(SettingActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), preference);
		return nextStarted(settings);
	}

	@Test
	public void itemsOpenHelpClaimScanFavouritesAndAbout() {
		SettingActivity settings = start(SettingActivity.class);
		// help and setting_claim both open WebViewActivity and are told apart by the heading in
		// their html extra.
		Intent help = click(settings, "help");
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("html").contains("<h3>帮助</h3>"));
		assertTrue(click(settings, "setting_claim").getStringExtra("html").contains("<h3>免责声明</h3>"));
		assertEquals(CaptureActivity.class.getName(), click(settings, "qr_scan").getComponent().getClassName());
		assertEquals(FavorListActivity.class.getName(), click(settings, "favor").getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(settings, "setting_about").getComponent().getClassName());
	}

	@Test
	public void textSizeAndBackgroundAreSavedAndAppliedToTheWebViews() {
		SettingActivity settings = start(SettingActivity.class);
		Preference size = settings.findPreference("text_size");
		Preference color = settings.findPreference("back_color");
		// Calls the change listeners directly with string values; -3348273 is the int 0xFFCCE8CF,
		// the colour checked below.
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "24");
		color.getOnPreferenceChangeListener().onPreferenceChange(color, "-3348273");

		// An html extra is loaded with loadDataWithBaseURL, while a webUrl extra, below, is loaded
		// as a URL.
		WebView shown = start(WebViewActivity.class, new Intent().putExtra("html", "<p>税</p>")).findViewById(R.id.webview);
		assertEquals(24, shown.getSettings().getDefaultFontSize());
		assertEquals(0xFFCCE8CF, shadowOf(shown).getBackgroundColor());
		assertEquals("<p>税</p>", shadowOf(shown).getLastLoadDataWithBaseURL().data);
		// The policy screen must pick up the same saved size and colour.
		WebView policy = start(PolicyDetailViewActivity.class, new Intent().putExtra("policyId", "p13"))
				.findViewById(R.id.webview);
		assertEquals(24, policy.getSettings().getDefaultFontSize());
		assertEquals(0xFFCCE8CF, shadowOf(policy).getBackgroundColor());
	}

	@Test
	public void aboutContactWebPageAndScanScreensOpen() {
		assertEquals("关于", start(AboutActivity.class).getTitle());
		assertTrue(start(ContactActivity.class).getWindow().getDecorView().isShown());
		WebView page = start(WebViewActivity.class, new Intent().putExtra("webUrl", "file:///android_asset/help.htm"))
				.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help.htm", shadowOf(page).getLastLoadedUrl());
		// The scan screen here shows only a text view saying no camera is available.
		TextView scan = content(start(CaptureActivity.class));
		assertTrue(scan.getText().toString().contains("相机"));
	}
}
