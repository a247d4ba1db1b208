/*
 * Shows a static screen with the about title, whose whole body comes from the about_activity
 * layout resource.
 */
package com.landarel.dan_tax.setting;

import android.app.Activity;
import android.os.Bundle;

import com.landarel.dan_tax.R;

public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("关于");
        setContentView(R.layout.about_activity);
    }
}
