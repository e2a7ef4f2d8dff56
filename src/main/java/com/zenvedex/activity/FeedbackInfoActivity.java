/*
 * Shows one feedback entry passed as a Serializable extra: its content, and its time when one is
 * set.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.synetro.driver.R;
import com.zenvedex.bean.FeedbackBean;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;

/**
 * 一条反馈的详情（附加 FeedbackBean）。
 */
public class FeedbackInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_info);
		AndroidUtil.initHead(this, "反馈详情");
		// The extra key "FeedbackBean" must match the name the caller used to put it.
		FeedbackBean feedback = (FeedbackBean) getIntent().getSerializableExtra("FeedbackBean");
		((TextView) findViewById(R.id.tv_content)).setText(feedback.getContent());
		// add_time is read as a long and formatted by StringUtil.getStringDate. When it is blank,
		// the time view keeps its layout text.
		if (!StringUtil.isBlank(feedback.getAdd_time())) {
			((TextView) findViewById(R.id.tv_add_time)).setText(StringUtil.getStringDate(Long.parseLong(feedback.getAdd_time())));
		}
	}
}
