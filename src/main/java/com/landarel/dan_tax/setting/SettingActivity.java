/*
 * Builds the settings screen from the setting_preference XML and routes taps on its entries. Scan,
 * favorites and about start their own activities, while help and claim read an HTML asset and pass
 * it to WebViewActivity under the "html" extra. Font size and background color changes are parsed
 * as integers and stored through the DataHelper singleton. onCreate must run first, because it
 * looks up by key the Preference objects that both handlers compare against by reference.
 */
package com.landarel.dan_tax.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.WebViewActivity;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.data.FileHandler;
import com.landarel.dan_tax.favor.FavorListActivity;
import com.zbar.lib.CaptureActivity;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{

    /**
     * Each field holds the Preference found under its key in onCreate; the handlers match incoming
     * preferences by identity against these.
     */
    private Preference help;
    private Preference scan;
	private Preference favor;
    private Preference fontSize;
    private Preference backColor;
    private Preference about;
    private Preference claim;
    
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设定");
        addPreferencesFromResource(R.xml.setting_preference);
        
        help = findPreference("help");
        scan = findPreference("qr_scan");
        favor = findPreference("favor");
        fontSize = findPreference("text_size");
        backColor = findPreference("back_color");
        about = findPreference("setting_about");
        claim = findPreference("setting_claim");
        
        // Click listeners are set on three entries, but onPreferenceClick returns false, so every
        // tapped entry, with or without a listener, falls through to onPreferenceTreeClick.
        help.setOnPreferenceClickListener(this);
        scan.setOnPreferenceClickListener(this);
        favor.setOnPreferenceClickListener(this);
        
        fontSize.setOnPreferenceChangeListener(this);
        backColor.setOnPreferenceChangeListener(this);
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Returning true marks the tap as consumed; only scan, favorites and about take that path.
		boolean bRet = true;
		Log.i("XXXXXX", "onPreferenceTreeClick----->"+preference.getKey());
		
		if (preference == scan) {
			Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
		} else if (preference == favor) {
			Intent intent = new Intent(this, FavorListActivity.class);
			this.startActivity(intent);
		} else if (preference == about) {
			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity(intent);
		} else {
			// help and claim open a page but still report the click as unhandled
			if (preference == help) {
				Intent intent = new Intent(this, WebViewActivity.class);
				// The text read from help.htm is sent under the "html" extra; the claim branch
				// follows the same pattern with claim.htm.
				String html = FileHandler.readAssetsFile(this, "help.htm");
				intent.putExtra("html", html);
				this.startActivity(intent);
			} else if (preference == claim) {
				Intent intent = new Intent(this, WebViewActivity.class);
				String html = FileHandler.readAssetsFile(this, "claim.htm");
				intent.putExtra("html", html);
				this.startActivity(intent);
			}
			bRet = false;
		}
		
		return bRet;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is turned into a string and must parse as an int, or parseInt throws
		// NumberFormatException; for example "18" is stored as 18.
		if (preference == fontSize) {
			int value = Integer.parseInt(newValue.toString());
			DataHelper.getInstance().setFontSizeData(this, value);
		}
		
		if (preference == backColor) {
			int value = Integer.parseInt(newValue.toString());
			DataHelper.getInstance().setBackgroundColor(this, value);
		}
		// Returning true also lets the preference persist the new value, alongside the copy kept
		// by DataHelper.
		return true;
	}
}
