/*
 * Drives the driver's status home screen, which shows the driver's name, rating and last location
 * update, plus three tiles for free, in service and off work. On create it starts LocationService,
 * fills the header from the saved login data, and asks the server for the driver's status through
 * LoadDriverStatusTask. Every resume repeats that request through showDriverStatusTask. Both tasks
 * write the shared fields result_code and status, which onClick reads to choose its toasts, and
 * they mark the matching tile. The off-work tile signs the driver out through LoadLoginoutTask.
 * The refresh button starts Baidu location, and each fix is saved through SharedPrefUtil and
 * uploaded to the server.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.IncomeBean;
import com.synetro.driver.bean.OrderCenterBean;
import com.synetro.driver.bean.StatusBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.service.LocationService;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener handles every clickable view here; onClick tells them apart by view id.
 */
public class HomeActivity extends Activity implements IBaseActivity, View.OnClickListener {
	private static final String TAG = "HomeActivity";
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private LinearLayout llFree; //空闲
	private LinearLayout llServices; // 运行
	private LinearLayout llWork; // 下班
	private ImageView ivFree;
	private ImageView ivServices;
	private ImageView ivWork;
	private TextView tvFree;
	private TextView tvServices;
	private TextView tvWork;
	private TextView tvName;
	private TextView tvRank; // 司机评分
	private TextView tvUpdateTime;  //上次位置更新时间
	private RatingBar ratingBar;
	private Button btnDetail;
	private Button btnRefresh;
	/**
	 * Tile choice: "1" free, "2" in service, "3" off work. Set by onClick and
	 * showDriverStatusTask, and read by LoadLoginoutTask.
	 */
	private String typeString; // 获得当前状态
	private ProgressDialog pd;
	/**
	 * Status from StatusBean, "0" until the server returns one. The non-null default lets onClick
	 * call equals on it before any response.
	 */
	private String status = "0";
	/**
	 * Top-level "status" of the last status response, null until one arrives. onClick compares it
	 * as "0".equals(result_code), so null is tolerated.
	 */
	private String result_code;
	private PopupWindow pOrderDialog;
	private View OrderDialogV;
	
	private Button btnDSubmit;	//对话框确定按钮
	private Button btnDorderCancel; // 对话框取消按钮
	private TextView tvDialogTxt;
	/**
	 * Last fix from MyLocationListener, narrowed from double to float.
	 */
	private float lat;
	private float lng;
	
	// 百度地图相关变量
	public LocationClient mLocationClient = null;
	/**
	 * Created with the activity but registered only when initLocation builds mLocationClient.
	 */
	public BDLocationListener myListener2 = new MyLocationListener(); // 定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The service starts before any view is bound, independent of the refresh button's
		// location client.
		startService(new Intent(HomeActivity.this, LocationService.class));
		findView();
		fillData();
		versionUpdate();
		((ZenveDexApplication)getApplicationContext()).addActivity(this);
	}
	
	@Override
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("状态");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		llFree = (LinearLayout) findViewById(R.id.llFree);
		llFree.setOnClickListener(this);
		llServices = (LinearLayout) findViewById(R.id.llServices);

		llWork = (LinearLayout) findViewById(R.id.llWork);
		llWork.setOnClickListener(this);

		llServices.setOnClickListener(this);
		tvFree = (TextView) findViewById(R.id.tvFree);
		tvServices = (TextView) findViewById(R.id.tvServices);
		tvWork = (TextView) findViewById(R.id.tvWork);

		ivFree = (ImageView) findViewById(R.id.ivFree);
		ivServices = (ImageView) findViewById(R.id.ivServices);
		ivWork = (ImageView) findViewById(R.id.ivWork);

		tvName = (TextView) findViewById(R.id.tvName);
		tvRank = (TextView) findViewById(R.id.tvRank);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		// Shows the time last saved by the refresh button, so it survives restarts.
		tvUpdateTime.setText("上次更新："+ SharedPrefUtil.getDriverUpdateTime(HomeActivity.this));
	}

	@Override
	public void fillData() {
		// Reads the login bean through SharedPrefUtil once for each value rather than caching it.
		tvName.setText(SharedPrefUtil.getLoginBean(HomeActivity.this).getDriver_name() + "(" + SharedPrefUtil.getLoginBean(HomeActivity.this).getDriver_number() + ")");
		tvRank.setText("评分：" + SharedPrefUtil.getLoginBean(HomeActivity.this).getDriver_rank());
		String score = SharedPrefUtil.getLoginBean(HomeActivity.this).getDriver_rank();
		// A blank rank becomes 0 stars. A non-blank rank must parse as a float, or
		// Float.parseFloat throws NumberFormatException.
		if(StringUtil.isBlank(score)) {
			float rank = Float.parseFloat("0");
			ratingBar.setRating(rank);
		} else {
			float rank = Float.parseFloat(score);
			ratingBar.setRating(rank);
		}
		// The bar only displays the score; the driver cannot change it.
		ratingBar.setFocusable(false);
		ratingBar.setIsIndicator(true);
		// Without a network connection the status request is skipped, and the tiles stay unmarked
		// until onResume's request succeeds.
		if (NetUtil.checkNet(HomeActivity.this)) {
			new LoadDriverStatusTask().execute();  //加载司机当前状态
		} else {
			Toast.makeText(HomeActivity.this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
		//判断余额是否不足200
		String money = SharedPrefUtil.getLoginBean(HomeActivity.this).getMoney();
		// money must be a numeric string; Double.valueOf throws otherwise. For example, a balance
		// of "150" shows the recharge warning and "200" does not.
		if (Double.valueOf(money) < 200) {
			showMoneyDialog().show();
		}
	}
	/**
	 * Returns the dialog without showing it; the caller calls show().
	 */
	public Dialog showMoneyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("您的账户余额不足200，请去充值才能接单");
		builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int witch) {
				dialog.dismiss();
			}
		});
        return builder.create();
	}
	@SuppressWarnings("deprecation")
	private void showMoneyDialog1() {
		OrderDialogV = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.order_dialog, null);
		tvDialogTxt = (TextView) OrderDialogV.findViewById(R.id.tvDialogText);
		tvDialogTxt.setText("您的账户余额不足200，请去充值才能接单");
		btnDorderCancel = (Button) OrderDialogV.findViewById(R.id.btnDCancel);
		btnDorderCancel.setOnClickListener(this);
		btnDSubmit = (Button) OrderDialogV.findViewById(R.id.btnDSubmit);
		btnDSubmit.setOnClickListener(this);
		
		pOrderDialog = new PopupWindow(OrderDialogV,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on an
		// outside tap.
		pOrderDialog.setBackgroundDrawable(new BitmapDrawable());
		pOrderDialog.setFocusable(true);
		pOrderDialog.setOutsideTouchable(true);
		// btnDetail supplies the window token; Gravity.CENTER centers the popup in that window.
		pOrderDialog.showAtLocation(btnDetail, Gravity.CENTER, 0, 0);
		
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

	/**
	 * Each status tile uses the same look when chosen: orange box, white text and its _sel icon,
	 * while the other two are reset to plain box, black text and normal icon.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnDetail:
			intent = new Intent(HomeActivity.this, DriverDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.llFree:
			typeString = "1";
			llFree.setBackgroundResource(R.drawable.ic_orange_box);
			llServices.setBackgroundResource(R.drawable.ic_box);
			llWork.setBackgroundResource(R.drawable.ic_box);

			tvFree.setTextColor(0xffffffff);
			tvServices.setTextColor(0xff000000);
			tvWork.setTextColor(0xff000000);

			ivFree.setImageResource(R.drawable.ic_freedom_sel);
			ivServices.setImageResource(R.drawable.ic_running); 
			ivWork.setImageResource(R.drawable.ic_down);
			// A "0" top-level status from the last response means the server already has the
			// driver as free.
			if("0".equals(result_code)) {
				Toast.makeText(HomeActivity.this, "您当前已是空闲状态", Toast.LENGTH_SHORT).show();  
			}
			// StatusBean status "2" is a pending order, so the free tile only warns and sends
			// nothing to the server.
			if(status.equals("2")) {
				Toast.makeText(HomeActivity.this, "您当前有订单任务没有完成，不能设置为空闲状态", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.llServices:
			typeString = "2";
			llServices.setBackgroundResource(R.drawable.ic_orange_box);
			llFree.setBackgroundResource(R.drawable.ic_box);
			llWork.setBackgroundResource(R.drawable.ic_box);

			tvServices.setTextColor(0xffffffff);
			tvWork.setTextColor(0xff000000);
			tvFree.setTextColor(0xff000000);

			ivServices.setImageResource(R.drawable.ic_running_sel);
			ivFree.setImageResource(R.drawable.ic_freedom);
			ivWork.setImageResource(R.drawable.ic_down);

			// The service tile only reports; it sends nothing to the server.
			if (status.equals("2")) {
				Toast.makeText(HomeActivity.this, "您当前已在执行任务中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HomeActivity.this, "您当前没有要执行的任务", Toast.LENGTH_SHORT).show();    
			}
			
			break;
		case R.id.llWork:
			typeString = "3";
			llWork.setBackgroundResource(R.drawable.ic_orange_box);
			llServices.setBackgroundResource(R.drawable.ic_box);
			llFree.setBackgroundResource(R.drawable.ic_box);

			tvWork.setTextColor(0xffffffff);
			tvFree.setTextColor(0xff000000);
			tvServices.setTextColor(0xff000000);

			ivWork.setImageResource(R.drawable.ic_down_sel);
			ivServices.setImageResource(R.drawable.ic_running);
			ivFree.setImageResource(R.drawable.ic_freedom);
			// Only the off-work tile contacts the server. The progress dialog is created once and
			// reused, and each task's onPostExecute dismisses it.
			if(NetUtil.checkNet(HomeActivity.this)) {
				if(pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				new LoadLoginoutTask().execute("3");
				
			} else {
				Toast.makeText(HomeActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.btnRefresh:
			// The first tap creates and starts the client, and later taps ask it for a new fix.
			// The toast and saved time are written at once, before any fix arrives.
			if (mLocationClient == null) {
				initLocation();
			} else {
				mLocationClient.requestLocation();
			}
			Toast.makeText(HomeActivity.this, "位置已更新", Toast.LENGTH_SHORT).show();
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			// Keeps the first 11 characters of the formatted time: the 10-character date and the
			// space after it, dropping the clock time.
			String   date    =    sDateFormat.format(new    java.util.Date()).substring(0, 11);
			SharedPrefUtil.setDriverUpdateTime(HomeActivity.this, date);
			tvUpdateTime.setText("上次更新："+ date);
			break;
		// Both popup buttons only close the low-balance popup.
		case R.id.btnDCancel:
			pOrderDialog.dismiss();
			break;
		case R.id.btnDSubmit:
			pOrderDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/** 上传经纬度 */
	private void LoadUploadLngTask(String driver_id, String loc_x, String loc_y) {
		RequestParams params=new RequestParams();
		params.put("driver_id", driver_id);
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		
		ZenveDexHelper.get("Driver/updateLocation",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				System.out.println("上传经纬度" + result);
				IncomeBean bean=JSON.parseObject(result, IncomeBean.class);
				String msg = bean.getMsg();
				// On a response status of "1" the only action is closing the progress dialog. Any
				// other status shows the server's msg.
				if (bean.getStatus().equals("1")) {
					if (pd != null) {
						pd.dismiss();
					}
				} else {
					Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				super.onSuccess(result);
			}
			@Override
			public void onFailure(Throwable error, String errorMsg) {
				if (pd != null) {
					pd.dismiss();
				}
				Log.d(TAG, "onFailure()" + errorMsg);
			}	
		});
	}

	/**
	 * Read by createVersionDialog as the link to open and the message to show.
	 */
	String path;
	String updateContent;
	private void versionUpdate() {
		// Umeng checks for a new version, and setUpdateOnlyWifi(false) lets the check run on
		// mobile data too.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}


	public void createVersionDialog() {

		// The dialog uses getParent(), the activity that embeds this one, as its context.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("更新");
		builder.setMessage(updateContent);
		builder.setPositiveButton("更新",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int witch) {
				// The "更新" button opens path with ACTION_VIEW, so the system picks the app that
				// handles that URI.
				Uri uri=Uri.parse(path);   
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);

			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int witch) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * 初始化百度定位
	 */
	private void initLocation() {
		// Uses the application context so the client does not hold this activity.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener2); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all"); // 设置地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型,返回的定位结果是百度经纬度
		option.setScanSpan(60 * 1000); // 设置发起定位请求的间隔时间为60000ms
		option.disableCache(true); // 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息

		mLocationClient.setLocOption(option); // 设置定位参数
		mLocationClient.start(); // 启动定位SDK
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including right after onCreate, so at launch both
		// status tasks send a request.
		new showDriverStatusTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client exists only after the refresh button was tapped, hence the null check.
		if(mLocationClient != null) {
			//退出时销毁定位
			mLocationClient.stop();
		}
	}

	/** 加载司机从当前状态登录服务器检验 */
	class LoadDriverStatusTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				if (!StringUtil.isBlank(SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId())) {
					jsonObj = new ZenveDexHelper().getDriverStatus(
							SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId());
				}
			} catch (SystemException se) {
				MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(se));
			}
			return jsonObj;
		}

		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			System.out.println(jsonObj);
			if (pd != null) {
				pd.dismiss();
			}

			if (jsonObj != null) {
				try {
					result_code = jsonObj.getString("status");
					// Status "0" marks only the free tile and does not reset the other two.
					if(result_code.equals("0")) {
						llFree.setBackgroundResource(R.drawable.ic_orange_box);
						tvFree.setTextColor(0xffffffff);
						ivFree.setImageResource(R.drawable.ic_freedom_sel);
					}
					// Status "1" carries a "data" object. Its status chooses the screen: "1"
					// switches tab, "2" opens the order, and "3" opens billing.
					if (result_code.equals("1"))
					{						
						JSONObject j = jsonObj.getJSONObject("data");
						StatusBean bean = new StatusBean(j);
						status = bean.getStatus();
						if(status.equals("1")) {
							Main1Activity.changeTabHost("mile");
						} else if (status.equals("2")) {
							//订单
							Main1Activity.changeTabHost("mile");
							Intent intent = new Intent(HomeActivity.this, OrderDetailActivity.class);
							// An empty OrderCenterBean is passed; the order is identified by
							// order_id.
							intent.putExtra("order_bean", new OrderCenterBean());
							intent.putExtra("order_id", bean.getId()); 
							startActivityForResult(intent, RESULT_OK); 
							
						} else if (status.equals("3")) {
							//计费
							Intent intent = new Intent(HomeActivity.this, ChargeActivity.class);
							intent.putExtra("charging", "2");
							intent.putExtra("order_id", bean.getId());
							intent.putExtra("0", bean.getMobile());
							// Billing resumes with its wait time at "00:00:00".
							intent.putExtra("driver_wait", "00:00:00");
							startActivityForResult(intent, RESULT_OK);
						}
					} else if (result_code.equals("0"))
					{
						jsonObj.getString("msg");
					}

				} catch (JSONException jsone) {
					MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(jsone));
					Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show(); 
				}
			} else {
				 Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 签退请求登录服务器检验 */
	class LoadLoginoutTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				if (!StringUtil.isBlank(SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId())) {
					jsonObj = new ZenveDexHelper().getCheckLogout(
							SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId(), params[0]); 
				}
			} catch (SystemException se) {
				MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(se));
			}
			return jsonObj;
		}

		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			System.out.println(jsonObj);
			if (pd != null) {
				pd.dismiss();
			}
			if (jsonObj != null) {
				try {
					String result_code = jsonObj.getString("status");
					if (result_code.equals("1")) { // 获取签退成功
						String msg = jsonObj.getString("msg");
						// typeString is set to "3" in onClick before this task starts, so only the
						// off-work tile leads to the login screen.
						if(typeString.equals("3")) {
							Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
							//签退成功后跳转到登录页面
							Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
							// The "login_out" flag tells LoginActivity it was opened by sign-out.
							intent.putExtra("login_out", "1");
							startActivity(intent);
							// Finishing removes the home screen, so back does not return to it.
							HomeActivity.this.finish();
						}
					} else if (result_code.equals("0"))
					{
						jsonObj.getString("msg");
					}

				} catch (JSONException jsone) {
					MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(jsone));
					Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				 Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 定位SDK监听函数*/
    public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The float cast keeps about 7 significant digits; a longitude with 3 integer
				// digits keeps roughly 4 decimal places.
				lng = (float) location.getLongitude();
				lat = (float) location.getLatitude();
				SharedPrefUtil.setLng(HomeActivity.this, lng);
				SharedPrefUtil.setLat(HomeActivity.this, lat);
				Log.i("222222222222222", "lng:" + lng + "lat:" + lat);
				if (NetUtil.checkNet(HomeActivity.this)) {
					//上传经纬度
					Log.i(TAG, "lat:"+ SharedPrefUtil.getLat(HomeActivity.this)+"lng:"+String.valueOf(SharedPrefUtil.getLng(HomeActivity.this)));
					// Skips the upload only when both saved coordinates are 0, the value left when
					// no fix has been stored.
					if (SharedPrefUtil.getLng(HomeActivity.this) != 0
							|| SharedPrefUtil.getLat(HomeActivity.this) != 0
							|| SharedPrefUtil.getLng(HomeActivity.this) != 0
							|| SharedPrefUtil.getLat(HomeActivity.this) != 0	) {
						// The coordinates are read back from SharedPrefUtil, not from the lat and
						// lng fields, so the upload sends the stored float values.
						LoadUploadLngTask(
								SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId(),
								String.valueOf(SharedPrefUtil.getLng(HomeActivity.this)),
								String.valueOf(SharedPrefUtil.getLat(HomeActivity.this))
								);
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// The POI result is read but nothing is stored or uploaded.
			if (poiLocation != null) {
				poiLocation.getLongitude();
				poiLocation.getLatitude();
			}
		}
    }

	/** onResume加载司机的当前状态登录服务器检验 */
	class showDriverStatusTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				if (!StringUtil.isBlank(SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId())) {
					jsonObj = new ZenveDexHelper().getDriverStatus(
							SharedPrefUtil.getLoginBean(HomeActivity.this).getDriverId());
				}
			} catch (SystemException se) {
				MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(se));
			}
			return jsonObj;
		}

		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			System.out.println(jsonObj);
			if (pd != null) {
				pd.dismiss();
			}

			if (jsonObj != null) {
				try {
					result_code = jsonObj.getString("status");
					// Status "0" means free: typeString becomes "1" and all three tiles are reset
					// with free marked.
					if(result_code.equals("0")) {
						typeString = "1";
						llFree.setBackgroundResource(R.drawable.ic_orange_box);
						llServices.setBackgroundResource(R.drawable.ic_box);
						llWork.setBackgroundResource(R.drawable.ic_box);

						tvFree.setTextColor(0xffffffff);
						tvServices.setTextColor(0xff000000);
						tvWork.setTextColor(0xff000000);

						ivFree.setImageResource(R.drawable.ic_freedom_sel);
						ivServices.setImageResource(R.drawable.ic_running); 
						ivWork.setImageResource(R.drawable.ic_down);
					}
					if (result_code.equals("1"))
					{						
						JSONObject j = jsonObj.getJSONObject("data");
						StatusBean bean = new StatusBean(j);
						status = bean.getStatus();
						// Any active state ("1", "2" or "3") shows as the service tile and sets
						// typeString to "2".
						if(status.equals("1")||status.equals("2")||status.equals("3")) {
							typeString = "2";
							llServices.setBackgroundResource(R.drawable.ic_orange_box);
							llFree.setBackgroundResource(R.drawable.ic_box);
							llWork.setBackgroundResource(R.drawable.ic_box);

							tvServices.setTextColor(0xffffffff);
							tvWork.setTextColor(0xff000000);
							tvFree.setTextColor(0xff000000);
							
							ivServices.setImageResource(R.drawable.ic_running_sel);
							ivFree.setImageResource(R.drawable.ic_freedom);
							ivWork.setImageResource(R.drawable.ic_down);
						}
					} else if (result_code.equals("0"))
					{
						jsonObj.getString("msg");
					}

				} catch (JSONException jsone) {
					MobclickAgent.reportError(HomeActivity.this, StringUtil.getExceptionInfo(jsone));
					Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show(); 
				}
			} else {
				 Toast.makeText(HomeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
