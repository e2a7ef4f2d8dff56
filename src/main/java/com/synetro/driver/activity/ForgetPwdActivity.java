/*
 * Lets a driver reset the password by phone number: one button asks the server to text a
 * verification code, and another submits that code with a new password. Both requests go through
 * the helper's asynchronous get and post and share the params field p. A successful code request
 * starts a 60-second countdown that locks the code button until it ends, and onDestroy cancels
 * that countdown.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.synetro.driver.R;
import com.synetro.driver.bean.Bean;
import com.synetro.driver.help.ZenveDexHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ForgetPwdActivity extends Activity implements View.OnClickListener{

	private Button btnLeft,btn_checkcode;//返回按钮
	private Button btn_ok;//确认修改
	private EditText et_checkcode,etTel;
	private EditText etPwd,etPwd2;//密码
	private MyCount myCount;
	/**
	 * Shared by both requests and never cleared, so the reset post also carries the tel key put by
	 * an earlier code request.
	 */
	RequestParams p=new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd_activity);

		//初始化控件
		initView();
		initListener();
	}

	private void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("忘记密码");

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_checkcode = (Button)findViewById(R.id.btn_checkcode);
		etTel = (EditText) findViewById(R.id.tel);	
		etPwd = (EditText) findViewById(R.id.pwd);
		et_checkcode = (EditText)findViewById(R.id.et_checkcode);
		etPwd2 = (EditText) findViewById(R.id.pwd2);
	}
	private void initListener() {
		// Replaces the listener set in initView, so this handler, not the activity's onClick,
		// serves the back button.
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		//获取验证码
		btn_checkcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tel=etTel.getText().toString().trim();
				if(TextUtils.isEmpty(tel)){
					Toast.makeText(ForgetPwdActivity.this.getApplicationContext(), "手机号码不能为空！",Toast.LENGTH_LONG).show();
				}else{
					getCheckCode(tel);
				}
				
			}		
		});
		//提交数据
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				okBtnClick();	
			}		
		});
	}
	//验证码请求网络
	private void getCheckCode(final String tel) {		
		p.put("tel", tel);
		ZenveDexHelper.get("Custom/sendms", p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				Log.i("registerCode:", content);
				Bean.Common c = JSON.parseObject(content, Bean.Common.class);
				// A failed status or a network failure shows nothing and leaves the button usable,
				// so the user can tap again.
				if (c.ok()) {
					Toast.makeText(ForgetPwdActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
                    // Counts 60000 ms in 1000 ms steps; the button stays locked until onFinish.
                    myCount = new MyCount(60000,1000);
                    myCount.start();
				}
			}

			@Override
			public void onFailure(Throwable t, String s) {
				}
		});
		
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not update the button after the screen is destroyed; the
		// field is null when no code was ever sent.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}
	//获取验证码倒计时
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btn_checkcode.setText("获取验证码");
			btn_checkcode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remainder: with 45300 ms left the button shows "45秒内有效".
			btn_checkcode.setText(( millisUntilFinished / 1000) + "秒内有效");
			btn_checkcode.setClickable(false);
		}

	}
	//校验输入并提交新密码
	private void okBtnClick() {		
		String code = et_checkcode.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		String pwd2 = etPwd2.getText().toString().trim();
		// Checks run in order and stop at the first failure: code present, password 6 to 12
		// characters after trimming, then both entries equal; "abc12" fails the length check even
		// if pwd2 matches.
		if(TextUtils.isEmpty(code)){
			Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_LONG).show();
		}else if(pwd.length()<6){
			Toast.makeText(getApplicationContext(), "密码不能少于6位，请重新输入！", Toast.LENGTH_LONG).show();
		}else if(pwd.length()>12){
			Toast.makeText(getApplicationContext(), "密码不能大于12位，请重新输入！", Toast.LENGTH_LONG).show();
		}else if(!pwd.equals(pwd2)){
			Toast.makeText(getApplicationContext(), "两次密码不一致！", Toast.LENGTH_LONG).show();
		}else{
			String tel=etTel.getText().toString().trim();
			// The phone number is read again at submit time, so it may differ from the one the
			// code was sent to.
			p.put("mobile", tel);
			p.put("newpwd", pwd);
			p.put("code", code); // the server checks the code it texted to this number
			ZenveDexHelper.post("Driver/findPassword", p, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					Log.e("Forgetpwd", content);
					Bean.Common c = JSON.parseObject(content, Bean.Common.class);
					// The server's msg is shown either way; only success closes the screen.
					if(c.ok()){
						Toast.makeText(getApplicationContext(), c.msg, Toast.LENGTH_LONG).show();
						ForgetPwdActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), c.msg, Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable t, String s) {
					Toast.makeText(getApplicationContext(), "网络异常，密码修改失败，请重试！", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}

	//监听
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnLeft:
				finish();
				break;
			
		}			
	}

}
