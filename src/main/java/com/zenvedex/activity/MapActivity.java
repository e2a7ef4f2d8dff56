/*
 * Shows nearby drivers as markers on a Baidu map and keeps the user's own position on it. onCreate
 * initializes the SDK before inflating the layout and registers the activity with
 * OrderLocationUpdateService for location callbacks. It then reads the driver id and the last
 * stored coordinates and requests getNearbyDriverList around them. LoadData (startup and refresh)
 * draws through initOverlay, which clears every overlay first. A map tap queries around the tapped
 * point through LoadData2 and initOverlay2, which removes only the markers it tracked in
 * markerMap2. The map view and map are static fields shared with the static clearOverlay, and
 * onDestroy nulls them.
 */
package com.zenvedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.Person;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_WorkStatus;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends Activity implements OrderLocationUpdateService.MyBDLocationListener{
	
	private static final String TAG="MapActivity";
	/**
	 * Static, so the static clearOverlay can reach the map without an instance; the lifecycle
	 * methods null-check them because onDestroy sets them to null.
	 */
	private static MapView mMapView = null;
	private static BaiduMap mBaiduMap = null;
	private MyLocationListener mLocationListener;
	/**
	 * Drivers from the last map-tap query; their ids key markerMap2, so the next tap can remove
	 * exactly those markers.
	 */
	private static List<Person> list2=new ArrayList<Person>();//周围司机
	/**
	 * Drivers from the last LoadData result, replaced wholesale on each call.
	 */
	private static List<Person> list;
	/**
	 * Longitude (loc_x) and latitude (loc_y) as strings; seeded from the saved LocInfo in onCreate
	 * and overwritten by each onMyReceiveLocation callback.
	 */
	private String loc_x;
	private String loc_y;
	private LocInfo mLocInfo;
	private ImageView btRefresh;
	/**
	 * Maps driver id to marker, but only for markers added by initOverlay2.
	 */
	private Map<String, Marker> markerMap2 = new HashMap<String, Marker>();
	private BitmapDescriptor bd = null;
	private String driverid;
	private DialogNoTextActivity notext1 = null;
	/**
	 * True until the first service location fix centers the map. It is per instance, so a new
	 * activity centers again.
	 */
	private boolean isFirstIn = true;
	private static View popView;
	private static TextView tvAddress;
	private static TextView tvNeeddriver;
	LinearLayout ll_lootindent;
	private ImageButton ibLoot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext 
        //注意该方法要再setContentView方法之前实现   
        SDKInitializer.initialize(getApplicationContext());  
        setContentView(R.layout.fragment_lootindent_map);
        //注册监听函数  
        OrderLocationUpdateService.setMyBDLocationListener(this);
		setViews();
		initLocation();
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		//获取百度地图经纬度
		mLocInfo = SharedPrefUtil.getLocInfo(this);
		loc_x = mLocInfo.lon;
		loc_y = mLocInfo.lat;
		// The first query uses the stored coordinates, since no live fix has arrived yet.
		LoadData(driverid, loc_x, loc_y);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	private void setViews(){
		mMapView = (MapView) findViewById(R.id.baidumapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);
		//地图图层单击事件监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				// The tapped point's longitude goes in as departure_x and its latitude as
				// departure_y, the same order LoadData uses. The result is drawn by initOverlay2,
				// not initOverlay.
				LoadData2(driverid, point.longitude+"", point.latitude+"");
			}
		});
		
		btRefresh=(ImageView) findViewById(R.id.refresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {
			// mCurrentMarker is never assigned, so both configurations below pass null as the
			// marker.
			private MyLocationConfiguration.LocationMode mCurrentMode;
			private BitmapDescriptor mCurrentMarker;
			@Override
			public void onClick(View v) {
				try{
				//设置地图状态
				mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
				//刷新周围司机数据
				LoadData(driverid, loc_x, loc_y);
				}catch (Exception e){}
			}
		});
	}
	
	//获取周围车辆
	private void LoadData(String driver_id,String departure_x,String departure_y){
		// The dialog is created once and reused. It is shown before each request and dismissed in
		// both callbacks.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(MapActivity.this);
		}
		notext1.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);//当前司机ID
    	params.put("departure_x",departure_x);//经度
    	params.put("departure_y",departure_y);//纬度
		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "周围司机："+result);
						if (notext1 != null) {
							notext1.dismiss();
						}
					try{	
						UserBean userBean1 = JSON.parseObject(result,UserBean.class);
						if (userBean1!=null) {
							String msg = userBean1.getMsg();
							// On status "1", the "data" array is re-serialized to a string for
							// initOverlay. Any exception from parsing or drawing lands in the
							// empty catch; the dialog has already been dismissed by then.
							if (userBean1.getStatus().equals("1")) {
								com.alibaba.fastjson.JSONObject json= JSON.parseObject(result);
								String s= json.getJSONArray("data").toString();
								initOverlay(s);//赋值，初始化数据
							} else {
								Toast.makeText(MapActivity.this,
										msg, Toast.LENGTH_LONG).show();
							}
						}
					}catch(Exception e){
					}	
						super.onSuccess(result);
					}
					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						// Failure only logs and dismisses the dialog; unlike the status check, no
						// toast is shown.
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});
	}

	/**
	 * Has no body; live positions arrive through onMyReceiveLocation instead.
	 */
	private void initLocation() {
	}
	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mMapView. onResume ()
		try{
			if (mMapView != null) {
				mMapView.onResume();
			}
		}catch (Exception e){}
	}

	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		try{
			if (mMapView != null) {
				mMapView.onPause();
			}
		}catch (Exception e){}
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			// Clearing here removes all markers. Nothing redraws them on return: onResume does not
			// reload, so only a refresh or a map tap brings them back.
			if (mBaiduMap != null) {
				mBaiduMap.setMyLocationEnabled(false);
				mBaiduMap.clear();
			}
		}catch (Exception e){}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static references to inflated marker views so they do not outlive this
		// activity.
		popView = null;
		tvAddress = null;
		tvNeeddriver = null;
		try{
		// The map's overlays are cleared before mMapView.onDestroy(), and both statics are nulled
		// so later static calls see null.
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		}catch(Exception e){
		}
	}
	//清除所有覆盖物
	public static void clearOverlay(View view) {
		// The view argument is ignored; initOverlay passes null.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}
	
	/**
	 * Pushes a BDLocation into the my-location layer and animates to it on the first fix only,
	 * using its own isFirstIn flag, which is separate from the activity's.
	 */
	private class MyLocationListener implements BDLocationListener {
		  private boolean isFirstIn = true;
        @Override
        public void onReceiveLocation(BDLocation location) {
        try{
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
					.build();
            mBaiduMap.setMyLocationData(data);
			mBaiduMap.setMyLocationEnabled(true);
			if (isFirstIn) {
            	LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
            	MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            	mBaiduMap.animateMapStatus(msu);
            	isFirstIn = false;
            }
			}catch(Exception e){}
        }

       }
	
	//绘制初始化点
	public void initOverlay(String indent){
		// Guards only against null; an empty array clears the map and draws nothing.
		if (indent!=null) {
			if (mBaiduMap!=null) {//清除所有覆盖物,重新绘制
				// Clears every overlay, including markers drawn by initOverlay2, while markerMap2
				// keeps its entries.
				clearOverlay(null);
			}
			list = JSON.parseArray(indent,Person.class);
			for (int i = 0; i < list.size(); i++) {	
				Person personIndent = list.get(i);
				// LatLng takes latitude first, so loc_y comes before loc_x. A null or non-numeric
				// coordinate makes parseDouble throw, which ends the loop in LoadData's catch,
				// leaving only the drivers before it drawn.
				LatLng ll = new LatLng(Double.parseDouble(personIndent.getLoc_y()), Double.parseDouble(personIndent.getLoc_x()));
				//绘制点
				popView = LayoutInflater.from(MapActivity.this).inflate(R.layout.person_driver, null);
				popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll_lootindent =(LinearLayout) popView.findViewById(R.id.ll_lootindent);
				tvAddress = (TextView) popView.findViewById(R.id.tv_number);
				tvNeeddriver = (TextView)popView.findViewById(R.id.tv_name);
				tvAddress.setText(personIndent.getAccount());
				tvNeeddriver.setText(personIndent.getName());
				// An index of "0" selects the logo_mapk background, and any other value selects
				// logo_mapk2. initOverlay2 applies no such choice.
				if (Enum_WorkStatus.getIndex(personIndent.getWork_status()).equals("0")) {//空闲的
					ll_lootindent.setBackgroundResource(R.drawable.logo_mapk);
				}else{
					ll_lootindent.setBackgroundResource(R.drawable.logo_mapk2);
				}
				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
				// The title is the list position as a string, e.g. "2" for the third driver.
				OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
						.title(i+"").zIndex(9).draggable(true);
				// The returned marker is not kept, so these markers go away only through clear().
				Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
			}
		}
	}


	
	private void LoadData2(String driver_id,String departure_x,String departure_y){
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(MapActivity.this);
		}
		notext1.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);//当前司机ID
    	params.put("departure_x",departure_x);//经度
    	params.put("departure_y",departure_y);//纬度
		ZenveDexHelper.get("Servicepersonnel/getNearbyDriverList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "周围司机："+result);
						if (notext1 != null) {
							notext1.dismiss();
						}
					try{	
						UserBean userBean1 = JSON.parseObject(result,UserBean.class);
						if (userBean1!=null) {
							String msg = userBean1.getMsg();
							if (userBean1.getStatus().equals("1")) {
								com.alibaba.fastjson.JSONObject json= JSON.parseObject(result);
								String s= json.getJSONArray("data").toString();
								initOverlay2(s);//赋值，初始化数据
							} else {
								Toast.makeText(MapActivity.this,
										msg, Toast.LENGTH_LONG).show();
							}
						}
					}catch(Exception e){
					}	
						super.onSuccess(result);
					}
					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});
	}
	//绘制点	
	public  void initOverlay2(String indent){
		// Unlike initOverlay, a blank string is also skipped, leaving the current markers
		// untouched.
		if (!StringUtil.isBlank(indent)) {
			if (mBaiduMap!=null) {
				// Each previous driver's marker is removed by id; then the map and list are
				// emptied, so only this method's markers are touched.
				if (list2 != null&& list2.size()>0) {
					for (Person personIndent : list2) {
						if (markerMap2.containsKey(personIndent.getId())) {
							//移除地图
							markerMap2.get(personIndent.getId()).remove();
							markerMap2.remove(personIndent.getId());
						}
					}
					if (markerMap2!=null&&markerMap2.size()>0) {
						markerMap2.clear();
					}
					if (list2!=null&&list2.size()>0) {
						//清空集合
						list2.clear();
					}
				}	
			}
			//对list2 重新赋值		
			list2 = JSON.parseArray(indent,Person.class);
			for (int i = 0; i < list2.size(); i++) {
				Person personIndent = list2.get(i);
				LatLng ll = new LatLng(Double.parseDouble(personIndent.getLoc_y()), Double.parseDouble(personIndent.getLoc_x()));		
				popView = LayoutInflater.from(MapActivity.this).inflate(R.layout.person_driver, null);
				popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvAddress = (TextView) popView.findViewById(R.id.tv_number);
				tvNeeddriver = (TextView)popView.findViewById(R.id.tv_name);
				tvAddress.setText(personIndent.getAccount());
				tvNeeddriver.setText(personIndent.getName());
				//绘制点
				BitmapDescriptor bd = BitmapDescriptorFactory.fromView(popView);
				OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
						.title(i+"").zIndex(9).draggable(true);
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
				// If two drivers share an id, the later marker replaces the map entry, and the
				// earlier one stays on the map untracked.
				markerMap2.put(personIndent.getId(), mMarker);
			}
			// Forces the map view to redraw after the markers are added.
			if (mMapView != null) {
				mMapView.invalidate();
				mMapView.refreshDrawableState();
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) { 
		super.onTrimMemory(level);
	}
/**
 * 获取定位信息回调方法
 */
	@Override
	public void onMyReceiveLocation(BDLocation location) {
		try{
			// These values become the centre for the next refresh-button query.
			loc_x = location.getLongitude() + "";
			loc_y = location.getLatitude() + "";
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
					.build();
            mBaiduMap.setMyLocationData(data);
            mBaiduMap.setMyLocationEnabled(true);
	           // The map centers on the first fix only; later fixes move the location dot without
	           // panning the map.
	           if (isFirstIn) {
		                	LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
		                	MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
		                	mBaiduMap.animateMapStatus(msu);
		                	isFirstIn = false;
		                }
	           }catch(Exception e){}
		
	}
	
	/**
	 * 自定义接收推送过来的消息广播
	 */
	public static class MyMapReceiver extends BroadcastReceiver {
		/**
		 * Holds the payload decoded with the platform default charset; it is only logged and kept
		 * in this receiver instance.
		 */
		private String data;

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Log.d("GetuiLootindent", "onReceive() action=" + bundle.getInt("action"));
			// Only action 10001 reads a payload; any other value falls to default and does
			// nothing.
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传（payload）数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					data = new String(payload);
					Log.d("GetuiLootindent", "Got Payload:" + data);
				}
				break;
			default:
				break;
			}
		}
	}

}
