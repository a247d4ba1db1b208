// Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
// The renderer is not rebuilt: the view draws no tiles, it only holds the map's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public BaiduMap getMap() {
		return mMap;
	}
}
