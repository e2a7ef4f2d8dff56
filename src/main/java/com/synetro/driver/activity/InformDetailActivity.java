/*
 * Shows the title, content and release time of one notice, taken from the InformBean that
 * InformActivity puts in the "inform" extra; the back button finishes the screen.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.synetro.driver.bean.InformBean;
import com.umeng.analytics.MobclickAgent;

//公司公告  列表的详情
public class InformDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "InformDetailActivity";
	private Button btnLeft;
	private TextView tvTitle;
	private InformBean informBean;
    private TextView tv_title;//标题
    private TextView tvContent;//内容
    private TextView tvReleaseTime;//时间发布
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_detail);
		// The bean must be read before fillDate, which dereferences it directly.
		informBean = (InformBean) getIntent().getSerializableExtra("inform");
		// fillview must run first so that the three TextViews used by fillDate are assigned.
		fillview();
		fillDate();
		((ZenveDexApplication)getApplicationContext()).addActivity(this);
	}
	
	private void fillview() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公告详情");
		tv_title=(TextView) findViewById(R.id.tv_Title);
		
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvReleaseTime = (TextView) findViewById(R.id.tvReleaseTime);
	}
	

	private void fillDate() {
			tv_title.setText(informBean.getTitle());
			tvContent.setText(informBean.getContent());
			tvReleaseTime.setText(informBean.getRelease_time());			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
