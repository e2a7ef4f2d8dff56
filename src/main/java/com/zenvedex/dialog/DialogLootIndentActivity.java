/*
 * Message dialog with a single button that touching outside does not close. onCreate inflates the
 * layout, replaces the default text only when a non-blank message was given, and registers the
 * dialog itself as the button's click handler. A click dismisses first and then hands the clicked
 * view to this instance's listener, if one was set.
 */
package com.zenvedex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;

@SuppressLint("Instantiatable")
public class DialogLootIndentActivity extends Dialog implements android.view.View.OnClickListener
{
	Button bt_confirm2;
	TextView tv_error;
	private Context mContext;
	private String mText;
	private View mView;
	private OnDialogLootIndentButtonClickListener listener;

	@SuppressLint("Instantiatable")
	public DialogLootIndentActivity(Context context)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
	}

	public DialogLootIndentActivity(Context context, String text)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loot_indent, null);
		setContentView(mView);
		setCanceledOnTouchOutside(false);

		// With the one-argument constructor mText stays null, so the layout's own text is kept.
		if (!StringUtil.isBlank(mText))
		{
			((TextView) findViewById(R.id.tv_error)).setText(mText);
		}
		((Button) findViewById(R.id.bt_confirm2)).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Dismiss comes before the callback, so the dialog closes even when no listener was set.
		dismiss();
		if (listener != null)
		{
			listener.OnDialogLootIndentButtonClick(v);
		}

	}

	/**
	 * 设置按钮监听
	 */
	public void setOnDialogLootIndentButtonClickListener(OnDialogLootIndentButtonClickListener listener)
	{
		// Held per instance, so it must be set on each dialog before its button is clicked; a
		// later call replaces the earlier listener.
		this.listener = listener;
	}

	public interface OnDialogLootIndentButtonClickListener
	{
		public void OnDialogLootIndentButtonClick(View v);
	}

	// 屏蔽按键事件，不继续分发
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{

			// Without a call to super no key reaches the dialog's views or default handling; Back
			// returns false, any other key true.
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				return true;
			}
		}
	
}
