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

/**
 * One-button result dialog; the given text replaces the layout's text only when it is non-blank.
 */
public class DialogSuccessActivtiy extends Dialog implements android.view.View.OnClickListener
{
	Button bt_confirm2;
	TextView tv_error;
	private Context mContext;
	private String mText;
	private View mView;
	private OnDialogSuccessButtonClickListener listener;

	@SuppressLint("Instantiatable")
	public DialogSuccessActivtiy(Context context)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
	}

	public DialogSuccessActivtiy(Context context, String text)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_success, null);
		setContentView(mView);
		// Touching outside is ignored; the button closes the dialog.
		setCanceledOnTouchOutside(false);

		if (!StringUtil.isBlank(mText))
		{
			((TextView) findViewById(R.id.tv_error)).setText(mText);
		}
		((Button) findViewById(R.id.bt_confirm2)).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Dismisses before notifying, so the listener runs with the dialog already gone.
		dismiss();
		if (listener != null)
		{
			listener.OnDialogSuccessButtonClick(v);
		}

	}

	/**
	 * 设置按钮监听
	 */
	public void setOnDialogSuccessButtonClickListener(OnDialogSuccessButtonClickListener listener)
	{
		this.listener = listener;
	}

	public interface OnDialogSuccessButtonClickListener
	{
		public void OnDialogSuccessButtonClick(View v);
	}

	// 屏蔽按键事件，不继续分发
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{

			// super is never called: back returns false as unhandled and all other keys are
			// swallowed.
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				return true;
			}
		}
	
}
