/*
 * Shows a fixed list of region names and, on a tap, opens the office list for that region. The row
 * position is sent as the "index" extra, which the office list turns into its asset file name, so
 * the order of names in getData must match the numbering of those files.
 */
package com.landarel.dan_tax.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Hashtable;

public class MapRegionListActivity extends Activity
{
  private ListView listView;
  
  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle("国税地图");
    
    listView = new ListView(this);
    listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getData()));
    setContentView(listView);
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      
      @Override public void onItemClick(AdapterView<?> parent, View view, int index, long id)
      {
        Log.d("XXXXXX", "click on index: " + index);
        Intent intent = new Intent(MapRegionListActivity.this, MapOfficeNameListActivity.class);
        intent.putExtra("index", index);
        // getData rebuilds the same array on every call, so this lookup by position gives the
        // tapped row's name.
        String filename = getData()[index];
        intent.putExtra("filename", filename);
        startActivity(intent);
      }
    });
  }
  
  private String[] getData()
  {
    Hashtable<String, String> regionMap = new Hashtable<String, String>();
        String[] region=new String[] { "丹东市国家税务局", "东港市国家税务局", "凤城市国家税务局","宽甸满族自治县国家税务局", "振兴区国家税务局", "振安区国家税务局","元宝区国家税务局", "边境经济合作区国家税务局" };
    for (int i = 0; i < region.length; i++)
    {
      regionMap.put(region[i], i + "");
    }
    return region;
  }
}
