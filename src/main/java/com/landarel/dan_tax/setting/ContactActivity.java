/*
 * An activity type that adds nothing to Activity's default behavior.
 */
package com.landarel.dan_tax.setting;

import android.app.Activity;

public class ContactActivity extends Activity {
}
