/*
 * Shows full-screen overlay windows through the system WindowManager as TYPE_PHONE windows: a
 * notice with a timed read button, a web advertisement that closes itself, a recharge message, and
 * an order-cancel notice that loops a sound. Each show method checks and sets the single static
 * isShown flag, so while any one of these windows is up, the other show calls return without
 * effect until a hide method clears the flag. The show methods keep the WindowManager and the
 * added view in static fields, and each hide method removes the view field that its show method
 * set. Views are inflated from layouts and wired with listeners and CountDownTimer subclasses that
 * relabel buttons and can close the window.
 */
package com.zenvedex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvedex.enums.Enum_CancelType;
import com.synetro.driver.R;

import java.io.IOException;

public class WindowUtils {

	private static final String TAG = "WindowUtils";

	/**
	 * Holds the notice view or the advertisement view, whichever was shown last; hidePopupWindow
	 * and hideAdvertisementPopupWindow both remove whatever it holds.
	 */
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * Created by showOrderCancelPopupWindow, then stopped, released and set to null by that
	 * window's close button.
	 */
	private static MediaPlayer player;
	/**
	 * Shared by all four windows: it is set to true by any show method that gets past its guard,
	 * and cleared by a hide method that removes its view.
	 */
	public static Boolean isShown = false;

	public static void showPopupWindow(Context context, String title,
			String content, String wapaddress) {

		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(TAG, "showPopupWindow");
		// 获取应用的Context
		mContext = context.getApplicationContext();
		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mView = setUpView(context, title, content, wapaddress);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 类型
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置flag
		int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		// Without FLAG_NOT_FOCUSABLE the window can take key focus, which the back-key listener in
		// setUpView relies on.
		params.flags = flags;
		// 不设置这个弹出框的透明遮罩显示为黑色
		params.format = PixelFormat.TRANSLUCENT;
		// 设置悬浮窗口长宽数据
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Covering the whole screen lets touches outside the inner panel still reach the root
		// view's touch listener.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mWindowManager.addView(mView, params);
		Log.i(TAG, "add view");
	}

	public static void hidePopupWindow() {
		Log.i(TAG, "hide " + isShown + ", " + mView);
		// A second call is harmless: the first one clears isShown, so the second does nothing.
		if (isShown && (mView != null)) {
			Log.i(TAG, "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private static View setUpView(Context context, String title, String content,
			String wapaddress) {
		Log.i(TAG, "setUp view");

		// The view is inflated with a null parent because the WindowManager, not a view hierarchy,
		// becomes its parent.
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow, null);
		Button readBtn = (Button) view.findViewById(R.id.readBtn);
		//没有网页地址时显示文本内容，否则显示网页内容
		ScrollView sv_content=(ScrollView)view.findViewById(R.id.sv_content);
		ScrollView sv_info=(ScrollView)view.findViewById(R.id.sv_info);
		TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
		TextView contentTv = (TextView) view.findViewById(R.id.contentTv);
		WebView wv_info=(WebView)view.findViewById(R.id.wv_info);
		
		titleTv.setText(title);
		
		
		// A blank wapaddress shows content in the text scroll view; otherwise the web view loads
		// the address and content is not shown.
		if(StringUtil.isBlank(wapaddress)){
			contentTv.setText(content);
			sv_info.setVisibility(View.GONE);
			sv_content.setVisibility(View.VISIBLE);
		}else{
			wv_info.loadUrl(wapaddress);
			sv_info.setVisibility(View.VISIBLE);
			sv_content.setVisibility(View.GONE);
		}
		 
		// Starts a five-second countdown that keeps the read button disabled until it ends; the
		// two ints are passed as the finished and counting text colors.
		MyCountTimer mytimer = new MyCountTimer(readBtn, 0xfff30008, 0xff969696);
		mytimer.start();

		readBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "ok on click");

				hidePopupWindow();
			}
		});

		// popup_window is the visible panel, and its on-screen rectangle decides whether a touch
		// counts as outside.
		final View popupWindowView = view.findViewById(R.id.popup_window);

		// 点击外部取消显示
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.i(TAG, "onTouch");
				// Raw coordinates are screen-based, which matches getGlobalVisibleRect. For
				// example, with the panel at (100,400)-(980,1500), a tap at (50,200) is outside
				// and hides the window.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				Rect rect = new Rect();
				popupWindowView.getGlobalVisibleRect(rect);
				if (!rect.contains(x, y)) {
					hidePopupWindow();
				}

				Log.i(TAG, "onTouch : " + x + ", " + y + ", rect: " + rect);

				// Returning false leaves the touch unconsumed, so the event can still reach other
				// handlers.
				return false;
			}
		});

		// 返回键
		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean result = false;

				switch (keyCode) {
				// Back hides the window and returns true so the key is consumed; every other key
				// returns false.
				case KeyEvent.KEYCODE_BACK:
					hidePopupWindow();

					result = true;
					break;
				}
				return result;
			}
		});

		return view;
	}
	
	
	public static void showAdvertisementPopupWindow(Context context, String notice_id,final String url) {
		
		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(TAG, "showAdvertisementPopupWindow");
		// 获取应用的Context
		mContext = context.getApplicationContext();
		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// Stored in mView, the same field the notice uses, which is why hidePopupWindow closes the
		// advertisement too.
		mView = setAdvertisementView(context,notice_id,url);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 类型
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置flag
		int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.flags = flags;
		// 不设置这个弹出框的透明遮罩显示为黑色
		params.format = PixelFormat.TRANSLUCENT;
		// 设置悬浮窗口长宽数据
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		mWindowManager.addView(mView, params);
		Log.i(TAG, "add view");
	}

	public static void hideAdvertisementPopupWindow() {
		Log.i(TAG, "hide " + isShown + ", " + mView);
		if (isShown && (mView != null)) {
			Log.i(TAG, "hideAdvertisementPopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
		
	}

	private static View setAdvertisementView(Context context, String notice_id, String url) {
		Log.i(TAG, "setAdvertisementView");

		View view = LayoutInflater.from(context).inflate(R.layout.popup_advertisement, null);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);

		WebView wv_advertisement=(WebView)view.findViewById(R.id.wv_advertisement);
		wv_advertisement.loadUrl(url);

		// With 0 for both colors, neither color check passes, so the button keeps the text color
		// from its layout; after three seconds the timer closes the window.
		final MyAdvertisementCountTimer mytimer = new MyAdvertisementCountTimer(btn_close, 0, 0);
		mytimer.start();

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "btn_close on click");

				// The timer is cancelled first so that its later onFinish cannot call
				// hidePopupWindow and remove whatever view mView holds by then.
				mytimer.cancel();
				hidePopupWindow();
			}
		});

		return view;
	}

	
	/**
	 * Three-second timer with one-second ticks for the advertisement's close button. Each tick
	 * relabels it "跳过 N s", and finishing closes the window through hidePopupWindow and then
	 * relabels the button.
	 */
	private static class MyAdvertisementCountTimer extends CountDownTimer {
		public static final int TIME_COUNT = 3000;
		private TextView btn;
		private int endStrRid;
		private int normalColor;
		private int timingColor;

		public MyAdvertisementCountTimer(long millisInFuture,
				long countDownInterval, TextView btn, int endStrRid) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyAdvertisementCountTimer(TextView btn, int endStrRid) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyAdvertisementCountTimer(TextView btn) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = -1;
		}

		public MyAdvertisementCountTimer(TextView tv_varify, int normalColor,
				int timingColor) {
			this(tv_varify);
			this.normalColor = normalColor;
			this.timingColor = timingColor;
		}

		@Override
		public void onFinish() {
			hidePopupWindow();
			if (normalColor > 0)
				btn.setTextColor(normalColor);
			btn.setText("跳过");
			btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (timingColor > 0)
				btn.setTextColor(timingColor);
			// Integer division rounds down, so 2400 ms remaining shows "跳过 2 s ".
			btn.setText("跳过 " + (millisUntilFinished / 1000) + " s ");
		}

	}
	
	/**
	 * Kept apart from mView, so hideRechargePopupWindow removes only the recharge window.
	 */
	static View RechargeView;
	public static void showRechargePopupWindow(Context context, String title,String content) {
		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(TAG, "showRechargePopupWindow");
		// 获取应用的Context
		mContext = context.getApplicationContext();
		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		RechargeView = setRechargeView(context, title, content);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 类型
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置flag
		int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.flags = flags;
		// 不设置这个弹出框的透明遮罩显示为黑色
		params.format = PixelFormat.TRANSLUCENT;

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		mWindowManager.addView(RechargeView, params);
		
	}
	
	public static void hideRechargePopupWindow() {
		Log.i(TAG, "hide " + isShown + ", " + RechargeView);
		if (isShown && (RechargeView != null)) {
			Log.i(TAG, "hideOrderCancelPopupWindow");
			mWindowManager.removeView(RechargeView);
			isShown = false;
		}
	}
	private static View setRechargeView(Context context, String title,String content) {

		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_recharge, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_recharge_content);
		tv_content.setText(content);
		Button btn = (Button) view.findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This window is closed only through this button; unlike the notice, no touch or
				// key listener is set on it.
				hideRechargePopupWindow();				
			}
		});
		
		return view;
	}
	
	static View mOrderCancelView;
	public static void showOrderCancelPopupWindow(Context context, String order_sn,String cancel_time,String cancel_type,String cancel_reason) {

		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		
		// The looping sound starts after the isShown guard but before the flag is set, and it
		// keeps playing until the close button stops it.
		player = MediaPlayer.create(context, R.raw.cancelindent);
		player.setLooping(true);
		player.setVolume(70, 70);		
		try{
			// Exceptions from prepare are only printed, and start runs regardless.
			player.prepare();			
		}
		  catch (IllegalStateException e) {  
	           e.printStackTrace();  
	       } catch (IOException e) {  
	           e.printStackTrace();  
	       }

		player.start();
		
		
		isShown = true;
		Log.i(TAG, "showOrderCancelPopupWindow");
		// 获取应用的Context
		mContext = context.getApplicationContext();
		// 获取WindowManager
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mOrderCancelView = setOrderCancelView(context, order_sn,cancel_time,cancel_type,cancel_reason);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 类型
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置flag
		int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		params.flags = flags;
		// 不设置这个弹出框的透明遮罩显示为黑色
		params.format = PixelFormat.TRANSLUCENT;

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		mWindowManager.addView(mOrderCancelView, params);
		Log.i(TAG, "add mOrderCancelView");
	}
	
	/**
	 * Hiding through this method alone leaves the sound playing; the close button stops the player
	 * before calling it.
	 */
	public static void hideOrderCancelPopupWindow() {
		Log.i(TAG, "hide " + isShown + ", " + mOrderCancelView);
		if (isShown && (mOrderCancelView != null)) {
			Log.i(TAG, "hideOrderCancelPopupWindow");
			mWindowManager.removeView(mOrderCancelView);
			isShown = false;
		}
	}

	private static View setOrderCancelView(Context context, String order_sn,String cancel_time,String cancel_type,String cancel_reason) {
		Log.i(TAG, "setOrderCancelView");

		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_ordercancel, null);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		TextView tv_order_sn=(TextView)view.findViewById(R.id.tv_order_sn);
		TextView tv_cancel_time=(TextView)view.findViewById(R.id.tv_cancel_time);
		TextView tv_cancel_type=(TextView)view.findViewById(R.id.tv_cancel_type);
		TextView tv_cancel_reason=(TextView)view.findViewById(R.id.tv_cancel_reason);
		
		tv_order_sn.setText(order_sn);
		// cancel_time must be a numeric string, which StringUtil.getStringDate formats;
		// Long.parseLong throws NumberFormatException for anything else.
		tv_cancel_time.setText(StringUtil.getStringDate(Long.parseLong(cancel_time)));
		// The cancel type code is shown as the display name that Enum_CancelType.getName maps it
		// to.
		tv_cancel_type.setText(Enum_CancelType.getName(cancel_type));
		tv_cancel_reason.setText(cancel_reason);

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "btn_close on click");

				// 停止取消订单提示音
				player.stop();
				player.release();
				// Set to null after release so the released player is not referenced again; the
				// next order-cancel window creates a new one.
				player = null;
				
				hideOrderCancelPopupWindow();
			}
		});

		return view;
	} 
	/**
	 * Five-second timer with one-second ticks for the notice's read button. Each tick disables the
	 * button, makes it grey and labels it "我已阅读Ns"; finishing enables it with a yellow background
	 * and the plain label. For example, 3700 ms remaining shows "我已阅读3s".
	 */
	private static class MyCountTimer extends CountDownTimer {
		public static final int TIME_COUNT = 5000;
		private TextView btn;
		private int endStrRid;
		private int normalColor;
		private int timingColor;

		public MyCountTimer(long millisInFuture,
				long countDownInterval, TextView btn, int endStrRid) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyCountTimer(TextView btn, int endStrRid) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyCountTimer(TextView btn) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = -1;
		}

		public MyCountTimer(TextView tv_varify, int normalColor,
				int timingColor) {
			// Chains to the single-button constructor for TIME_COUNT and 1000 ms ticks, then
			// stores the colors; each color is applied only when its int value is positive.
			this(tv_varify);
			this.normalColor = normalColor;
			this.timingColor = timingColor;
		}

		@Override
		public void onFinish() {
			if (normalColor > 0)
				btn.setTextColor(normalColor);
			btn.setText("我已阅读");
			btn.setEnabled(true);
			btn.setBackgroundColor(Color.parseColor("#fdd11d"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (timingColor > 0)
				btn.setTextColor(timingColor);
			
			
			btn.setEnabled(false);
			btn.setText("我已阅读"+(millisUntilFinished / 1000) + "s");
			btn.setBackgroundColor(Color.parseColor("#d3d3d3"));
		}

	}
	/**
	 * Three-second timer that closes the order-cancel window when it finishes and relabels its
	 * button; unlike the other timers, it checks btn for null before touching it.
	 */
	private static class MyOrderCancelCountTimer extends CountDownTimer {
		public static final int TIME_COUNT = 3000;
		private TextView btn;
		private int endStrRid;
		private int normalColor;
		private int timingColor;

		public MyOrderCancelCountTimer(long millisInFuture,
				long countDownInterval, TextView btn, int endStrRid) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyOrderCancelCountTimer(TextView btn, int endStrRid) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = endStrRid;
		}

		public MyOrderCancelCountTimer(TextView btn) {
			super(TIME_COUNT, 1000);
			this.btn = btn;
			this.endStrRid = -1;
		}

		public MyOrderCancelCountTimer(TextView tv_varify, int normalColor,
				int timingColor) {
			this(tv_varify);
			this.normalColor = normalColor;
			this.timingColor = timingColor;
		}

		@Override
		public void onFinish() {
			hideOrderCancelPopupWindow();
			if (btn != null) {
				if (normalColor > 0)
					btn.setTextColor(normalColor);
				btn.setText("跳过");
				btn.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btn != null) {
				if (timingColor > 0)
					btn.setTextColor(timingColor);
				btn.setText("跳过 " + (millisUntilFinished / 1000) + " s ");
			}			
		}

	}

}
