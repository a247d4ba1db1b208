/*
 * Shows a single button that places a call to 12366 through Util.makeCall; RightsTabActivity uses
 * it as the content of its phone tab.
 */
package com.landarel.dan_tax.rights;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.util.Util;

public class RightsCallActivity extends Activity {
	private ImageView mCallBtn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("权益保护");
		setContentView(R.layout.rights_call_activity);
		
		mCallBtn = (ImageView) findViewById(R.id.right_call_btn);
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.makeCall(RightsCallActivity.this,"12366");
			}
		});
	}

}
