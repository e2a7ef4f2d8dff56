/*
 * A grid view that changes only how its height is measured.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 不滚动、按内容展开高度的网格（放在滚动页面中）
public class HelpGridview extends GridView {

	public HelpGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 is the largest size that fits in a measure spec's
		// size bits, so every row is measured and the grid does not scroll itself.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
