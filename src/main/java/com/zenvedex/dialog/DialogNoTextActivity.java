/*
 * Loading dialog whose dot suffix cycles once per second. startCount schedules a Timer task that
 * picks the next dot string on the timer thread and posts it to the handler, which writes it into
 * the point view on the thread that built the dialog. onCreate starts the cycle; onStop cancels
 * the timer, nulls it and drops queued updates, and onStart restarts only when the timer is null,
 * so a second cycle is not started on top of the first.
 */
package com.zenvedex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Instantiatable")
public class DialogNoTextActivity extends Dialog implements DialogInterface.OnCancelListener
{

	private Context mContext;
	private View mView;
	private String mText = "";
	private Timer timer;
	private TimerTask timerTask;
	int count;
	private TextView tvDialogError;
	private TextView tvDialogPoint;

	public DialogNoTextActivity(Context context)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		setOnCancelListener(this);
	}

	public DialogNoTextActivity(Context context, String text)
	{
		super(context, R.style.CustomDialog);
		mContext = context;
		mText = text;
		setOnCancelListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_text, null);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
		tvDialogError = (TextView) findViewById(R.id.tv_dialog_error);
		// mText defaults to an empty string, so the one-argument constructor also gets the
		// built-in loading text.
		if (StringUtil.isBlank(mText))
		{
			tvDialogError.setText("叔叔努力加载中\n");
		}
		else
		{
			tvDialogError.setText(mText);
			setCanceledOnTouchOutside(true);
		}

		tvDialogPoint = (TextView) findViewById(R.id.tv_dialog_point);
		startCount();
	}

	/**
	 * 每秒循环刷新加载提示的省略点
	 */
	private void startCount()
	{
		final String[] array ={"...","....","....."}; 
		count = 0;
		timer = new Timer();
		timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				// count walks 0, 1, 2 and wraps: ticks at 0 s, 1 s, 2 s and 3 s show three, four,
				// five, then three dots again.
				point = array[count];
				handler.obtainMessage(0, point).sendToTarget();
				count++;
				if (count == 3)
				{
					count = 0;
				}
			}
		};
		// Zero delay shows the first dots at once, then every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Field initialisers run before the constructor body, so the handler exists before onCreate
	 * starts the timer; created with no Looper argument, it handles messages on the thread that
	 * constructed the dialog.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			tvDialogPoint.setText(String.valueOf(msg.obj));
		};
	};
	String point = "";

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Only the task is cancelled here; the Timer itself is cancelled and nulled in onStop.
		timerTask.cancel();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (timer == null)
		{
			startCount();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// Drops any dot update already posted but not yet handled, so none arrives after the
		// dialog stops.
		handler.removeMessages(0);
	}

	// 屏蔽按键事件，不继续分发
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}
	}
}
