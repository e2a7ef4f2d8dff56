/*
 * Shows a fee-standard text fetched from the server. onCreate binds the back button to finish()
 * and immediately requests Servicepersonnel/getprice_list. When the reply's status is "1", its
 * "content" field fills the text view; any other status, or a network failure, is shown to the
 * user as a long toast.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ChargingStandardActivity extends Activity {
	private RelativeLayout btBack;
	private TextView charging_standard_content;
	private String TAG="ChargingStandardActivity";
	/**
	 * Loading dialog reference; both response callbacks dismiss it if present, and onDestroy
	 * dismisses and drops it.
	 */
	private DialogNoTextActivity notext1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charging_standard);
		btBack = (RelativeLayout) this.findViewById(R.id.bt_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		charging_standard_content=(TextView) this.findViewById(R.id.charging_standard_content);
		// The request starts only after charging_standard_content is bound, because the success
		// callback writes into that view.
		loadData();
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}


	private void loadData() {
		RequestParams params = new RequestParams();
		// No query parameters are sent. The same body is parsed twice: first as a UserBean for
		// status and msg, then as a generic JSONObject to read "content".
		ZenveDexHelper.get("Servicepersonnel/getprice_list", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "收费标准："+result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						UserBean userBean1 = JSON.parseObject(result,UserBean.class);
						if (userBean1!=null) {
							String msg = userBean1.getMsg();
							// Only the exact string "1" counts as success; any other status shows
							// the server's msg instead of changing the text.
							if (userBean1.getStatus().equals("1")) {
								// A failure while parsing or setting the text is swallowed, so the
								// view keeps whatever it showed before.
								try{
								JSONObject jo  = JSON.parseObject(result);
								charging_standard_content.setText(jo.getString("content"));
								}catch(Exception e){
								}
							} else {
								Toast.makeText(ChargingStandardActivity.this,
										msg, Toast.LENGTH_LONG).show();
							}
						}
						super.onSuccess(result);
					}
					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						if (notext1 != null) {
							notext1.dismiss();
						}
						// On a transport failure, the handler's errorMsg is shown as a long toast
						// and logged as is.
						Toast.makeText(ChargingStandardActivity.this,
								errorMsg, Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.charging_standard, menu);
		return true;
	}

}
