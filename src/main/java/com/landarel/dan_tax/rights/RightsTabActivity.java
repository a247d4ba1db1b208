/*
 * Hosts the rights section as two tabs, and each tab runs a whole activity as its content:
 * RightsTextActivity and RightsCallActivity. createTab uses the label as the tab's tag and builds
 * its indicator with createTabView, which inflates tab_indicator and fills in its image and text.
 */
package com.landarel.dan_tax.rights;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.landarel.dan_tax.R;

// 权益保护主界面
public class RightsTabActivity extends TabActivity {
	private TabHost tabhost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("权益保护");
		setContentView(R.layout.rights_tabmain);
		
		tabhost = getTabHost();
		// No "isRight" extra is added, so this tab falls back to false and shows the duties page.
		Intent tab1 = new Intent(this,RightsTextActivity.class);
		createTab("纳税人权利、义务", R.drawable.favorite_icon, tab1);
		Intent tab2 = new Intent(this,RightsCallActivity.class);
		createTab("投拆电话", R.drawable.office_phone_icon, tab2);
	}
	
	private void createTab(String text,int id,Intent intent) {
		tabhost.addTab(tabhost.newTabSpec(text)
				.setIndicator(createTabView(id,text))
				.setContent(intent));
	}
	 
	private View createTabView(int imageId,String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator,null);
		ImageView image = (ImageView) view.findViewById(R.id.tab_indicator_image);
		// The icon is set as the view's background rather than its image source, so it is
		// stretched to the view's bounds.
		image.setBackgroundResource(imageId);
		TextView textView = (TextView) view.findViewById(R.id.tab_indicator_text);
		textView.setText(text);
		return view;
	}
	
	
}
