package com.landarel.dan_tax.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

/**
 * Shows the map at the office given by the extras lat, lng and destination, and plans a route
 * there from the device's last known location.
 */
public class MapRoutePlanSearchActivity extends Activity {
	private TextView mRouteText;
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("国税地图");
		final String destination = getIntent().getStringExtra("destination");
		LatLng office = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mRouteText = new TextView(this);
		mRouteText.setPadding(16, 16, 16, 16);
		mRouteText.setText("目的地：" + destination);
		layout.addView(mRouteText);
		mMapView = new MapView(this);
		layout.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(office));

		Location here = getLastKnownLocation();
		if (here == null) {
			mRouteText.setText("无法获取当前位置，不能规划到" + destination + "的路线");
			return;
		}
		RoutePlanSearch search = RoutePlanSearch.newInstance();
		search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				if (result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
					mRouteText.setText("未找到到" + destination + "的路线");
				} else {
					mRouteText.setText("到" + destination + "的路线：约"
							+ result.getRouteLines().get(0).getDistance() + "米");
				}
			}
		});
		search.drivingSearch(new DrivingRoutePlanOption()
				.from(PlanNode.withLocation(new LatLng(here.getLatitude(), here.getLongitude())))
				.to(PlanNode.withLocation(office)));
	}

	/** The newest fix any enabled provider holds, or null without one or without permission. */
	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return best;
	}
}
