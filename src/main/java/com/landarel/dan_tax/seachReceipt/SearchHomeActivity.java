/*
 * Menu screen: each of five images in the layout starts a different query activity through an
 * explicit Intent with no extras. Each new screen is stacked on top, so Back returns here.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landarel.dan_tax.R;

public class SearchHomeActivity extends Activity {
	private ImageView mTaxPayerImg = null;
	private ImageView mReceiptValidImg = null;
	private ImageView mReceiptInforImg = null;
	private ImageView mMachineImg = null;
    private ImageView mRankImg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涉税查询");
		setContentView(R.layout.search_home_activity);

		// Each lookup is used right away for setOnClickListener, so an ID missing from
		// search_home_activity makes onCreate throw a NullPointerException.
		mTaxPayerImg = (ImageView) findViewById(R.id.receipt_imageView_taxpayer);
		mReceiptValidImg = (ImageView) findViewById(R.id.receipt_imageView_valid);
		mReceiptInforImg = (ImageView) findViewById(R.id.receipt_imageView_infor);
		mMachineImg = (ImageView) findViewById(R.id.receipt_imageView_machine);
		mRankImg = (ImageView)findViewById(R.id.receipt_imageView_rank);

		mTaxPayerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No extras are needed, because the target screen works only from its own input
				// fields.
				Intent intent = new Intent(SearchHomeActivity.this,
						TaxPayerSearchActivity.class);
				startActivity(intent);
			}
		});
		mReceiptValidImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchHomeActivity.this,
						ReceiptValidSearchActivity.class);
				startActivity(intent);
			}
		});
		mReceiptInforImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchHomeActivity.this,
						ReceiptInfoSearchActivity.class);
				startActivity(intent);
			}
		});
		mMachineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchHomeActivity.this,
						MachineReceiptSearchActivity.class);
				startActivity(intent);	
			}
		});
		mRankImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This target accepts a name or a number alone, unlike the taxpayer search, but it
				// is launched the same way as the others.
				Intent intent = new Intent(SearchHomeActivity.this, TaxRankSearchActivity.class);
				startActivity(intent);
			}
		});
	}
}
