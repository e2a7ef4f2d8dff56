/*
 * Confirm dialog whose title, content and cancel-button visibility are stored by chainable setters
 * and applied in onCreate. Either button reports to one OnCloseListener with a flag telling
 * whether submit was pressed. Cancel closes the dialog itself, while submit leaves closing to the
 * listener.
 */
package com.zenvedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synetro.driver.R;

/**
 * 通用确认框：标题、内容、确定与取消；点击后回调 OnCloseListener，confirm 为是否点了确定。
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}

	private final OnCloseListener listener;
	private String title;
	private String content;
	/**
	 * Pass View.GONE to get a single-button dialog; the value is applied only in onCreate.
	 */
	private int negativeButtonVisibility = View.VISIBLE;

	public CommomDialog(Context context, OnCloseListener listener) {
		this(context, R.style.commomdialog, listener);
	}

	public CommomDialog(Context context, int themeResId, OnCloseListener listener) {
		super(context, themeResId);
		this.listener = listener;
	}

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		this(context, themeResId, listener);
		this.content = content;
	}

	/**
	 * Overloads Dialog's setTitle with a String version that only stores the text. Like the other
	 * setters it returns this for chaining and must be called before the first show, because
	 * onCreate reads the fields once.
	 */
	public CommomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommomDialog setContent(String content) {
		this.content = content;
		return this;
	}

	public CommomDialog setNegativeButtonVisibility(int visibility) {
		negativeButtonVisibility = visibility;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		// Touches outside the box do nothing; the back key can still cancel it, and that path
		// never calls the listener.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(content);
		findViewById(R.id.submit).setOnClickListener(this);
		View cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		cancel.setVisibility(negativeButtonVisibility);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than submit counts as cancel.
		boolean confirm = v.getId() == R.id.submit;
		// On confirm the dialog stays open, so the listener must dismiss it when it is done.
		if (!confirm) {
			dismiss();
		}
		if (listener != null) {
			listener.onClick(this, confirm);
		}
	}
}
