/*
 * A scroll view that calls a bottom listener from each scroll change reaching the end of its first
 * child, while the public isShow flag is set.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

// 滚到底部时通知 OnGetBottomListener（isShow 为 true 时）
public class IncomeScrollView extends ScrollView {

	public interface OnGetBottomListener {
		void onBottom();
	}

	public boolean isShow;
	private OnGetBottomListener bottomListener;

	public IncomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBottomListener(OnGetBottomListener listener) {
		bottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isShow && bottomListener != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			bottomListener.onBottom();
		}
	}
}
