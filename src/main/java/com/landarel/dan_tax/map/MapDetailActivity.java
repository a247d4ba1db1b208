/*
 * Shows one tax office's name, address, phone and HTML description, all parsed from a JSON string
 * passed in the "office_detail" extra. onCreate looks up the views first and then calls
 * getIntentData, which fills them and stores the phone number and coordinates in fields. The click
 * handlers read those fields later: the locate icon forwards latitude, longitude and the shown
 * address to route planning, and the phone icon dials the stored number.
 */
package com.landarel.dan_tax.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailActivity extends Activity
{
  private TextView mTitle;
  private TextView mAddress;
  private TextView mNumberTextView;
  private ImageView mLocate;
  private ImageView mMakeCall;
  private WebView mWebview;

  private String mNumber;
  /**
   * Both coordinates keep their default 0.0 if parsing stops before they are read, and the locate
   * handler still forwards them as they are.
   */
  private double lng;
  private double lat;
  
  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle("国税地图");
    setContentView(R.layout.map_detail_activity);

    mTitle = (TextView) findViewById(R.id.map_textView_officeName);
    mAddress = (TextView) findViewById(R.id.map_textView_address);
    mNumberTextView = (TextView) findViewById(R.id.map_textView_phone);
    mLocate = (ImageView) findViewById(R.id.map_imageView_locate);
    mMakeCall = (ImageView) findViewById(R.id.map_imageView_phone);
    mWebview = (WebView) findViewById(R.id.map_webview_introduce);
    
    // Must run after the findViewById calls above, because it writes text into those views.
    getIntentData();
    
    mLocate.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View view)
      {
        Intent intent = new Intent(MapDetailActivity.this, MapRoutePlanSearchActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        // The destination is the address text currently displayed, so it stays empty if the JSON
        // could not be parsed.
        intent.putExtra("destination", mAddress.getText().toString());
        startActivity(intent);
      }
    });
    
    mMakeCall.setOnClickListener(new  View.OnClickListener(){

      @Override public void onClick(View arg0)
      {
        Util.makeCall(MapDetailActivity.this,mNumber);
        
      }
      
    });
  }
  
  private void getIntentData()
  {
    String json_str = getIntent().getStringExtra("office_detail");
    try
    {
      JSONObject obj = new JSONObject(json_str);
      String name = obj.getString("name");
      String address = obj.getString("address");
      // Each getString or getDouble throws JSONException on a missing key, which skips every later
      // assignment and setText in this block.
      mNumber = obj.getString("tel");
      String detail = obj.getString("detail");
      lat = obj.getDouble("latitude");
      lng = obj.getDouble("longitude");
      
      mTitle.setText(name);
      mAddress.setText(address);
      mNumberTextView.setText("电话：" + mNumber);
      Log.d("XXXXXX", "Detail is " + detail);
      // The description is rendered as an HTML document in the WebView rather than shown as plain
      // text.
      mWebview.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
    } catch (JSONException e)
    {
      // Parse failures are only printed, and the screen stays open with whatever was set before
      // the failure.
      e.printStackTrace();
    }
  }
  
  
  
}
