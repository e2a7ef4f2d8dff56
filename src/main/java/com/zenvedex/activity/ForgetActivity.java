/*
 * Lets a user reset a forgotten password by phone. huoqu checks the number, getCheckCode asks the
 * server to text a code, and tijiao posts the number, code and new password. Four text watchers
 * cap field lengths as the user types, and two of them also attach focus listeners that flag a
 * short or mismatched password. Both requests share the one RequestParams object p, so keys put by
 * the code request stay in it when the reset is posted. A MyCount timer locks the code button for
 * sixty seconds after a send succeeds, and onDestroy cancels it.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.Bean;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetActivity extends Activity implements View.OnClickListener {

	// 手机号码的输入框
	private EditText etPhonenumber;
	// 验证码的输入框
	private EditText etYanzheng;
	// 新密码的输入框
	private EditText etNewpassword;
	// 确认密码的输入框
	private EditText etConfirm;
	// 获取验证码的按钮
	private Button btYanzheng;
	// 提交按钮
	private Button btConfirm;
	// 验证码错误的提示框
	private TextView tvYanzhengError;
	// 两次密码不一致的提示框
	private TextView tvConfirm;
	// 用户输入的手机号码
	private String phonenumber;
	/**
	 * Null until a code send succeeds, and replaced by a new timer on each later success.
	 */
	private MyCount myCount;
	// 服务器返回的验证码
	// 新密码与确认密码
	private String password;
	private String repassword;
	/**
	 * Kept for the activity's whole life, and nothing here removes keys from it.
	 */
	RequestParams p = new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// The views must be looked up before setListeners, which dereferences them.
		setViews();
		setListeners();
	}

	private void setViews() {
		etPhonenumber = (EditText) findViewById(R.id.et_phonenumber);
		etYanzheng = (EditText) findViewById(R.id.et_yanzheng);
		etNewpassword = (EditText) findViewById(R.id.et_newpassword);
		etConfirm = (EditText) findViewById(R.id.et_confirmpassword);
		btYanzheng = (Button) findViewById(R.id.bt_yanzheng);
		btConfirm = (Button) findViewById(R.id.bt_confirm);
		tvYanzhengError = (TextView) findViewById(R.id.tv_error_yanzheng);
		tvConfirm = (TextView) findViewById(R.id.tv_error);

	}

	private void setListeners() {
		etPhonenumber.addTextChangedListener(pHtextWatcher);
		etNewpassword.addTextChangedListener(pAtextWatcher);
		etConfirm.addTextChangedListener(rEtextWatcher);
		etYanzheng.addTextChangedListener(yAtextWatcher);
		btConfirm.setOnClickListener(this);
		btYanzheng.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forget, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so that its callbacks no longer update this activity's button
		// after it is destroyed.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Caps the phone field at 11 characters. temp holds the full text from onTextChanged, and if
	 * it is too long, afterTextChanged deletes the one character just before the cursor; for
	 * example, a 12th digit typed at the end is removed, leaving 11.
	 */
	TextWatcher pHtextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = etPhonenumber.getSelectionStart();
			editEnd = etPhonenumber.getSelectionEnd();
			if (temp.length() > 11) {
				etPhonenumber.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// setText makes the watchers run again on the shortened text, which is now within
				// the limit, so nothing more is deleted.
				etPhonenumber.setText(s);
				etPhonenumber.setSelection(tempSelection);
			}
		}

	};
	/**
	 * Caps the new password at 18 characters in the same way, though tijiao later accepts only 6
	 * to 12.
	 */
	TextWatcher pAtextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = etNewpassword.getSelectionStart();
			editEnd = etNewpassword.getSelectionEnd();
			if (temp.length() > 18) {
				etNewpassword.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etNewpassword.setText(s);
				etNewpassword.setSelection(tempSelection);
			}
			// A fresh focus listener replaces the previous one on every edit. It checks when focus
			// is gained and when it is lost, so a 5-character password is flagged whenever focus
			// moves.
			etNewpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					password = etNewpassword.getText().toString();
					if (etNewpassword.getText().length() < 6) {
						etNewpassword
								.setError(Html
										.fromHtml("<font color=#000000>密码请大于6位！</font>"));

					}

				}
			});
		}
	};
	/**
	 * Caps the confirm field at 18 characters and, on each edit, installs a focus listener that
	 * compares it with the new password.
	 */
	TextWatcher rEtextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = etConfirm.getSelectionStart();
			editEnd = etConfirm.getSelectionEnd();
			if (temp.length() > 18) {
				etConfirm.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etConfirm.setText(s);
				etConfirm.setSelection(tempSelection);
			}
			etConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Compares only when focus leaves the confirm field, so a half-typed
					// confirmation is not flagged while it is still being entered.
					if (!hasFocus) {
						password = etNewpassword.getText().toString();
						repassword = etConfirm.getText().toString();
						if (!password.equals(repassword)) {
							etConfirm
									.setError(Html
											.fromHtml("<font color=#000000>密码输入不一致！</font>"));
						}

					}

				}
			});

		}
	};
	/**
	 * Caps the verification code at 6 characters.
	 */
	TextWatcher yAtextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = etYanzheng.getSelectionStart();
			editEnd = etYanzheng.getSelectionEnd();
			if (temp.length() > 6) {
				etYanzheng.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etYanzheng.setText(s);
				etYanzheng.setSelection(tempSelection);
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons fall to the default branch and do nothing.
		switch (v.getId()) {
		case R.id.bt_confirm:
			tijiao();
			break;
		case R.id.bt_yanzheng:
			huoqu();
			break;
		default:
			break;
		}

	}

	private void huoqu() {
		// The trimmed number is stored in phonenumber, which tijiao later sends; editing the field
		// afterwards does not change it until huoqu runs again.
		phonenumber = etPhonenumber.getText().toString().trim();
		boolean phones = isPhoneNumber(phonenumber);
		if (!phones) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_LONG)
					.show();
		} else {
			getCheckCode(phonenumber);

		}
	}

	// 以下是获取验证码
	private void getCheckCode(String phonenumber) {
		// Sent as tel, and the same p later carries this key into the reset post too.
		p.put("tel", phonenumber);
		ZenveDexHelper.get("Customer/sendms", p,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// 验证码只发到手机，由服务器在重置时校验
						Log.i("registerCode:", "response received");
						// A blank body counts as a failure, while a parsed response whose ok() is
						// false shows nothing and starts no timer.
						if (StringUtil.isBlank(response)) {
							Toast.makeText(getApplicationContext(), "获取验证码错误！",
									Toast.LENGTH_LONG).show();
						} else {
							try {
								Bean.Common r = JSON.parseObject(response,
										Bean.Common.class);
								if (r.ok()) {
									Toast.makeText(ForgetActivity.this,
											"验证码已发送，请注意查收", Toast.LENGTH_LONG)
											.show();
									// 60 000 ms in 1 000 ms steps gives roughly sixty ticks before
									// onFinish.
									myCount = new MyCount(60 * 1000, 1000);
									myCount.start();
								}
							} catch (Exception e) {
								// If the typed parse throws, the error is reported, and the body
								// is parsed again as plain JSON, where a status of "1" is treated
								// as a successful send.
								CrashHandler.uncaughtException2Task("error",
										"Customer sendms",
										" response=" + response + " e="
												+ e.toString(), "", "", "", "");
								JSONObject r;
								try {
									r = JSON.parseObject(response);
								} catch (Exception e2) {
									r = null;
								}
								if (r != null && "1".equals(r.getString("status"))) {
									Toast.makeText(ForgetActivity.this,
											"验证码已发送，请注意查收", Toast.LENGTH_LONG)
											.show();
									myCount = new MyCount(60 * 1000, 1000);
									myCount.start();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(getApplicationContext(), "获取验证码错误！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Counts down on the code button. Each tick swaps in the pressed-style background, shows whole
	 * seconds left and blocks clicks; finishing restores the normal background, clears the label
	 * and allows clicks again.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			btYanzheng.setBackgroundResource(R.drawable.bt_yanzheng);
			btYanzheng.setText("");
			btYanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btYanzheng.setBackgroundResource(R.drawable.bt_yanzheng_pff);
			// Integer division truncates, so 59 400 ms left shows as 59.
			btYanzheng.setText(millisUntilFinished / 1000 + "");
			btYanzheng.setClickable(false);

		}

	}

	// 提交要修改的密码
	private void tijiao() {
		// Checks run in order and only the first failure is shown: empty code, empty password,
		// under 6 characters, over 12, then a mismatch with the confirm field.
		String code = etYanzheng.getText().toString();
		String pwd = etNewpassword.getText().toString();
		String pwd2 = etConfirm.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空！",
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getApplicationContext(), "密码不能为空！",
					Toast.LENGTH_LONG).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码不能少于6位，请重新输入！",
					Toast.LENGTH_LONG).show();
		} else if(pwd.length()>12){
			Toast.makeText(getApplicationContext(), "密码不能大于12位，请重新输入！",
					Toast.LENGTH_LONG).show();
		}else if (!pwd.equals(pwd2)) {
			Toast.makeText(getApplicationContext(), "两次密码不一致！",
					Toast.LENGTH_LONG).show();
		} else {
			// phonenumber is set only by huoqu, so it holds the number from the last code request,
			// or null if none was made.
			p.put("mobile", phonenumber);
			p.put("newpwd", pwd);
			p.put("code", code); // the server checks the code it texted to this number
			ZenveDexHelper.post("Servicepersonnel/findPassword", p,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							Log.e("Forgetpwd", response);
							Bean.Common r = JSON.parseObject(response, Bean.Common.class);
							// The server's msg is shown either way, and the screen closes only
							// when ok() is true.
							if (r.ok()) {
								Toast.makeText(getApplicationContext(), r.msg,
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), r.msg,
										Toast.LENGTH_LONG).show();

							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							Toast.makeText(getApplicationContext(), "提交失败，请检查网络！",
									Toast.LENGTH_LONG).show();
						}
					});

		}
	}

	// 验证手机号的合法性
	private boolean isPhoneNumber(String s) {
		// Matches 11 digits starting with 1. With both anchors, find acts as a full match, so 10
		// digits, 12 digits or a leading 2 all fail.
		String patterPhoneNumber = "^1\\d{10}$";
		Pattern pat = Pattern.compile(patterPhoneNumber);
		Matcher mat = pat.matcher(s);
		boolean result = mat.find();
		return result;
	}
}
