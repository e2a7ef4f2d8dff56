/*
 * Lets a driver add a customer order by hand, giving the customer's phone and pickup address, and
 * then assigns that order to the driver. onCreate loads the saved login and location, tells the
 * server order entry has begun, and starts a 180-second countdown that ends it. The confirm button
 * sends an orderCreate request; its returned ids go to orderAssign, and when the server accepts,
 * the first id opens the service-process screen. Picking a contact or a call-history entry fills
 * the phone field through onActivityResult. Both the countdown and onDestroy report the end of
 * order entry to the server.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.Bean;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: AddIndentActivity.java
 * </p>
 * <p>
 * Description:
 * </p>
 * <p>
 * 进行补单操作，将客户的信息补入其中
 * </p>
 */
public class AddIndentActivity extends Activity {
	private static final String TAG = "AddIndentActivity";
	private EditText etCustomerphonenumber;// 获取客户电话号码
	private EditText etSubscriptionaddress;// 获取预定地址
	private Button btConfirmadd;// 确认按钮
	private Button btCallistory;// 电话记录按钮
	private ImageView tell;
	private ImageView loca;
	private Context context;// 上下文
	private DialogNoTextActivity notext1;
	private ZenveDexApplication application;
	private String driverid;
	private TextView txt_countdown;
	/**
	 * Time in ms of the last location-icon tap, compared against the next tap to allow a refresh
	 * only after more than 3 seconds.
	 */
	private long lasttime=0;
	/**
	 * Ids from the orderCreate response data array; orderAssignService sends the whole list and
	 * uses element 0 as the main order id and for the next screen.
	 */
	ArrayList<String> orderIdList = new ArrayList<String>();// 订单id
	UserBean uB = null;
	
	 /**
	  * Seconds left before the screen closes itself, lowered by one on each runnable tick.
	  */
	 int countdown = 180;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The next tick is posted before the zero check, so at zero a tick is still queued;
			// finish() leads to onDestroy, which removes it.
			AddIndentActivity.this.countdown--;
			txt_countdown.setText(StringUtil.formatDuring(AddIndentActivity.this.countdown).replace("00:", "")+" 后自动关闭");
			
			AddIndentActivity.this.handler.postDelayed(this, 1000);
			// Starting at 180 with one tick per second, this is reached after about 180 seconds,
			// when the end of order entry is reported and the screen closes.
			if(AddIndentActivity.this.countdown==0){
				AddIndentActivity.this.DriverCreateOrderEnd();
				finish();
			}
		}
	};

	/**
	 * Request code for the call-history screen; the touch listener and call-history button pass
	 * the same value 111, so their results arrive in the first case of onActivityResult.
	 */
	public static final int AddIndentActivity_CALLBACK = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_indent);
		// The driver id must be read before DriverCreateOrderIng runs below, since that request
		// sends it.
		uB = SharedPrefUtil.getLoginBean(this);
		driverid=this.uB.getDriverId();
		context = AddIndentActivity.this;
		
		// mLocInfo has to be loaded before setListeners, which reads its addr to prefill the
		// address field.
		mLocInfo = SharedPrefUtil.getLocInfo(context);
		lon = mLocInfo.lon;
		lat = mLocInfo.lat;
		
		loc_x = mLocInfo.lon;
		loc_y = mLocInfo.lat;
		// Views are looked up before listeners are attached, since setListeners uses those fields.
		this.setViews();
		this.setListeners();

		application = (ZenveDexApplication) context.getApplicationContext();
		this.DriverCreateOrderIng();
		// The first countdown tick runs one second after creation.
		handler.postDelayed(runnable, 1000);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshdriverinfo is asynchronous, so the login bean reread below is the stored copy,
		// not the one this request returns.
		refreshdriverinfo();
		btCallistory.setEnabled(true);
		this.uB = SharedPrefUtil.getLoginBean(this);
		// A servicetype_dj of "0" disables the confirm button, so such a driver cannot create an
		// order here.
		if (uB.getServicetype_dj().equals("0")) {
			Toast.makeText(this, "只有代驾服务人员才能补单", Toast.LENGTH_SHORT).show();
			btConfirmadd.setEnabled(false);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the queued tick stops the countdown from running after the screen is gone.
		handler.removeCallbacks(runnable);
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		DriverCreateOrderEnd();
	}

	/**
	 * <p>
	 * Method : setViews ==>设置views
	 * </p>
	 * 将id映射与书写
	 */

	private void setViews() {
		AndroidUtil.initHead(this, "补单");
		
		txt_countdown=(TextView) findViewById(R.id.txt_countdown);
		
		etCustomerphonenumber = (EditText) findViewById(R.id.et_customerphonenumber);
		etSubscriptionaddress = (EditText) findViewById(R.id.et_subscriptionaddress);
		btConfirmadd = (Button) findViewById(R.id.bt_confirmadd);
		btCallistory = (Button) findViewById(R.id.bt_callistory);
		// With this button hidden, the call-history screen is reached only by tapping the right
		// side of the phone field.
		btCallistory.setVisibility(View.GONE);
		
		tell = (ImageView) findViewById(R.id.add_indent_tell);
		loca = (ImageView) findViewById(R.id.add_indent_loca);
	}

	/**
	 * <p>
	 * Method : setListeners ==> 设置点击事件
	 * </p>
	 * 设置点击事件
	 */

	private void setListeners() {
		// An empty stored address leaves the field as the layout set it.
		if(!StringUtil.isBlank(mLocInfo.addr)){
			etSubscriptionaddress.setText(mLocInfo.addr);
		}
		tell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// Request code 1111 routes the picked contact to the second case of
				// onActivityResult.
				startActivityForResult(intent, 1111);

			}
		});
		loca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Within 3 seconds of the previous tap the stored location is not reread, but
				// lasttime still moves forward, so repeated fast taps keep delaying the refresh.
				long time=System.currentTimeMillis();
				if((time-lasttime)>3*1000){
					mLocInfo = SharedPrefUtil.getLocInfo(context);
					loc_x = mLocInfo.lon;
					loc_y = mLocInfo.lat;
					if(!StringUtil.isBlank(mLocInfo.addr)){
						etSubscriptionaddress.setText(mLocInfo.addr);
					}			
				
				}
				lasttime=time;
			}
		});
		etCustomerphonenumber.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unless the right side is tapped this stays false, so the event is not consumed
				// and the EditText handles it as usual.
				boolean obj = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 点击输入框右侧区域时打开通话记录
					if (event.getX() >= AndroidUtil.getDensity(AddIndentActivity.this) * 120) {
						Log.i(TAG, "getDensity=" + AndroidUtil.getDensity(AddIndentActivity.this));
						Log.i(TAG, "event.getRawX()=" + event.getRawX() + " event.getRawY()="
								+ event.getRawY());
						Log.i(TAG, "event.getSize()=" + event.getSize());
						Log.i(TAG, "event.getX()=" + event.getX() + " event.getY()=" + event.getY());

						// The limit is 120 times the screen density, measured from the field's
						// left edge; at density 2.0 a lift at x of 240 px or more opens the call
						// history.
						Intent intent = new Intent(AddIndentActivity.this, CallHistoryActivity.class);
						startActivityForResult(intent, 111);

						obj = true;
					}
					break;
				default:
					break;
				}
				return obj;
			}
		});

		btConfirmadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当用户点击确认按钮时,获取电话号码和预定地址
				String customerphone = etCustomerphonenumber.getText().toString();
				String departure_place = "";

				// The phone is checked before the address; a blank phone gives a toast and no
				// request.
				if (StringUtil.isBlank(customerphone)) {
					Toast.makeText(context, "请输入客户电话！", 3).show();
				} else {
					departure_place = etSubscriptionaddress.getText().toString();
					// loc_x must also be non-blank, so a typed address without a stored location
					// is refused and the user is asked to get the address again.
					if (!StringUtil.isBlank(departure_place)&&!StringUtil.isBlank(loc_x)) {
						// Disabling the button blocks repeat submits while the request runs; the
						// response handlers enable it again when creation or assignment fails.
						btConfirmadd.setEnabled(false);
						orderCreateService(driverid, customerphone, customerphone,
								departure_place, loc_x, loc_y);
					} else {
						Toast.makeText(context, "请重新获取地址", 3).show();
					}

				}
			}

		});
		btCallistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btCallistory.setEnabled(false);
				Intent intent = new Intent(AddIndentActivity.this, CallHistoryActivity.class);
				startActivityForResult(intent, 111);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_indent, menu);
		return true;
	}

	
	/**
	 * 
	 * <p>Method : orderCreateService ==>补单  </p>
	 * <p>Description : 司机补单网络请求</p>
	 * @param driver_id 司机id
	 * @param consignee 收货人
	 * @param mobile 收货人手机号
	 * @param departure_place 发货地
	 * @param departure_x 发货经度
	 * @param departure_y 发货维度
	 * 
	 */
	private void orderCreateService(final String driver_id, String consignee, String mobile,
			String departure_place, String departure_x, String departure_y) {
		// The customer phone is sent as consignee, mobile, customerphone and customername alike,
		// since the confirm handler passes it for both arguments.
		RequestParams params = new RequestParams();
		params.put("servicetype", "1");
		params.put("consignee", consignee);
		params.put("mobile", mobile);
		params.put("subcribe_time",
				(System.currentTimeMillis() / 1000) + "");
		params.put("customerphone", mobile);
		params.put("customername", consignee);
		params.put("departure_place", departure_place);
		params.put("departure_x", departure_x + "");
		params.put("departure_y", departure_y + "");
		params.put("driver_numbers", 1 + "");
		// driver_id and member_id go out empty; the driver is linked afterwards by the orderAssign
		// request.
		params.put("driver_id", "");
		params.put("member_id", "");

		ArrayList<String> tip = new ArrayList<String>();
		// The loop runs once, so the tip list holds a single "0".
		for (int i = 0; i < 1; i++) {
			tip.add(0 + "");
		}

		params.put("tip", tip);
		params.put("order_from", 5 + "");
		params.put("pay_mode", 0 + "");
		params.put("issendorbuy", 0 + "");
		ZenveDexHelper.get("Corebusiness/orderCreate", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// One dialog instance is shared by every request in this activity and shown only
				// if it is not already on screen.
				if (notext1 == null) {
					notext1 = new DialogNoTextActivity(AddIndentActivity.this);
				}
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, " onSuccess 司机补单:" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {

					JSONObject jo = null;
					JSONArray ja = null;
					try {
						jo = JSON.parseObject(result);
						// If parsing fails, jo or ja stays null; a null jo enables the button
						// again below, while a null ja leads to the failure branch with the
						// server's msg.
						ja = JSON.parseArray(jo.getString("data"));
					} catch (Exception e) {
					}
					if (jo != null) {
						if (jo.getString("status").equals("1") && ja != null) {
							// Old ids are cleared so a resubmission does not mix ids from earlier
							// responses with the new ones.
							if (orderIdList != null && orderIdList.size() > 0) {
								orderIdList.clear();
							}
							for (int i = 0; i < ja.size(); i++) {
								orderIdList.add(ja.getString(i));
							}
							// Assignment starts only after every id in the response has been
							// stored.
							orderAssignService();
						} else {
							// 补单失败，恢复确认按钮
							btConfirmadd.setEnabled(true);
							Toast.makeText(AddIndentActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						btConfirmadd.setEnabled(true);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				super.onFailure(arg0, errorMsg);
				Log.d(TAG, "onFailure 司机补单" + errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
				btConfirmadd.setEnabled(true);
				Toast.makeText(context, "服务器超时 请稍后重试", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Failed assign attempts, shared by every orderAssignService call in this activity; since a
	 * retry happens only while it is under 10, at most 10 assign requests are sent.
	 */
	private int count = 0;

	/**
	 * <p>
	 * Method : orderAssignService ==>派单
	 * </p>
	 * <p>
	 * Description : 订单派单
	 * </p>
	 * 
	 */
	private void orderAssignService() {
		// With no stored ids nothing is sent.
		if (orderIdList != null && orderIdList.size() > 0) {
			Toast.makeText(AddIndentActivity.this, "订单派单", Toast.LENGTH_SHORT).show();
			RequestParams params = new RequestParams();
			params.put("servicetype", 1 + "");
			params.put("order_id", orderIdList.get(0));
			// The full id list is sent along with the first id given separately as order_id.
			params.put("order_ids", orderIdList);
			params.put("driver_id", driverid);
			params.put("order_from", 5 + "");
			ZenveDexHelper.get("Corebusiness/orderAssign", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (notext1 == null) {
								notext1 = new DialogNoTextActivity(AddIndentActivity.this);
							}
							if (!notext1.isShowing()) {
								notext1.show();
							}
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							Log.i(TAG, " onSuccess orderAssign " + result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							if (!StringUtil.isBlank(result)) {
								Bean.Common commonBean = null;
								try {
									commonBean = JSON.parseObject(result, Bean.Common.class);
								} catch (Exception e) {
								}
								if (commonBean != null) {
									// On success the first order id goes to the service-process
									// screen and this screen finishes, which in turn reports the
									// end of order entry through onDestroy.
									if (commonBean.ok()) {
										Toast.makeText(context, commonBean.msg,
												Toast.LENGTH_LONG).show();
										Intent it = new Intent(AddIndentActivity.this,
												Execution_Service_Process.class);
										it.putExtra("order_id", orderIdList.get(0));
										startActivity(it);
										finish();
									} else {
										btConfirmadd.setEnabled(true);
										Toast.makeText(context, commonBean.msg,
												Toast.LENGTH_LONG).show();
									}
								}
							} else {
								
								// A blank response counts as a failure: after the 1st through 9th
								// such result a new request is sent, and the toast is shown each
								// time.
								count++;
								if (count < 10) {
									orderAssignService();
								}			
								Toast.makeText(context, "服务器 补单错误", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							super.onFailure(arg0, errorMsg);
							Log.d(TAG, " onFailure orderAssign " + errorMsg);
							if (notext1 != null) {
								notext1.dismiss();
							}
							// Example: a 10th failure raises count to 10, no retry follows, and
							// only the re-enabled button allows another attempt.
							count++;
							if (count < 10) {
								orderAssignService();
							}							
							Toast.makeText(context, "服务器超时 请稍后重试", Toast.LENGTH_LONG).show();
							btConfirmadd.setEnabled(true);
						}
					});

		}
	}

	/**
	 * 
	 * <p>
	 * Method : DriverCreateOrderIng ==> 司机补单中
	 * </p>
	 * <p>
	 * Description :司机补单中
	 * </p>
	 * 
	 */
	private void DriverCreateOrderIng() {
		// Tells the server that this driver has started entering an order; the response is only
		// logged.
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/DriverCreateOrderIng", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "司机补单中：" + result);
					}
					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}
	
	/**
	 * 
	 * <p>
	 * Method : DriverCreateOrderEnd ==> 司机补单结束
	 * </p>
	 * <p>
	 * Description :司机补单结束
	 * </p>
	 * 
	 */
	private void DriverCreateOrderEnd() {
		// Tells the server that this driver's order entry has ended; the response is only logged.
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/DriverCreateOrderEnd", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i(TAG, "司机补单结束：" + result);
					}
					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						super.onFailure(arg0, errorMsg);
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}
	

	private void refreshdriverinfo() {
		// When no driver id is known yet, it is read again from the stored login before the
		// request.
		if (StringUtil.isBlank(driverid)) {
			this.uB = SharedPrefUtil.getLoginBean(this);
			driverid = uB.getDriverId();
		}
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverinfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {

				Log.i(TAG, "司机详情：" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					UserBean tmp = null;
					UserBean userBean = null;
					try {

						// The whole response is parsed for status and msg, while the data object
						// is parsed separately as the user record that replaces the stored login
						// and uB.
						tmp = JSON.parseObject(result, UserBean.class);
						userBean = JSON.parseObject(
								JSON.parseObject(result).getJSONObject("data").toJSONString(),
								UserBean.class);

						SharedPrefUtil.setLoginBean(AddIndentActivity.this, userBean);

						uB = userBean;
					} catch (Exception e) {
						// A parse error is reported to the crash handler, tmp or userBean stays
						// null, and the status toast below is skipped.
						CrashHandler.uncaughtException2Task("error",
								"Servicepersonnel/driverinfo",
								"Servicepersonnel/driverinfo " + e.toString()
										+ "  activity=AddIndentActivity", "", "", "", "");
					}

					if (tmp != null && userBean != null) {
						String msg = tmp.getMsg();
						// A status other than "1" only shows the server's msg; the stored login
						// was already replaced above.
						if (!tmp.getStatus().equals("1")) {
							Toast.makeText(AddIndentActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}

				}

				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown only if another request already created it; this method
				// never creates one.
				if (notext1 != null && !notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

		switch (requestCode) {
		case AddIndentActivity_CALLBACK:
			// Only result code 121 with status "1" fills the phone field; a missing extra throws,
			// and the exception is ignored.
			if (resultCode == 121) {
				try {
					/* 获取输入框的内容 */
					String status = data.getExtras().getString("status");
					if (!StringUtil.isBlank(status)) {
						if (status.equals("1")) {
							String phone = data.getExtras().getString("phone");
							etCustomerphonenumber.setText(phone);
						}
					}
				} catch (Exception e) {
				}

			}

			break;
		// A contact-picker result; data is null when the picker returns nothing, for example after
		// a cancel.
		case 1111:
			if (data != null) {
				try {
					Uri contactData = data.getData();
					// The picked contact's row gives its id and phone flag to getContactPhone.
					Cursor cursor = managedQuery(contactData, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String num = getContactPhone(cursor);
							// Every non-digit is removed, so a country code's digits stay: "+1
							// (555) 010-0199" becomes "15550100199".
							String regEx = "[^0-9]";
							Pattern p = Pattern.compile(regEx);
							Matcher m = p.matcher(num);
							// 过滤掉 +86 等非数字字符
							etCustomerphonenumber.setText(m.replaceAll("").trim());
						}
					}

				} catch (Exception e) {
					CrashHandler.uncaughtException2Task("error", "uncaughtException2",
							e.toString(), "", driverid, "", "");
				}

			}
			break;
		default:
			break;
		}
	}
	
	private LocInfo mLocInfo;
	private String lon;
	private String lat;
	/**
	 * Longitude and latitude of the stored location, sent as departure_x and departure_y;
	 * refreshed by the location icon.
	 */
	private String loc_x;
	private String loc_y;

	private String getContactPhone(Cursor cursor) {
		// HAS_PHONE_NUMBER is read from the current row, so the cursor must already be on a row; a
		// value of 0 returns an empty string.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			// The contact id is joined into the selection string for the phone-number query.
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			// Each number row is visited and result is overwritten each time, so the last number
			// of the contact is returned.
			if (phones.moveToFirst()) {
				// 遍历所有的电话号码，取最后一个
				for (; !phones.isAfterLast(); phones.moveToNext()) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					result = phoneNumber;
				}
			}
			// The phones cursor is closed here, while the contact cursor passed in is left to the
			// caller.
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}
	
}
