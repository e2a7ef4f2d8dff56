/*
 * Shows one help question. It fetches the help list for the note_type extra, scans it for the
 * entry whose id equals the id extra, and fills the question and answer views. A toast appears
 * when there is no match or the request fails.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synetro.driver.R;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;

/**
 * 帮助问题详情：按附加的 note_type 取帮助列表，显示其中 id 相符的问题与解答。
 */
public class HelpQuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_question);
		AndroidUtil.initHead(this, "帮助");
		// Both extras are read with getExtras, so the caller must start this screen with them.
		final String id = getIntent().getExtras().getString("id");
		RequestParams params = new RequestParams();
		params.put("note_type", getIntent().getExtras().getString("note_type"));
		// The request is asynchronous, and the views stay empty until the answer comes back.
		ZenveDexHelper.get("Servicepersonnel/driverhelptype", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				JSONObject jo = JSON.parseObject(result);
				JSONArray ja = jo.getJSONArray("data");
				// A missing data array is skipped as if empty, which leads to the "not found"
				// toast.
				for (int i = 0; ja != null && i < ja.size(); i++) {
					JSONObject question = ja.getJSONObject(i);
					// Ids are compared as strings, so "5" matches only "5".
					if (question.getString("id").equals(id)) {
						((TextView) findViewById(R.id.tv_question)).setText(question.getString("question_name"));
						((TextView) findViewById(R.id.tv_answer)).setText(question.getString("content"));
						// Returning here skips the toast below, which only shows when no entry
						// matched.
						return;
					}
				}
				Toast.makeText(HelpQuestionActivity.this, "获取问题失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request shows the no-signal string instead.
				Toast.makeText(HelpQuestionActivity.this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
