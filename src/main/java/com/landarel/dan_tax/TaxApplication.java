/*
 * Initialises the Baidu map SDK once, as the application process starts.
 */
package com.landarel.dan_tax;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class TaxApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}
}
