/*
 * A form that lets a driver create an order for a customer. The departure address and coordinates
 * start from the location saved in shared preferences. They can be replaced by picking a start
 * point in ChooseStartActivity, whose result comes back through onActivityResult. Submitting
 * requires a phone number, shows a progress dialog and GETs "Driver/DriverCreateOrder". The screen
 * closes when the server reports success.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.synetro.driver.bean.Bean;
import com.zenvedex.bean.LocInfo;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DriverSupplyActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the start-point picker, matched in onActivityResult.
	 */
	private static final int MAP = 101;
	private static final int MAP1 = 102;

	private ProgressDialog pd;
	private String TAG = "DriverReportDialog";

	private Context context;
	private ZenveDexApplication application;

	private EditText etName, etPhone, etLocation,etDestination;
	private Button btnCancel,btnDestionation,btnLocation,btnBudan;
	private double lonE6, latE6;
	private double lonE61, latE61;
	private String lon, lat;
	private LocInfo mLocInfo;
	/**
	 * Departure coordinates sent with the order. They start as the saved longitude and latitude
	 * and are overwritten by the picker's loc_x and loc_y.
	 */
	private String loc_x,loc_y;
	private String lonDes, latDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_supply_dialog);
		context = this;
		// The saved location is read once here; its fields are used directly, so a LocInfo must be
		// available.
		mLocInfo = SharedPrefUtil.getLocInfo(DriverSupplyActivity.this);
		lon = mLocInfo.lon;
		lat = mLocInfo.lat;
		
		// loc_x holds the longitude and loc_y the latitude, the same order the picker returns them
		// in.
		loc_x=mLocInfo.lon;
		loc_y=mLocInfo.lat;
		
		findView();
		application = (ZenveDexApplication) context.getApplicationContext();
	}

	private void findView() {
		btnBudan=(Button) findViewById(R.id.btnBudan);
		btnBudan.setOnClickListener(this);

		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		btnLocation =(Button) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(this);

		etPhone=(EditText) findViewById(R.id.etPhone);
		etLocation=(EditText) findViewById(R.id.etLocation);
	
		// The address field is prefilled only when the saved address is not blank, so the layout
		// hint stays visible otherwise.
		if(!StringUtil.isBlank(mLocInfo.addr)){
			etLocation.setText(mLocInfo.addr);
		}
		etName=(EditText) findViewById(R.id.etName);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnLocation:
			Intent intent = new Intent(context, ChooseStartActivity.class);
			// The current saved address is handed to the picker as its starting value.
			intent.putExtra("address",mLocInfo.addr);
			startActivityForResult(intent, MAP);
			break;
		case R.id.btnBudan:
			String name =etName.getText().toString().trim();
			String tel =etPhone.getText().toString().trim();
			// The customer phone is the only required field; the name and the address may be sent
			// empty.
			if (StringUtil.isBlank(tel) ) {
				Toast.makeText(context, "请输入客户电话！", 3).show();
				return;
			}
			String location=etLocation.getText().toString().trim();

			// The dialog is created once and reused on later submits; both HTTP callbacks dismiss
			// it.
			if(pd==null){
				pd=new ProgressDialog(context);
				pd.setMessage("正在加载中。。。");
			}
			pd.show();
			String driver_id=SharedPrefUtil.getLoginBean(context).getDriverId();
			// Sends the current loc_x and loc_y, which are either the saved location or the last
			// picked start point.
			LoadData(driver_id,name,tel,location,loc_x,loc_y);
			break;
		default:
			break;
		}
	}

	/**
	 * 补单
	 * 
	 * @param name
	 * @param tel
	 * @param location
	 * @param loc_x
	 * @param loc_y
	 */
	private void LoadData(String driver_id, String name, String tel,
			String location, String loc_x, String loc_y) {
		// The form values map to the server's consignee, mobile and departure_* parameter names.
		RequestParams params = new RequestParams();
		params.put("driver_id",driver_id);
		params.put("consignee", name);
		params.put("mobile", tel);
		params.put("departure_place", location);
		params.put("departure_x", loc_x);
		params.put("departure_y", loc_y);
		ZenveDexHelper.get("Driver/DriverCreateOrder", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.i(TAG, "司机补单："+response);
						if(pd!=null){
							pd.dismiss();
						}
						Bean.Common common =JSON.parseObject(response,Bean.Common.class);
						// Bean.Common.ok() decides the outcome. On success the message is toasted
						// and the screen closes; on failure the form stays open so the driver can
						// resubmit.
						if (common.ok()) {
							Toast.makeText(context, common.msg,Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(context, common.msg,Toast.LENGTH_LONG).show();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error,String content) {
						// Failure only closes the dialog and logs, so the driver gets no on-screen
						// message.
						if(pd!=null){
							pd.dismiss();
						}
						Log.d(TAG, "onFailure()" + content);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a RESULT_OK reply with data is used. For the MAP request it updates the shown
		// address and both departure coordinates.
		if (RESULT_OK == resultCode && null != intent) {
			switch (requestCode) {
			case MAP:
				String startAddr = intent.getExtras().getString("address");
				loc_x = intent.getExtras().getString("loc_x");
				loc_y = intent.getExtras().getString("loc_y");
				int lcStyle = intent.getExtras().getInt("tagtype");

				Log.i("choose经纬度:", loc_x + "----" + loc_y);
				etLocation.setText(startAddr);
				break;
			default:
				break;
			}
		}
	}
}
