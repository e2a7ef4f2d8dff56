/*
 * Shows the agreement screen for a logged-in driver and records the driver's acceptance on the
 * server. Both contract texts get a coloured span, and tapping them or the two link views opens
 * ShowActivity with a page address and title. Accepting sends servicetype "1" and the stored
 * driver id to the signcontract endpoint. While that request runs, a progress dialog is shown and
 * the agree button is disabled. An ok() result closes the screen. Refusing closes this screen and
 * MainInterfaceActivity, then ends the process.
 */
package com.zenvedex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.bean.Bean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 签订协议页
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "SignActivity";
	TextView tv_xy1,tv_xy2,tv_content,tv_content2;
	Button btn_cancel,btn_agree;
	/**
	 * Time in milliseconds of the last counted back press. It starts at 0, so the first press
	 * always updates it.
	 */
	long exitTime = 0;
	/**
	 * Read once in onCreate. signService sends nothing when this is null or has a blank driver id.
	 */
	UserBean user;
	/**
	 * Created lazily by the first request's onStart and reused by every later request from this
	 * screen.
	 */
	DialogNoTextActivity notext1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign2);
		
		// Loaded before initView. A login saved elsewhere while this screen is open is not seen
		// here.
		user = SharedPrefUtil.getLoginBean(getApplicationContext());
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both contract texts open the same page and title as tv_xy1.
		case R.id.tv_content:
		case R.id.tv_content2:
			intent = new Intent(SignActivity.this,ShowActivity.class);
			intent.putExtra("showurl", "http://www.portal.example/wechat/main/driverProtocol");
			intent.putExtra("showtitle", "安行代驾协议");
			startActivity(intent);
			break;
		case R.id.btn_cancel:
			//不同意 退出程序
			finish();
			// The static instance is finished as well, so no activity is left before
			// System.exit(0) stops the process.
			if (MainInterfaceActivity.instance != null) {
				MainInterfaceActivity.instance.finish();
			}
			System.exit(0);
			break;
		case R.id.btn_agree:
			//同意
			signService();
			break;
		case R.id.tv_xy1:
			//跳转网页
			intent = new Intent(SignActivity.this,ShowActivity.class);
			intent.putExtra("showurl", "http://www.portal.example/wechat/main/driverProtocol");
			intent.putExtra("showtitle", "安行代驾协议");
			startActivity(intent);
			break;
		case R.id.tv_xy2:
			// 跳转网页
			intent = new Intent(SignActivity.this,ShowActivity.class);
			intent.putExtra("showurl", "http://www.portal.example/wechat/main/privacyPolicy");
			intent.putExtra("showtitle", "安行隐私政策");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: returning true keeps the default handler from closing this screen, so
		// the driver has to use one of the buttons. A back press only refreshes exitTime, and only
		// when more than 2000 ms have passed since the last counted press. Every other key goes to
		// the default handling.
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
	         if ((System.currentTimeMillis() - exitTime) > 2000) {
	             exitTime = System.currentTimeMillis();
	         }
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void initView(){
		tv_xy1 = (TextView) findViewById(R.id.tv_xy1);
		tv_xy2 = (TextView) findViewById(R.id.tv_xy2);
		tv_xy1.setOnClickListener(this);
		tv_xy2.setOnClickListener(this);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
	
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		
		tv_content.setOnClickListener(this);
		tv_content2.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		
		String contractText = getString(R.string.contract_content);
		// The start and end positions of the quoted rule title mark the characters that get
		// coloured. End equals start plus the title length, so the span covers exactly the title.
		int bstart =contractText.indexOf("《‘好叔叔’信息服务平台用户使用规则》");
		int bend = bstart+"《‘好叔叔’信息服务平台用户使用规则》".length();
		int fstart =contractText.indexOf("《‘好叔叔’信息服务平台用户使用规则》");
		int fend = fstart+"《‘好叔叔’信息服务平台用户使用规则》".length();
		SpannableStringBuilder style = new SpannableStringBuilder(contractText);
		// SPAN_EXCLUSIVE_INCLUSIVE gives the colour to text inserted at the span's end but not at
		// its start.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#0d80f2")),fstart,fend,Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置指定位置文字的颜色
		tv_content.setText(style);
		
		String contractText2  = getString(R.string.contract_content2);
		int bstart2 =contractText2.indexOf("《‘好叔叔’信息服务平台用户使用规则》");
		int bend2 = bstart2+"《‘好叔叔’信息服务平台用户使用规则》".length();
		SpannableStringBuilder style2 = new SpannableStringBuilder(contractText2);
		style2.setSpan(new ForegroundColorSpan(Color.parseColor("#0d80f2")),bstart2,bend2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //设置指定位置文字的颜色
		tv_content2.setText(style2);
	}
	
	private void signService(){
		// Without a user holding a non-blank driver id, tapping agree does nothing visible.
		if (user!= null && !StringUtil.isBlank(user.getDriverId())) {
			RequestParams pm = new RequestParams();
			pm.put("servicetype", "1");
			pm.put("driver_id", user.getDriverId());
			ZenveDexHelper.get("Servicepersonnel/signcontract", pm, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// The dialog is shown only if it is not already showing. The agree button is
					// disabled until the response arrives, so a second tap cannot send a duplicate
					// request.
					if (notext1 == null) {
						notext1 = new DialogNoTextActivity(SignActivity.this);
					}
					if(!notext1.isShowing()){
						notext1.show();
					}
					btn_agree.setEnabled(false);
				}
				
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i(TAG, " onSuccess orderAssign " + content);
					if(notext1 != null){
						notext1.dismiss();
					}
					// Parse errors are swallowed. A blank or unparsable body stops here, after the
					// dialog has been dismissed, with no message.
					if (!StringUtil.isBlank(content)) {
						Bean.Common commonBean = null;
						try {
							commonBean = JSON.parseObject(content, Bean.Common.class);
						} catch (Exception e) {}
						if(commonBean != null){
							// On ok() the server's msg is shown briefly and the screen closes.
							// Otherwise msg stays longer and the button is enabled again so the
							// driver can retry.
							if(commonBean.ok()){
								Toast.makeText(getApplicationContext(),  commonBean.msg, Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(getApplicationContext(),  commonBean.msg, Toast.LENGTH_LONG).show();
								btn_agree.setEnabled(true);
							}
						}
					}
				}
				
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if(notext1 != null){
						notext1.dismiss();
					}
					// After a network failure the button is enabled again for another attempt.
					btn_agree.setEnabled(true);
				}
			});
		}
	}

}
