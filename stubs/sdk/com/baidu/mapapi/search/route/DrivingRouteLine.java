// Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
	private final int mDistance;

	DrivingRouteLine(int distance) {
		mDistance = distance;
	}

	/** Length of the route in metres. */
	public int getDistance() {
		return mDistance;
	}
}
