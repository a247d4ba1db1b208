/*
 * Shows a taxpayer lookup result as a list of label–value pairs. onCreate pairs the "keys" and
 * "values" string lists from the launching Intent by index into PayerItem records. DemoListAdapter
 * renders each pair into a row and reuses inflated rows through Holder tags.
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

public class TaxPayerSearchResultActivity extends Activity {

	/**
	 * Caches a row's two TextViews so a recycled row skips findViewById.
	 */
	class Holder {
		private TextView name;
		private TextView value;
	}

	private ListView mListView;
	public static class PayerItem {
		private final String name;
		private final String value;

		public PayerItem(final String name, final String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Filled once in onCreate before the adapter is attached; the adapter reads it directly.
	 */
	List<PayerItem> data = new ArrayList<PayerItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("涉税查询");
		ArrayList<String> keys = getIntent().getStringArrayListExtra("keys");
		ArrayList<String> values = getIntent().getStringArrayListExtra(
				"values");
		// The loop is bounded by keys, so values needs at least as many entries, which the sender
		// guarantees by sending only equal-length lists. A missing extra comes back null and makes
		// this loop throw.
		for (int i = 0; i < keys.size(); ++i) {
			PayerItem item = new PayerItem(keys.get(i), values.get(i));
			data.add(item);
		}

		setContentView(R.layout.search_taxpayer_result_list_activity);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(new DemoListAdapter());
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
			// The list position doubles as the row ID.
			return id;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A null convertView means a fresh row must be inflated and tagged; otherwise the tag
			// already holds its views.
			if (convertView == null) {
				convertView = View.inflate(TaxPayerSearchResultActivity.this,
						R.layout.search_taypayer_result_list_item, null);
				holder = new Holder();
				holder.name = ((TextView) convertView
						.findViewById(R.id.taxpayer_result_item_name));
				holder.value = ((TextView) convertView
						.findViewById(R.id.taxpayer_result_item_value));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(data.get(index).name);
			holder.value.setText(data.get(index).value);
			return convertView;
		}
	}
}
