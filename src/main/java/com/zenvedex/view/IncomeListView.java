/*
 * A list with a text footer that triggers loading more. setPullLoadEnable adds the footer once and
 * then shows or hides it. A tap on the footer, or setBottomFlag(true), calls loadMore. The loading
 * flag blocks further requests until the caller reports completion through stopLoadMore.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

// 带“加载更多”页脚的列表；点页脚或滚到底部时回调 IXListViewListener.onLoadMore
public class IncomeListView extends ListView {

	public interface IXListViewListener {
		void onLoadMore();
	}

	/**
	 * removeFooter resets this flag, so a later enable adds the footer again.
	 */
	public boolean mIsFooterReady;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean loading;

	public IncomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setPadding(0, 24, 0, 24);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setText("加载更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Adding the footer only once keeps repeated calls from creating duplicate footers.
		if (enable && !mIsFooterReady) {
			addFooterView(footer);
			mIsFooterReady = true;
		}
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void removeFooter() {
		removeFooterView(footer);
		mIsFooterReady = false;
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	// 外层滚动到底部时加载下一页
	public void setBottomFlag(boolean bottom) {
		// The footer must be both added and visible, so a list with loading turned off never
		// loads.
		if (bottom && mIsFooterReady && footer.getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	private void loadMore() {
		// If the listener never calls stopLoadMore, loading stays true and no further load fires.
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}
}
