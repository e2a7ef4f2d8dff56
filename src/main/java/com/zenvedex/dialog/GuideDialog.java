/*
 * Chooser dialog offering three app options, each tied to a package name, plus a cancel entry.
 * onCreate binds the four labels through initView, then marks each option whose package
 * AndroidUtil.isAvilible does not report as present. A click on any of the four passes the dialog
 * and the clicked id to the optional listener; only cancel also dismisses, so picking an app
 * option leaves the dialog open until the listener closes it.
 */
package com.zenvedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvedex.util.AndroidUtil;
import com.synetro.driver.R;

public class GuideDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String title;
	private TextView baiduTxt;
	private TextView gaodeTxt;
	private TextView tencentTxt;
	private TextView cancelTxt;
	private OnCloseListener listener;


	/**
	 * Uses the default dialog theme and sets no listener, so here clicks do nothing except dismiss
	 * on cancel.
	 */
	public GuideDialog(Context context) {
		super(context);
		mContext=context;
	}

	public GuideDialog(Context context, OnCloseListener listener) {
		super(context, R.style.commomdialog);
		mContext=context;
		this.listener = listener;
	}
	
	public GuideDialog(Context context, int themeResId,
			OnCloseListener listener) {
		super(context, themeResId);
		mContext=context;
		this.listener = listener;
	}
	
	
	protected GuideDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext=context;
	}

	/**
	 * Overloads rather than overrides Dialog.setTitle: a String argument selects this method,
	 * which only stores the value and returns this for chaining, leaving the window title
	 * unchanged.
	 */
	public GuideDialog setTitle(String title)
	{
		this.title=title;
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide);
		setCanceledOnTouchOutside(false);
		
		// Must run first, since the checks below read and rewrite the labels it binds.
		initView();
		
		if(!AndroidUtil.isAvilible(mContext, "com.baidu.BaiduMap"))
		{
			// Appends a not-installed marker to the current label; each check runs once per
			// onCreate.
			baiduTxt.setText(baiduTxt.getText().toString()+"(未安装)");
		}
		if(!AndroidUtil.isAvilible(mContext, "com.autonavi.minimap"))
		{
			gaodeTxt.setText(gaodeTxt.getText().toString()+"(未安装)");
		}
		if(!AndroidUtil.isAvilible(mContext, "com.tencent.map"))
		{
			tencentTxt.setText(tencentTxt.getText().toString()+"(未安装)");
		}
			
	}
	
	private void initView() {
		this.baiduTxt=(TextView) findViewById(R.id.baidu);
		this.gaodeTxt=(TextView) findViewById(R.id.gaode);
		this.tencentTxt = (TextView) findViewById(R.id.tencent);
		this.cancelTxt=(TextView) findViewById(R.id.cancel);
		
		baiduTxt.setOnClickListener(this);
		gaodeTxt.setOnClickListener(this);
		tencentTxt.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.cancel:
			if(listener!=null)
				listener.onClick(this, v.getId());
			// The listener is called before dismiss, so it sees the dialog still showing.
			dismiss();
			break;
		case R.id.baidu:
			if(listener!=null)
				listener.onClick(this, v.getId());
			// App options do not dismiss; the listener receives the dialog and must close it if
			// required.
			break;
		case R.id.gaode:
			if(listener!=null)
				listener.onClick(this, v.getId());
			break;
		case R.id.tencent:
			if(listener!=null)
				listener.onClick(this, v.getId());
			break;
		}
	}
	public interface OnCloseListener {
		public void onClick(Dialog dialog, int id);
	}

	
}
