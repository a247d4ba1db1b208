/*
 * Lists credit-rating matches from the JSON string passed under "ret_json". parseJson reads the
 * "objs" array into RankItem records before the layout is set, and DemoListAdapter shows each
 * record as three labelled text lines. The list and row layouts are shared with the taxpayer
 * result screen, and this screen also fills the row's third TextView.
 */
package com.landarel.dan_tax.seachReceipt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landarel.dan_tax.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxRankSearchResultActivity extends Activity {

	class Holder {
		private TextView name;
		private TextView value;
		private TextView manager;
	}

	private ListView mListView;

	/**
	 * Mutable fields, filled one at a time in parseJson.
	 */
	public static class RankItem {
		public String name;
		public String number;
		public String manager;
	}

	List<RankItem> data = new ArrayList<RankItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涉税查询");

		String json_ret = getIntent().getStringExtra("ret_json");
		// Parsing before setAdapter means the adapter's first getCount already sees every record.
		parseJson(json_ret);
		setContentView(R.layout.search_taxpayer_result_list_activity);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(new DemoListAdapter());
	}

	private void parseJson(String json) {
		// Any JSONException, such as malformed text, a missing "objs", or a record lacking one of
		// the three keys, is printed and swallowed. Records added before the failure stay, so a
		// bad third record leaves two rows.
		try {
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("objs");
			for (int i = 0; i < array.length(); ++i) {
				JSONObject jsonObj = array.getJSONObject(i);
				RankItem item = new RankItem();
				item.name = jsonObj.getString("name");
				// The "code" value is what the row shows as the identification number.
				item.number = jsonObj.getString("code");
				item.manager = jsonObj.getString("managementTypeName");
				data.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class DemoListAdapter extends BaseAdapter {
		public DemoListAdapter() {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(TaxRankSearchResultActivity.this,
						R.layout.search_taypayer_result_list_item, null);
				holder = new Holder();
				holder.name = ((TextView) convertView
						.findViewById(R.id.taxpayer_result_item_name));
				holder.value = ((TextView) convertView
						.findViewById(R.id.taxpayer_result_item_value));
				// The shared row layout must contain this third TextView; the taxpayer result
				// screen never looks it up.
				holder.manager = ((TextView) convertView
						.findViewById(R.id.taxpayer_result_item_manager));

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each line gets a fixed label in front of its value, so the three fields stay
			// distinguishable in one row.
			holder.name.setText("名称：" + data.get(index).name);
			holder.value.setText("识别号：" + data.get(index).number);
			holder.manager.setText("国地税共管：" + data.get(index).manager);
			return convertView;
		}
	}
}
