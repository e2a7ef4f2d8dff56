/*
 * ListView that adds a non-selectable header TextView and watches touches for a downward pull. The
 * pull counts only when it begins with the header row in view. Crossing the threshold sets
 * refreshing and calls the listener. The owner must call onRefreshComplete to allow the next
 * refresh.
 */
package com.synetro.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row (so rows count from 1) that asks for a refresh when pulled down from
 * its top.
 */
public class MyListView extends ListView {
	private static final int PULL_DISTANCE_DP = 60;
	private final TextView header;
	private OnRefreshListener refreshListener;
	private float downY = -1;
	private boolean refreshing;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText("下拉刷新");
		header.setPadding(0, 8, 0, 8);
		header.setGravity(android.view.Gravity.CENTER);
		// The header takes adapter position 0, so the data rows start at position 1.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Clears the flag that blocks a new refresh and restores the header's idle text.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks that the touch began with the list scrolled, so that gesture can never
			// trigger a refresh.
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = downY < 0 ? 0 : event.getY() - downY;
			// The threshold is 60dp in pixels; at density 2 the finger must move more than 120 px
			// down. While refreshing is true, further pulls are ignored.
			if (!refreshing && refreshListener != null && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		// The event still goes to ListView, so scrolling behaves normally whether or not a refresh
		// fired.
		return super.onTouchEvent(event);
	}
}
