/*
 * Walks the tax office map screens from a region list to its offices, an office's detail with call
 * and route buttons, and the route screen. The route screen is tried without a location fix and
 * then with a simulated GPS fix.
 */
package com.landarel.dan_tax.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.TaxTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends TaxTestBase {
	@Test
	public void regionsListTheirOfficesWithDetailCallAndRoute() {
		MapRegionListActivity regions = start(MapRegionListActivity.class);
		ListView list = content(regions);
		// Eight regions are listed; the third (index 2) is passed on both as an index and as the
		// filename extra.
		assertEquals(8, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		Intent offices = nextStarted(regions);
		assertEquals(2, offices.getIntExtra("index", -1));
		assertEquals("凤城市国家税务局", offices.getStringExtra("filename"));

		MapOfficeNameListActivity names = start(MapOfficeNameListActivity.class, offices);
		ListView officeList = content(names);
		// That region has two offices; the second one opens its detail screen.
		assertEquals(2, officeList.getAdapter().getCount());
		assertEquals("凤城市国家税务局第二税务所", officeList.getAdapter().getItem(1));
		shadowOf(officeList).performItemClick(1);

		MapDetailActivity detail = start(MapDetailActivity.class, nextStarted(names));
		assertEquals("凤城市兴华街5号", ((TextView) detail.findViewById(R.id.map_textView_address)).getText().toString());
		assertEquals("电话：0415-2130002", ((TextView) detail.findViewById(R.id.map_textView_phone)).getText().toString());
		detail.findViewById(R.id.map_imageView_phone).performClick();
		// The call button dials the listed number as a tel: URI without the "电话：" prefix.
		assertEquals("tel:0415-2130002", nextStarted(detail).getDataString());
		detail.findViewById(R.id.map_imageView_locate).performClick();
		Intent route = nextStarted(detail);
		// The route intent carries the office's coordinates and address; 1e-9 is the tolerance of
		// the double comparison.
		assertEquals(40.463, route.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(124.076, route.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("凤城市兴华街5号", route.getStringExtra("destination"));

		// With no position available, the route screen's first child shows a message starting
		// "无法获取当前位置".
		TextView noFix = (TextView) ((LinearLayout) content(start(MapRoutePlanSearchActivity.class, route))).getChildAt(0);
		assertTrue(noFix.getText().toString().startsWith("无法获取当前位置"));

		// one hundredth of a degree of latitude south of the office: about 1112 m
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.453);
		here.setLongitude(124.076);
		// The provider is enabled and given a fix before the second start, so this run finds a
		// position where the first did not.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(here);
		TextView planned = (TextView) ((LinearLayout) content(start(MapRoutePlanSearchActivity.class, route))).getChildAt(0);
		assertEquals("到凤城市兴华街5号的路线：约1112米", planned.getText().toString());
	}
}
