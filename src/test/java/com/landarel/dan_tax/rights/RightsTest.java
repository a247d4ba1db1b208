/*
 * Checks that the rights home opens the rights text, the duties text and a dial to 12366, and that
 * the text page handles the back key inside its WebView first. It also checks that the tab screen
 * holds a text tab and a call tab, and that the call tab's button dials the same number.
 */
package com.landarel.dan_tax.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;

import org.junit.Test;

public class RightsTest extends TaxTestBase {
	@Test
	public void rightsHomeOpensRightsDutiesAndDials() {
		RightsHomeActivity home = start(RightsHomeActivity.class);
		home.findViewById(R.id.right_imageView_right).performClick();
		Intent rights = nextStarted(home);
		// The isRight extra selects the text: true for rights, false for duties, with the defaults
		// chosen so that a missing extra would fail.
		assertTrue(rights.getBooleanExtra("isRight", false));
		home.findViewById(R.id.right_imageView_duty).performClick();
		assertFalse(nextStarted(home).getBooleanExtra("isRight", true));
		home.findViewById(R.id.right_imageView_call).performClick();
		assertEquals("tel:12366", nextStarted(home).getDataString());

		RightsTextActivity text = start(RightsTextActivity.class, rights);
		assertEquals("权益保护-您的权利", text.getTitle());
		WebView page = text.findViewById(R.id.webview);
		assertEquals("file:///android_asset/right.html", shadowOf(page).getLastLoadedUrl());
		// back steps back inside the page first, then leaves
		shadowOf(page).setCanGoBack(true);
		// While the WebView can go back, the back key steps back inside the page and the activity
		// stays open.
		text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(text.isFinishing());
		shadowOf(page).setCanGoBack(false);
		text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no page history, a second back press calls goBack no more, so the count stays at 1.
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		// isRight=false loads duty.html instead of right.html.
		RightsTextActivity duties = start(RightsTextActivity.class, new Intent().putExtra("isRight", false));
		assertEquals("file:///android_asset/duty.html", shadowOf((WebView) duties.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void tabsHoldTheTextAndTheCallScreen() {
		TabHost host = start(RightsTabActivity.class).getTabHost();
		// Tabs are found by their tags, and the call tab's indicator shows the same text as its
		// tag.
		TabHost.TabSpec text = shadowOf(host).getSpecByTag("纳税人权利、义务");
		assertEquals(RightsTextActivity.class.getName(), shadowOf(text).getContentAsIntent().getComponent().getClassName());
		TabHost.TabSpec call = shadowOf(host).getSpecByTag("投拆电话");
		assertEquals("投拆电话", ((TextView) shadowOf(call).getIndicatorAsView()
				.findViewById(R.id.tab_indicator_text)).getText().toString());
		// The call tab's content intent starts the call screen, whose button dials 12366 just as
		// the home screen's does.
		RightsCallActivity screen = start(RightsCallActivity.class, shadowOf(call).getContentAsIntent());
		screen.findViewById(R.id.right_call_btn).performClick();
		assertEquals("tel:12366", nextStarted(screen).getDataString());
	}
}
