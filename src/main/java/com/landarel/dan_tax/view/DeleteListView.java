package com.landarel.dan_tax.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows each carry a delete button beside the adapter's own view. The button
 * reports the row's position to the DelButtonClickListener.
 */
public class DeleteListView extends ListView {
	public interface DelButtonClickListener {
		void clickHappend(int position);
	}

	private DelButtonClickListener mListener;

	public DeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.setGravity(android.view.Gravity.CENTER_VERTICAL);
					Button delete = new Button(getContext());
					delete.setText("删除");
					// a focusable child would take the row's own clicks
					delete.setFocusable(false);
					row.addView(delete);
				}
				View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
				View item = adapter.getView(position, old, row);
				if (item != old) {
					if (old != null)
						row.removeViewAt(0);
					row.addView(item, 0, new LinearLayout.LayoutParams(0,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mListener != null)
							mListener.clickHappend(position);
					}
				});
				return row;
			}
		});
	}
}
