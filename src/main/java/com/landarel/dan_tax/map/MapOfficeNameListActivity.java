/*
 * Lists the offices of one region from a bundled asset file chosen by the "index" extra, and opens
 * the detail screen for the tapped office. parseRegionOffice fills listData before the adapter is
 * built, and getData copies names from it in the same order, so a tap at position i maps to
 * listData.get(i). Each entry keeps its whole office object re-serialised as JSON, which is passed
 * unchanged as the "office_detail" extra.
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

import com.landarel.dan_tax.data.FileHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOfficeNameListActivity extends Activity
{
  private ListView listView;
  
  private List<ListItem> listData = new ArrayList<ListItem>();
  
  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle("国税地图");
    // Must come before the adapter setup, since getData reads listData and would otherwise return
    // an empty list.
    parseRegionOffice();
    
    listView = new ListView(this);
    listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getData()));
    setContentView(listView);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      
      @Override public void onItemClick(AdapterView<?> parent, View view, int index, long id)
      {
        ListItem item = listData.get(index);
        Intent intent = new Intent(MapOfficeNameListActivity.this, MapDetailActivity.class);
        Log.d("XXXXXX", "click on detail: " + item.jsonString);
        intent.putExtra("office_detail", item.jsonString);
        startActivity(intent);
      }
    });
  }
  
  private void parseRegionOffice()
  {
    // A missing extra defaults to 0, so region0.txt is read; the region list sends its row
    // position, so its third row gives region2.txt.
    int index = getIntent().getIntExtra("index", 0);
    if(index >= 0)
    {
      String filename = "region" + index + ".txt";
      String content = FileHandler.readAssetsFile(this, filename);
      Log.d("XXXXXX", "read from file: " + filename + "\n" + content);
      try
      {
        // The file must hold an object whose "offices" member is an array; a JSON error stops the
        // loop, keeping only the offices already added.
        String offices = new JSONObject(content).getString("offices");
        JSONArray items = new JSONArray(offices);
        for(int i = 0; i < items.length(); i++)
        {
          JSONObject jsonObj = items.getJSONObject(i);
          String name = jsonObj.getString("name");
          ListItem item = new ListItem();
          item.name = name;
          item.jsonString = jsonObj.toString();
          listData.add(item);
        }
      } catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  private List<String> getData()
  {
    List<String> data = new ArrayList<String>();
    for (ListItem item : listData)
    {
      data.add(item.name);
    }
    return data;
  }
  
  public static class ListItem
  {
    private String name;
    private String jsonString;
  }
  
}
