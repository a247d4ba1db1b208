package com.landarel.dan_tax;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;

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
	}
}
