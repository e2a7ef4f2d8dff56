/*
 * A TextView subclass with only the layout-inflation constructor; it adds no behaviour.
 */
package com.zenvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
