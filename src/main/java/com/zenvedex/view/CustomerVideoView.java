/*
 * A VideoView subclass that adds only the two-argument constructor used when inflating from a
 * layout.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

// 广告视频
public class CustomerVideoView extends VideoView {

	public CustomerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
