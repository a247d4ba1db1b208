// Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
// With no route service to ask, the plan is the straight segment between the two points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;

public class RoutePlanSearch {
	private static final double EARTH_RADIUS = 6371000;
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		LatLng a = option.mFrom.mLocation, b = option.mTo.mLocation;
		double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		int metres = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
		mListener.onGetDrivingRouteResult(new DrivingRouteResult(
				Collections.singletonList(new DrivingRouteLine(metres))));
		return true;
	}
}
