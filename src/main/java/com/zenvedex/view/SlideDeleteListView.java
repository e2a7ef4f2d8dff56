/*
 * A list view with one helper: canClick reports whether the view is enabled.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// 离线地图下载管理列表
public class SlideDeleteListView extends ListView {

	public SlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 行可点击（没有展开的删除按钮）
	public boolean canClick() {
		return isEnabled();
	}
}
