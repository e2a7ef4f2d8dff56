/*
 * Changes the logged-in driver's password. The old, new and confirm fields each have a text
 * watcher that caps input at 18 characters, and the new and confirm fields also show length and
 * mismatch hints. The confirm button only checks that the new and confirm fields are equal, then
 * posts the old and new passwords with the driver id as "mobile". On a status "1" reply the new
 * password is stored under "oa_pass" in the "users" preferences only when ISCHECK is set;
 * otherwise an empty string is stored. The server's message is shown either way, and the screen
 * closes only on success.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ChangePasswordActivity extends Activity implements OnClickListener {

	private String TAG = "ChangePasswordActivity";

	private EditText etOldpassword;
	private EditText etNewpassword;
	private EditText etConfirm;
	private Button btConfirm;
	private TextView tvOldPasswordError;
	private DialogNoTextActivity notext1;
	/**
	 * Taken from the login bean in onCreate and sent to the server under the "mobile" key.
	 */
	String driver_id = "";
	private String oldpassword;
	/**
	 * password and repassword are written by the focus listeners when those hints are checked.
	 */
	private String password;
	private String repassword;

	private SharedPreferences sp;
	private SharedPreferences.Editor ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// setViews must run before setListeners, because the watchers and the click listener
		// attach to the fields that setViews looks up.
		setViews();
		setListeners();
		sp = getSharedPreferences("users", 0);
		ed = sp.edit();
		UserBean userBean = SharedPrefUtil.getLoginBean(this);
		driver_id = userBean.getDriverId();

	}

	private void setViews() {
		AndroidUtil.initHead(this, "密码修改");
		etOldpassword = (EditText) findViewById(R.id.et_oldpassword);
		etNewpassword = (EditText) findViewById(R.id.et_newpassword);
		etConfirm = (EditText) findViewById(R.id.et_confirmpassword);
		btConfirm = (Button) findViewById(R.id.bt_confirm);
		tvOldPasswordError = (TextView) findViewById(R.id.tv_error_oldpassword);
	}

	private void setListeners() {

		etNewpassword.addTextChangedListener(pAtextWatcher);
		etConfirm.addTextChangedListener(rEtextWatcher);
		etOldpassword.addTextChangedListener(oLdtextWatcher);

		btConfirm.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_password, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_confirm) {
			String newpassword = etNewpassword.getText().toString();
			String repassword = etConfirm.getText().toString();
			// Only equality is checked here; the length hints from the watchers are warnings and
			// do not block the request.
			if (repassword.equals(newpassword)) {
				LoadData();
			} else {
				Toast.makeText(ChangePasswordActivity.this, "两次密码输入不同", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void LoadData() {
		final String oldpassword = etOldpassword.getText().toString();
		final String newpassword = etNewpassword.getText().toString();
		RequestParams params = new RequestParams();
		params.put("oldpwd", oldpassword);
		params.put("newpwd", newpassword);
		params.put("mobile", driver_id);
		ZenveDexHelper.post("Servicepersonnel/changePassword", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {

						Log.i(TAG, "密码修改：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						UserBean userBean;
						try {
							userBean = JSON.parseObject(result,
									UserBean.class);
						} catch (Exception e) {
							userBean = null;
						}
						// A reply that fastjson cannot map to UserBean ends the callback silently,
						// with no message shown.
						if (userBean == null) {
							return;
						}
						String msg = userBean.getMsg();
						if ("1".equals(userBean.getStatus())) {
							// If ISCHECK is true, the new password is saved in "oa_pass"; if it is
							// false, "" is saved, so no password is kept.
							ed.putString("oa_pass", sp.getBoolean("ISCHECK", false) ? newpassword : "");
							ed.commit();
							Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							finish();
						} else {
							Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_LONG)
									.show();
						}

						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});
	}

	// Caps the new password at 18 characters and warns when it is shorter than 6
	TextWatcher pAtextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Keeps the text after each change so that afterTextChanged can check its length.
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

			// Past 18 characters, the character before the cursor is deleted and the text is
			// written back to the field.
			if (temp.length() > 18) {
				etNewpassword.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etNewpassword.setText(s);
				etNewpassword.setSelection(tempSelection);

			}

			// The focus listener is set again on every edit and replaces the last one. It checks
			// the length on any focus change, whether the field gains or loses focus.
			etNewpassword.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					password = etNewpassword.getText().toString();
					if (etNewpassword.length() < 6) {
						etNewpassword.setError(Html
								.fromHtml("<font color=#000000>密码请大于6位！</font>"));

					}

				}
			});

		}
	};

	/**
	 * Caps the confirm field at 18 characters in the same way, and marks it when it loses focus
	 * while differing from the new password.
	 */
	TextWatcher rEtextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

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

			etConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The comparison runs only when focus leaves the confirm field, so an
					// unfinished entry is not flagged while typing.
					if (!hasFocus) {
						password = etNewpassword.getText().toString();
						repassword = etConfirm.getText().toString();
						if (!password.equals(repassword)) {
							etConfirm.setError(Html
									.fromHtml("<font color=#000000>密码输入不一致！</font>"));
						}
					}
				}
			});
		}
	};

	/**
	 * The old password gets only the 18-character cap, with no length or match hint.
	 */
	TextWatcher oLdtextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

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

			editStart = etOldpassword.getSelectionStart();
			editEnd = etOldpassword.getSelectionEnd();
			if (temp.length() > 18) {
				etOldpassword.setError(Html
						.fromHtml("<font color=#000000>你输入的字数已经超过了限制！</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etOldpassword.setText(s);
				etOldpassword.setSelection(tempSelection);

			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps a showing dialog from outliving the screen.
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
