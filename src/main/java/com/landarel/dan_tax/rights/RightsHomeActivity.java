/*
 * Menu screen of the rights section with three image buttons. Two of them open RightsTextActivity
 * with the boolean "isRight" extra set to true or false, which picks whether the rights page or
 * the duties page is loaded. The third dials 12366 through Util.makeCall, as RightsCallActivity
 * does.
 */
package com.landarel.dan_tax.rights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.util.Util;

// 权益保护-二级目录
public class RightsHomeActivity extends Activity {
	private ImageView mRightBtn = null;
	private ImageView mDutyBtn = null;
	private ImageView mCallBtn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("权益保护");
		setContentView(R.layout.rights_home_activity);
		mRightBtn = (ImageView) findViewById(R.id.right_imageView_right);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent tab1 = new Intent(RightsHomeActivity.this,RightsTextActivity.class);
				// true selects right.html; false, like a missing extra, selects duty.html.
				tab1.putExtra("isRight", true);
				startActivity(tab1);
			}
		});
		
		mDutyBtn = (ImageView) findViewById(R.id.right_imageView_duty);
		mDutyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent tab1 = new Intent(RightsHomeActivity.this,RightsTextActivity.class);
				tab1.putExtra("isRight", false);
				startActivity(tab1);
			}
		});
		
		mCallBtn = (ImageView) findViewById(R.id.right_imageView_call);
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.makeCall(RightsHomeActivity.this,"12366");
			}
		});
	}
}
