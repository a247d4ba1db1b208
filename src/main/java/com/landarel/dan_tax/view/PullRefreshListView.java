package com.landarel.dan_tax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull header as its first row, so data index = position - 1. Pulling the
 * header down far enough and letting go calls onRefresh; scrolling to the last row calls
 * onAddMore.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		void onRefresh();

		void onAddMore();
	}

	private static final String PULL = "下拉刷新";
	private final TextView mHeader;
	private final float mPullDistance;
	private OnRefreshListener mListener;
	private float mStartY = -1;
	private boolean mRefreshing;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 16, 0, 16);
		mHeader.setText(PULL);
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText(PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0 && !mRefreshing)
				mHeader.setText(ev.getY() - mStartY > mPullDistance ? "松开刷新" : PULL);
			break;
		case MotionEvent.ACTION_UP:
			if (mStartY >= 0 && ev.getY() - mStartY > mPullDistance && !mRefreshing && mListener != null) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				mListener.onRefresh();
			}
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1)
			mListener.onAddMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
