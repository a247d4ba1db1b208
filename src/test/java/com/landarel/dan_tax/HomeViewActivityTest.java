package com.landarel.dan_tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.landarel.dan_tax.annoucement.AnnouncementListActivity;
import com.landarel.dan_tax.calendar.CalendarActivity;
import com.landarel.dan_tax.consultion.ConsultionListActivity;
import com.landarel.dan_tax.guide.GuideInstructionActivity;
import com.landarel.dan_tax.map.MapRegionListActivity;
import com.landarel.dan_tax.polices.PolicyHomeActivity;
import com.landarel.dan_tax.rights.RightsHomeActivity;
import com.landarel.dan_tax.seachReceipt.SearchHomeActivity;
import com.landarel.dan_tax.setting.SettingActivity;
import com.landarel.dan_tax.survey.SurveyListActivity;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.landarel.dan_tax.data.DataHelper;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

public class HomeViewActivityTest extends TaxTestBase {
	@Test
	public void gridEntriesCallButtonAndSettingsOpenTheirScreens() {
		HomeViewActivity home = start(HomeViewActivity.class);
		GridView grid = home.findViewById(R.id.GridView);
		Class<?>[] screens = { GuideInstructionActivity.class, CalendarActivity.class, PolicyHomeActivity.class,
				SearchHomeActivity.class, RightsHomeActivity.class, MapRegionListActivity.class,
				AnnouncementListActivity.class, SurveyListActivity.class, ConsultionListActivity.class };
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			shadowOf(grid).populateItems();
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
		home.findViewById(R.id.home_call_btn).performClick();
		Intent call = nextStarted(home);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:12366", call.getDataString());

		selectMenuOrder(home, 100);
		assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertNotNull(((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText());

		// the banner turns while the screen lives, and stops when it is destroyed
		ActivityController<HomeViewActivity> controller = Robolectric.buildActivity(HomeViewActivity.class).setup();
		ViewPager banner = controller.get().findViewById(R.id.awesomepager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, banner.getCurrentItem());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, banner.getCurrentItem());
	}

	@Test
	public void firstLaunchUploadsTheAccountAndKeepsTheServerVersions() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		HomeViewActivity home = start(HomeViewActivity.class);
		waitFor(() -> !DataHelper.getInstance().getVersionData(home).isEmpty() && server.accounts.containsKey("device-1"));
		assertEquals("Android", server.accounts.get("device-1").get("clientType").getAsString());
		assertTrue(DataHelper.getInstance().getVersionData(home).contains("\"calendar\":{\"name\":\"calendar\",\"version\":3"));
		assertFalse(menu(home).getItem(0).isVisible());
	}

	@Test
	public void grownVersionsShowTheIndicatorClearTheCalendarFlagTheGuideAndPromptAClientUpdate() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		DataHelper.getInstance().setVersionData(app, "{\"calendar\":{\"name\":\"calendar\",\"version\":2},"
				+ "\"guide\":{\"name\":\"guide\",\"version\":1},\"policy\":{\"name\":\"policy\",\"version\":5}}");
		DataHelper.getInstance().setCanlendarData(app, "{\"objs\":[]}");
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 0;

		HomeViewActivity home = start(HomeViewActivity.class);
		waitFor(() -> DataHelper.getInstance().getVersionData(home).contains("\"version\":3"));
		assertTrue(menu(home).getItem(0).isVisible());
		assertEquals("", DataHelper.getInstance().getCanlendarData(home));
		assertTrue(DataHelper.getInstance().getGuideUpdate(home));
		assertEquals("发现新版本，是否更新？", dialogMessage());
	}
}
