/*
 * Prompt with a main message and, through the five-argument constructor, a reason and a result
 * line. onCreate fills the views; when hasReason is true it shows reason and result, relabels the
 * confirm button and hides cancel. Both buttons only call the matching method of a static listener
 * shared by every instance and never dismiss, so closing is left to that listener; with no
 * listener set, clicks do nothing.
 */
package com.zenvedex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synetro.driver.R;

@SuppressLint("Instantiatable")
public class DialogTextActivity extends Dialog implements DialogInterface.OnCancelListener
{
	private TextView tvError;
	private TextView tvReason;
	private TextView tvResult;
	private Button btCancel;
	private Button btConfirm;
	private String text = "";
	private String reason = "";
	private String result = "";
	private boolean hasReason = false;
	private Context mContext;
	/**
	 * Static: setMyDialoginterface replaces the listener for all instances, so the last caller
	 * wins.
	 */
	private static MyDialoginterface iDialoginterface=null;
	public DialogTextActivity(Context context, String text)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		this.text = text;
		setOnCancelListener(this);
	}
	/**
	 * Reason and result are only made visible and filled in onCreate when hasReason is true;
	 * otherwise they are stored but not shown.
	 */
	public DialogTextActivity(Context context, String text,String reason,String result,boolean hasReason)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		this.text = text;
		this.hasReason = hasReason;
		this.result = result;
		this.reason = reason;
		setOnCancelListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text);
		tvError = (TextView) findViewById(R.id.tv_error);
		tvReason=(TextView) findViewById(R.id.tv_reason);
		tvResult=(TextView) findViewById(R.id.tv_result);
		btCancel=(Button) findViewById(R.id.bt_cancel);
		btConfirm=(Button) findViewById(R.id.bt_confirm);
		
		tvError.setText(text);
		if(hasReason)
		{
			tvReason.setVisibility(View.VISIBLE);
			tvReason.setText(reason);
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText(result);
			btConfirm.setText("确定登录");
			// With cancel hidden, Confirm is the only button that reaches the listener.
			btCancel.setVisibility(View.GONE);
		}
		btConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iDialoginterface!=null){
					iDialoginterface.Confirm();
				}
			}
		});
		
		btCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(iDialoginterface!=null){
					iDialoginterface.Cancel();
				}
			}
		});
	}

	// 屏蔽按键事件，不继续分发
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		// Never calls super, so the dialog's own key handling is skipped; Back returns false and
		// every other key returns true.
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}
	}

	// 实现取消监听接口
	@Override
	public void onCancel(DialogInterface dialog)
	{

	}
	public static void setMyDialoginterface(MyDialoginterface myiDialoginterface){
		
		iDialoginterface=myiDialoginterface;
	}
	public interface MyDialoginterface{
		public void Confirm();
		public void Cancel();
	}
	
}
