// Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** The real SDK loads its native engine here; the stand-in has none to load. */
	public static void initialize(Context context) {
	}
}
