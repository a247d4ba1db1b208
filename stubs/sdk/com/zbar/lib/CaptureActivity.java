// Stand-in for the ZBar scanner's CaptureActivity: the camera is a device, so this is a plain
// screen that says scanning is not available.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("二维码扫描");
		TextView text = new TextView(this);
		text.setText("此设备没有可用的相机，无法扫描二维码。");
		setContentView(text);
	}
}
