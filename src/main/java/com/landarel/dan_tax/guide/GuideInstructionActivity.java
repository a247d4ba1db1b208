/*
 * Loads a fixed asset page and opens the guide home from its button.
 */
package com.landarel.dan_tax.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.landarel.dan_tax.R;

/**
 * Shows the bundled instruction page. The button opens the guide home without finishing, so Back
 * returns here.
 */
public class GuideInstructionActivity extends Activity {

	private ImageView enter_btn;
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("办税指南");
		setContentView(R.layout.guide_instruction_activity);
		enter_btn = (ImageView) findViewById(R.id.guide_instru_enter_btn);
		enter_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(GuideInstructionActivity.this, GuideHomeViewActivity.class);
				startActivity(intent);
			}
		});
		webview = (WebView) findViewById(R.id.guide_instru_webview);
		String content_url = "file:///android_asset/guide_instruction.htm";
		webview.loadUrl(content_url);
	}
}
