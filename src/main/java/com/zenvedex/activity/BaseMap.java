/*
 * Map screen that centers a Baidu MapView on the coordinates passed as extras and forwards its own
 * lifecycle to the view.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.synetro.driver.R;

/**
 * 离线地图城市的地图：以附加的 x（经度）、y（纬度）为中心。
 */
public class BaseMap extends Activity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_map);
		mapView = (MapView) findViewById(R.id.bmapView);
		// LatLng takes latitude first, so extra y comes before x. A missing extra defaults to 0.
		LatLng center = new LatLng(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0));
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView gets resume, pause and destroy from the activity, so the map follows the
		// screen's state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
